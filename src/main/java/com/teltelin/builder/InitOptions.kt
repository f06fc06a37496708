/*
 * Collects optional initialization settings through a chained Builder and turns them into an
 * immutable InitOptions. Each field starts as null, and a setter that is never called leaves it
 * null, so null means "not set". Each setter returns the same Builder, and a later call for the
 * same field replaces the earlier value. The constructor is private, so build creates every
 * instance.
 */
package com.teltelin.builder

class InitOptions private constructor(
    val testMode: Boolean?,
    val userId: String?,
    val platform: Platform?,
    val userProperties: UserProperties?,
    val advertisingOptOut: Boolean?
) {

    class Builder {
        private var testMode: Boolean? = null
        private var userId: String? = null
        private var platform: Platform? = null
        private var userProperties: UserProperties? = null
        private var advertisingOptOut: Boolean? = null

        fun testMode(testMode: Boolean) = apply {
            this.testMode = testMode
        }

        fun userId(userId: String) = apply {
            this.userId = userId
        }

        fun platform(platform: Platform) = apply {
            this.platform = platform
        }

        fun userProperties(userProperties: UserProperties) = apply {
            this.userProperties = userProperties
        }

        fun advertisingOptOut(advertisingOptOut: Boolean) = apply {
            this.advertisingOptOut = advertisingOptOut
        }

        /**
         * build copies the current values into a new object, so changing or reusing the Builder
         * afterwards leaves earlier results as they were.
         */
        fun build() = InitOptions(testMode, userId, platform, userProperties, advertisingOptOut)
    }
}
