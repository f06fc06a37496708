package com.teltelin.internal

internal class ReportErrorCallback(private val serverClient: SurveyClient): (Result2<Any>) -> Unit {

    /**
     * Success results are ignored; only errors are passed on.
     */
    override fun invoke(result: Result2<Any>) {
        result.let {
            if(it is Result2.Error) {
                serverClient.webViewFactory.onResult(it)
            }
        }
    }
}
