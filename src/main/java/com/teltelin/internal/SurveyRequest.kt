/*
 * Describes the survey and session events made to an endpoint path, each with an optional survey
 * id, request uuid, click id and extra body. GenericRequest takes every value from its caller. The
 * fixed variants compute endpoint, and set additionalBody to null, through getters, so these
 * values stay out of equals, hashCode and copy.
 */
package com.teltelin.internal

internal sealed interface SurveyRequest {
    /**
     * Null for SessionViewed and SessionHidden, which carry no survey.
     */
    val surveyId: String?
    val requestUuid: String?
    val clickId: String?
    val endpoint: String
    /**
     * Only GenericRequest can carry a body; the other variants always return null.
     */
    val additionalBody: String?

    data class GenericRequest(
        override val endpoint: String,
        override val requestUuid: String?,
        override val clickId: String?,
        override val surveyId: String?,
        override val additionalBody: String?
    ): SurveyRequest {
        // Prints every field, including additionalBody, with requestUuid shown as requestUUID.
        override fun toString(): String =
            "Generic(endpoint=$endpoint, requestUUID=$requestUuid, clickId=$clickId, surveyId=$surveyId, additionalBody=$additionalBody)"
    }

    data class SurveyViewed(
        override val surveyId: String?,
        override val requestUuid: String?,
        override val clickId: String?
    ): SurveyRequest {
        override val endpoint: String
            get() = "/v2/device/set/survey/viewed"
        override val additionalBody: String?
            get() = null

        override fun toString(): String =
            "SurveyViewed(surveyId=$surveyId, requestUUID=$requestUuid, clickId=$clickId)"
    }

    data class SurveyHidden(
        override val surveyId: String?,
        override val requestUuid: String?,
        override val clickId: String?
    ): SurveyRequest {
        override val endpoint: String
            get() = "/v2/device/set/survey/hidden"
        override val additionalBody: String?
            get() = null

        override fun toString(): String =
            "SurveyHidden(surveyId=$surveyId, requestUUID=$requestUuid, clickId=$clickId)"
    }

    /**
     * Identified only by request uuid and click id, because a session is not tied to one survey.
     */
    data class SessionViewed(
        override val requestUuid: String?,
        override val clickId: String?
    ): SurveyRequest {
        override val surveyId: String?
            get() = null
        override val endpoint: String
            get() = "/v2/device/set/session/viewed"
        override val additionalBody: String?
            get() = null

        override fun toString(): String =
            "SessionViewed(requestUUID=$requestUuid, clickId=$clickId)"
    }

    data class SessionHidden(
        override val requestUuid: String?,
        override val clickId: String?
    ): SurveyRequest {
        override val surveyId: String?
            get() = null
        override val endpoint: String
            get() = "/v2/device/set/survey/hidden"
        override val additionalBody: String?
            get() = null

        override fun toString(): String =
            "SessionHidden(requestUUID=$requestUuid, clickId=$clickId)"
    }

}
