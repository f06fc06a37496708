/*
 * Holds an app's name, identifier, version and build, printed under the prefix App.
 */
package com.teltelin.internal

internal data class AppInfo(
    val name: String,
    val identifier: String,
    val version: String,
    val build: String,
) {
    override fun toString(): String =
        "App(name=$name, identifier=$identifier, version=$version, build=$build)"
}
