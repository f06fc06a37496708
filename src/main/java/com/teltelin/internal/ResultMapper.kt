package com.teltelin.internal

import kotlin.jvm.internal.Ref

internal class ResultMapper(
    val resultRef: Ref.ObjectRef<SurveyWebView>,
    private val fallback: Resource.StringResource
) : (Unit) -> Result2<*> {

    /**
     * Reads the reference at call time, so it sees whatever was stored after construction.
     */
    override fun invoke(unit: Unit): Result2<*> {
        return when (val result = resultRef.element) {
            // A null element means nothing was stored, reported with the fallback resource.
            null -> Result2.Error.NullWebView(fallback)
            else -> Result2.Success(result)
        }
    }
}
