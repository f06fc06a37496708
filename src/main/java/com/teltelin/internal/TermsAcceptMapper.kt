/*
 * Use case that builds a TermsAcceptanceRequest from the host and acceptance flag plus the stored
 * version, session ID and SDK version.
 */
package com.teltelin.internal

internal class TermsAcceptMapper(
    private val settingsStore: SdkInfo,
    private val sessionStore: SurveyLifecycle
) : UseCase<TermsAcceptMapper.TermsParams, TermsAcceptanceRequest>() {

    override fun doExecute(p: TermsParams?): Result<TermsAcceptanceRequest> {
        val params = p ?: return Result.Error.NotSupported
        val appVersion = settingsStore.getVersion()
        val sessionId = settingsStore.getSessionId()
        val hostUrl = params.host
        val hasAcceptedTerms = params.hasAcceptedTerms
        // onAttach runs before getViewState is read, so the SDK version comes from the state after
        // attaching; null params return NotSupported without calling it.
        sessionStore.onAttach()
        return Result.Success(TermsAcceptanceRequest(appVersion, sessionId, hostUrl, hasAcceptedTerms, sessionStore.getViewState().sdkVersion))
    }

    data class TermsParams(val host: String, val hasAcceptedTerms: Boolean) {
        override fun toString() = "Params(host=$host, hasAcceptedTerms=$hasAcceptedTerms)"
    }
}
