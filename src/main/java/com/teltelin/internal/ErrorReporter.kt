/*
 * Turns Result errors into ErrorReport events and hands them to eventSender on the given executor.
 * onResult filters by level, then buildEvent gathers placement config, session data, device specs
 * and the stored user id into one report. Building happens on the calling thread and sending on
 * the executor. Any exception thrown while building or submitting is swallowed, so reporting never
 * passes a failure back to the caller.
 */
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

    override fun onResult(error: Result.Error) {
        try {
            // only errors from the fourth level on are reported
            if(error.level.ordinal >= 3) {
                val report = buildEvent(
                    error,
                    deviceInfoProvider.viewState,
                    eventLogger.device
                )
                executor.execute { sendEvent(report) }
            }
        } catch (e: Exception) {
            // nothing to do here
        }
    }

    private fun buildEvent(
        error: Result.Error,
        session: FrameworkInfo,
        specs: DeviceSpecs,
    ): ErrorReport {
        // Optional device and app fields fall back to "unknown", and so does the user id unless
        // settings holds a Result.Success. The first render flag is the inverse of testMode, so
        // test placements report false. The message and the single exception entry both use the
        // error's simple class name, and the entry's text falls back to an empty string.
        return ErrorReport(
            culprit = stackTraceLocation(error),
            message = error::class.java.simpleName,
            level = error.level,
            release = session.sdkName,
            dist = session.sdkVersionName,
            timestamp = installIdProvider.adId,
            device = Device(
                name = specs.deviceDescription,
                model = specs.board ?: "unknown",
                manufacturer = specs.manufacturer,
                arch = specs.architecture ?: "unknown",
                orientation = specs.orientation ?: "unknown",
                simulator = specs.isEmulator
            ),
            os = OperatingSystem(specs.operatingSystemVersion.toString()),
            app = AppInfo(
                name = specs.applicationName ?: "unknown",
                identifier = specs.applicationId ?: "unknown",
                version = specs.applicationVersion ?: "unknown",
                build = specs.applicationBuild ?: "unknown"
            ),
            params = RenderParams(
                !config.placement.testMode,
                config.placement.platform,
                config.placement.advertisingOptOut,
            ),
            exception = StackTraceValue(
                stacktrace = stackTraceText(error)
            ),
            tags = BuildTags(
                apiKey = config.placement.apiKey,
                build = session.sdkVersion.toString(),
                flavour = session.flavour
            ),
            user = User(
                id = (userInfoSource.settings as? Result.Success<IdentifierRecord>)?.data?.userId ?: "unknown"
            ),
            exceptionEntry = ExceptionEntryList(
                values = listOf(
                    ExceptionDetail(error::class.java.simpleName, error.fullDescription() ?: "")
                )
            )
        )
    }

    private fun sendEvent(report: ErrorReport) {
        eventSender.process(report)
    }

    private companion object {
        fun stackTraceLocation(error: Result.Error): String = try {
            // Index 3 skips the first three frames; a trace with fewer than four frames throws
            // here and ends in the catch.
            val element = error.exception.stackTrace[3]
            "${element.fileName}:${element.lineNumber}:${element.methodName}"
        } catch (e: Exception) {
            // no usable frame: leave the location empty
            ""
        }

        fun stackTraceText(error: Result.Error): String = buildString {
            // Group errors recurse into each nested error and join their traces, so nesting of any
            // depth is flattened; an empty group yields an empty string.
            if (error is Result.Error.GroupError)
                error.errors.forEach { nested ->
                    append(stackTraceText(nested))
                }
            else {
                error.exception.let {
                    val stringWriter = StringWriter()
                    it.printStackTrace(PrintWriter(stringWriter))
                    // Tabs from printStackTrace become single spaces, and each trace ends with a
                    // newline so that joined group traces stay separate.
                    append(stringWriter.toString().replace("\t", " "))
                    append("\n")
                }
            }
        }
    }
}
