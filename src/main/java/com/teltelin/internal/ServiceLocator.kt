/*
 * Holds the SDK's shared components as Lazy values, each built from AppComponents the first time
 * its value is read. Several factories read another entry's value, so the first read also builds
 * that entry's dependencies. For example, dismissAdHandler builds webViewBridge, which builds
 * surveyClient, then appConfig, then adRequestMapper.
 */
package com.teltelin.internal

internal object ServiceLocator {
    @JvmField
    val termsAcceptMapper = lazy {
        with(AppComponents.getInstance()) {
            TermsAcceptMapper(
                appInfo,
                eventTracker
            )
        }
    }

    /**
     * Reading adRequestMapper.value here is fine even though that field is declared below, because
     * the lambda runs only after the object has set every field.
     */
    @JvmField
    val offerRequestHandler = lazy {
        with(AppComponents.getInstance()) {
            OfferRequestHandler(
                appInfo,
                adRequestMapper.value,
                eventTracker
            )
        }
    }

    @JvmField
    val adRequestMapper = lazy {
        with(AppComponents.getInstance()) {
            AdRequestMapper(
                eventTracker,
                identifierStore,
                timer
            )
        }
    }

    @JvmField
    val eventHandler = lazy {
        with(AppComponents.getInstance()) {
            EventHandler(
                jobRunner,
                storage
            )
        }
    }

    @JvmField
    val offerListLoader = lazy {
        with(AppComponents.getInstance()) {
            OfferListLoader(
                jobRunner,
                apiClient
            )
        }
    }

    @JvmField
    val dismissAdHandler = lazy {
        with(AppComponents.getInstance()) {
            DismissAdHandler(
                apiClient,
                webViewBridge.value
            )
        }
    }

    /**
     * appConfig holds a FetchSurveyUseCase, which surveyClient receives through appConfig.value.
     */
    @JvmField
    val appConfig = lazy {
        with(AppComponents.getInstance()) {
            FetchSurveyUseCase(
                logWriter,
                transport,
                adRequestMapper.value,
                storage
            )
        }
    }

    @JvmField
    val surveyClient = lazy {
        with(AppComponents.getInstance()) {
            SurveyClient(
                appConfig.value,
                logger
            )
        }
    }

    @JvmField
    val webPageLoader = lazy {
        WebPageLoader()
    }

    @JvmField
    val webViewBridge = lazy {
        with(AppComponents.getInstance()) {
            WebViewBridge(
                surveyClient.value,
                webPageLoader.value,
                adapter
            )
        }
    }

}
