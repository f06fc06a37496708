package com.teltelin.builder

/**
 * [value] is sent as `survey_format`.
 */
enum class SurveyFormat(val value: Int) {
    /**
     * Values are explicit, so reordering the entries does not change what is sent.
     */
    STANDARD(0), SHORT(1)
}
