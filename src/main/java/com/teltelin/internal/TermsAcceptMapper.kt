package com.teltelin.internal

internal class TermsAcceptMapper(
    private val settingsStore: SdkInfo,
    private val sessionStore: SurveyLifecycle
) : RequestExecutor<TermsAcceptMapper.TermsParams>() {

    override fun doExecute(p: TermsParams?): Outcome<DeviceInfo> {
        // A null params object is reported as NotSupported.
        val params = p ?: return Outcome.Error.NotSupported
        val appVersion = settingsStore.getVersion()
        val sessionId = settingsStore.getSessionId()
        val hostUrl = params.host
        val hasAcceptedTerms = params.hasAcceptedTerms
        // onAttach runs as a side effect before the success result is returned.
        sessionStore.onAttach()
        return Outcome.Success(DeviceInfo(appVersion, sessionId, hostUrl, hasAcceptedTerms))
    }

    data class TermsParams(val host: String, val hasAcceptedTerms: Boolean) {
        override fun toString() = "Params(host=$host, hasAcceptedTerms=$hasAcceptedTerms)"
    }
}
