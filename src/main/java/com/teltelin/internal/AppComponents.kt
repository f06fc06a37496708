/*
 * Holds the SDK's object graph as lazy properties, each built once on first read and then reused.
 * Most properties take their dependencies from the shared instance returned by getInstance, so one
 * read can build a chain of others. Some values come from ServiceLocator instead. contextRef and
 * sdkConfig are mutable inputs. They must be set before the properties that read them are first
 * accessed, because a lazy value never changes once built.
 */
package com.teltelin.internal

import android.content.Context
import java.lang.ref.WeakReference

internal class AppComponents {

    /**
     * A WeakReference does not stop the Context from being garbage-collected, so callers must keep
     * it alive themselves while Context-backed properties are still unbuilt.
     */
    var contextRef: WeakReference<Context>? = null
    /**
     * Read only when transport is first built. Changing it later does not reach the StateHolder
     * already created.
     */
    var sdkConfig: SdkConfiguration? = null

    // Most factories resolve their dependencies through the shared instance, not through this one.
    val executor by lazy { Dispatchers.mainExecutor }
    val storage by lazy { FutureResultMerger(Dispatchers.mainQueue) }
    val listenerRegistry by lazy { ListenerRegistry(Dispatchers.mainExecutor) }

    /**
     * Each HTTP-based component, here and at requestFactory, jobStore and sessionManager,
     * constructs its own HttpUrlConnectionClient.
     */
    val logWriter by lazy { ApiClient(HttpUrlConnectionClient()) }
    val requestFactory by lazy { HttpByteFetcher(HttpUrlConnectionClient()) }

    val eventTracker by lazy { EmptyFactory() }
    /**
     * Builds transport, appInfo, eventTracker, identifierStore, sessionManager and timer on the
     * shared instance.
     */
    val logger: ResultCallback by lazy {
        ErrorReporter(
            getInstance().transport,
            getInstance().appInfo,
            getInstance().eventTracker,
            getInstance().identifierStore,
            getInstance().sessionManager,
            getInstance().timer,
            Dispatchers.backgroundExecutor
        )
    }

    val identifierStore by lazy { IdentifierStore(getInstance().localDatabase) }
    val jobRunner by lazy { EventRepository(getInstance().jobScheduler, getInstance().jobStore) }
    val eventReporter by lazy { ResultResolver(getInstance().logWriter) }
    val jobScheduler by lazy { FileCacheStore(getInstance().preferenceStore) }
    val jobStore by lazy { ByteDownloader(HttpUrlConnectionClient()) }

    val sessionManager by lazy { ReportSender(HttpUrlConnectionClient()) }
    val apiService by lazy { MemoryCache() }
    /**
     * Holds whatever ServiceLocator.appConfig.value returns at first access. configLoader and
     * adDisplayer likewise just forward ServiceLocator values.
     */
    val reader by lazy { ServiceLocator.appConfig.value }
    val apiClient by lazy { CacheAdapter(getInstance().apiService) }
    val appInfo by lazy { DeviceInfoProvider(getContext()!!) }
    val preferenceStore by lazy { CacheFileStore(getContext()!!) }
    val localDatabase by lazy { AdvertisingIdProvider(getContext()!!) }

    val timer by lazy { TimestampProvider() }
    val crashHandler by lazy {
        // Captures the default uncaught-exception handler current at first access, so handlers
        // installed later are not wrapped. Building it also builds logger and its dependencies.
        ExceptionReporter(Thread.getDefaultUncaughtExceptionHandler(), logger)
    }

    val rewardedLoader by lazy { VastAdLoader(getInstance().eventReporter, getInstance().apiClient, ServiceLocator.termsAcceptMapper.value, ServiceLocator.offerRequestHandler.value, ServiceLocator.eventHandler.value, ServiceLocator.offerListLoader.value, ServiceLocator.dismissAdHandler.value, ServiceLocator.webViewBridge.value, getInstance().storage) }
    val offerwallLoader by lazy { OfferwallLoadUseCase(getInstance().eventReporter, getInstance().apiClient, ServiceLocator.termsAcceptMapper.value, ServiceLocator.offerRequestHandler.value, ServiceLocator.eventHandler.value, ServiceLocator.offerListLoader.value, ServiceLocator.dismissAdHandler.value, ServiceLocator.webViewBridge.value, getInstance().storage) }
    val placementLookup by lazy { PlacementLookup(getInstance().apiClient, getInstance().jobRunner, ServiceLocator.webViewBridge.value) }
    val configLoader by lazy { ServiceLocator.dismissAdHandler.value }
    val messageCenter by lazy { SurveyResponseMapper(getInstance().requestFactory, getInstance().storage) }
    val transport by lazy { StateHolder(sdkConfig) }
    val initializer by lazy { AdRequestHandler(getInstance().storage, getInstance().identifierStore) }
    /**
     * Unlike its neighbours, this reads rewardedLoader and offerwallLoader from this instance rather
     * than the shared one.
     */
    val adLoader by lazy { TeltelinAdLoader(rewardedLoader, offerwallLoader, logger) }
    /**
     * Reading this builds a deep chain, for example placementLookup then jobRunner then
     * jobScheduler then preferenceStore, which calls getContext()!!. contextRef must therefore
     * hold a live Context first.
     */
    val placementManager by lazy { PlacementManager(getInstance().placementLookup, getInstance().configLoader, getInstance().executor, getInstance().listenerRegistry, getInstance().logger) }
    val adapter by lazy { WebViewPoolImpl(getContext()!!) }
    val adDisplayer by lazy { ServiceLocator.webViewBridge.value }


    /**
     * Returns null once the Context has been collected or if contextRef was never set. appInfo,
     * preferenceStore, localDatabase and adapter throw if first accessed then.
     */
    fun getContext(): Context? = contextRef?.get()
    /**
     * JvmName avoids a JVM signature clash with the property's generated getLogger getter and
     * exposes this to Java as logger().
     */
    @JvmName("logger")
    fun getLogger(): ResultCallback = logger
    @JvmName("messageCenter")
    fun getMessageCenter(): SurveyResponseMapper = messageCenter

    companion object {
        @Volatile private var instance: AppComponents? = null
        /**
         * The unlocked check skips synchronization once the instance exists. The second check
         * inside the lock stops two racing threads from each creating one. Volatile makes the
         * stored instance visible across threads.
         */
        fun getInstance(): AppComponents = instance ?: synchronized(this) {
            instance ?: AppComponents().also { instance = it }
        }
    }
}
