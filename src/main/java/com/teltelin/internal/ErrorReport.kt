/*
 * Bundles one error report: the culprit and message, severity, release and dist labels, timestamp,
 * device, OS, app, render parameters, exception data, tags, user and exception entries. toString
 * labels it "Report" and prints every field in declaration order.
 */
package com.teltelin.internal

internal data class ErrorReport(
    val culprit: String,
    val message: String,
    val level: AdLevel,
    val release: String,
    val dist: String,
    val timestamp: String,
    val device: Device,
    val os: OperatingSystem,
    val app: AppInfo,
    val params: RenderParams,
    val exception: StackTraceValue,
    val tags: BuildTags,
    val user: User,
    val exceptionEntry: ExceptionEntryList
) {
    override fun toString(): String =
        "Report(culprit=$culprit, message=$message, level=$level, release=$release, dist=$dist" +
            ", timestamp=$timestamp, device=$device, os=$os, app=$app, params=$params, exception=" +
            "$exception, tags=$tags, user=$user, exceptionEntry=$exceptionEntry)"
}
