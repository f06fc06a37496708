package com.teltelin.internal

/**
 * Each dependency is built lazily on first value access and shared afterwards, using the lazy
 * default of synchronized initialisation.
 */
internal object ServiceLocator {
    @JvmField
    val termsAcceptMapper = lazy {
        // Names inside with resolve to AppComponents first, so adapter, timer and the others come
        // from there rather than from this object.
        with(AppComponents) {
            TermsAcceptMapper(
                appInfo.value,
                eventTracker.value
            )
        }
    }

    @JvmField
    val offerRequestHandler = lazy {
        with(AppComponents) {
            OfferRequestHandler(
                appInfo.value,
                adRequestMapper.value,
                eventTracker.value
            )
        }
    }

    @JvmField
    val adRequestMapper = lazy {
        with(AppComponents) {
            AdRequestMapper(
                eventTracker.value,
                retryPolicy.value,
                timer.value
            )
        }
    }

    @JvmField
    val eventHandler = lazy {
        with(AppComponents) {
            EventHandler(
                jobRunner.value,
                storage.value
            )
        }
    }

    @JvmField
    val offerListLoader = lazy {
        with(AppComponents) {
            OfferListLoader(
                jobRunner.value,
                apiClient.value
            )
        }
    }

    @JvmField
    val dismissAdHandler = lazy {
        with(AppComponents) {
            DismissAdHandler(
                apiClient.value,
                webViewBridge.value
            )
        }
    }

    @JvmField
    val appConfig = lazy {
        with(AppComponents) {
            AppConfig(
                logWriter.value,
                transport.value,
                adRequestMapper.value,
                storage.value
            )
        }
    }

    @JvmField
    val surveyClient = lazy {
        with(AppComponents) {
            SurveyClient(
                appConfig.value,
                logger.value
            )
        }
    }

    @JvmField
    val webPageLoader = lazy {
        WebPageLoader()
    }

    /**
     * Building the bridge pulls in the survey client, and through it the app config, at once.
     */
    @JvmField
    val webViewBridge = lazy {
        with(AppComponents) {
            WebViewBridge(
                surveyClient.value,
                webPageLoader.value,
                adapter.value
            )
        }
    }

}
