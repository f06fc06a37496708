/*
 * Ignores its Unit input and reads resultRef at call time: a null web view becomes NullWebView
 * carrying the fallback string resource, and anything else becomes Success.
 */
package com.teltelin.internal

import kotlin.jvm.internal.Ref

internal class ResultMapper(
    val resultRef: Ref.ObjectRef<SurveyWebView>,
    private val fallback: Resource.StringResource
) : (Unit) -> Result<*> {

    override fun invoke(unit: Unit): Result<*> {
        return when (val result = resultRef.element) {
            null -> Result.Error.NullWebView(fallback)
            else -> Result.Success(result)
        }
    }
}
