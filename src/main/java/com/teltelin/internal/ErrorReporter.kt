package com.teltelin.internal

import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.ExecutorService

internal class ErrorReporter(
    private val config: PlacementHolder,
    private val eventLogger: SdkInfo,
    private val deviceInfoProvider: SurveyLifecycle,
    private val userInfoSource: ConfigStore,
    private val eventSender: RequestHandler,
    private val installIdProvider: IdProvider,
    private val executor: ExecutorService,
) : ResultCallback {

    /**
     * Never throws: any failure while building or queuing the report is swallowed so reporting
     * cannot crash the caller.
     */
    override fun onResult(error: Result.Error) {
        try {
            // only errors from the fourth level on are reported
            if(error.level.ordinal >= 3) {
                val report = buildEvent(
                    error,
                    deviceInfoProvider.viewState,
                    eventLogger.device
                )
                // The report is built on the calling thread but sent on the executor, so the
                // network call stays off the caller.
                executor.execute { sendEvent(report) }
            }
        } catch (e: Exception) {
            // nothing to do here
        }
    }

    /**
     * Missing device and app fields become "unknown" so the report always has values.
     */
    private fun buildEvent(
        error: Result.Error,
        session: SessionInfo,
        specs: DeviceSpecs,
    ): ErrorReport {
        return ErrorReport(
            className = stackTraceLocation(error),
            diagnostic = error::class.java.simpleName,
            level = error.level,
            type = session.sdkName,
            version = session.sdkVersionName,
            deviceId = installIdProvider.adId,
            device = Device(
                name = specs.deviceDescription,
                board = specs.board ?: "unknown",
                brand = specs.manufacturer,
                cpuAbi = specs.architecture ?: "unknown",
                orientation = specs.orientation ?: "unknown",
                isEmulator = specs.isEmulator
            ),
            operatingSystem = OperatingSystem(specs.operatingSystemVersion.toString()),
            app = AppInfo(
                name = specs.applicationName ?: "unknown",
                `package` = specs.applicationId ?: "unknown",
                version = specs.applicationVersion ?: "unknown",
                build = specs.applicationBuild ?: "unknown"
            ),
            render = RenderParams(
                mediation = !config.placement.standalone,
                ntx = config.placement.platform,
                tracker = config.placement.trackerEnabled,
            ),
            debug = StackTraceValue(
                traceText = stackTraceText(error)
            ),
            build = BuildTags(
                brand = config.placement.brand,
                toolVersion = session.sdkVersion.toString(),
                flavour = session.flavour
            ),
            user = User(
                userId = (userInfoSource.settings as? Result.Success)?.data?.userId ?: "unknown"
            ),
            logs = ExceptionEntryList(
                entries = listOf(
                    ExceptionDetail(error::class.java.simpleName, error.description ?: "")
                )
            )
        )
    }

    private fun sendEvent(report: ErrorReport) {
        eventSender.process(report)
    }

    private companion object {
        fun stackTraceLocation(error: Result.Error): String = try {
            // Index 3 skips the first three frames; a shorter trace throws and falls back to an
            // empty location.
            val element = error.exception.stackTrace[3]
            "${element.fileName}:${element.lineNumber}:${element.methodName}"
        } catch (e: Exception) {
            // no usable frame: leave the location empty
            ""
        }

        /**
         * Group errors are flattened recursively, concatenating each nested trace in order.
         */
        fun stackTraceText(error: Result.Error): String = buildString {
            if (error is Result.Error.GroupError)
                error.errors.forEach { nested ->
                    append(stackTraceText(nested))
                }
            else {
                error.exception.let {
                    val stringWriter = StringWriter()
                    it.printStackTrace(PrintWriter(stringWriter))
                    // Tabs become spaces and each trace ends with a newline so grouped traces stay
                    // separated.
                    append(stringWriter.toString().replace("\t", " "))
                    append("\n")
                }
            }
        }
    }
}
