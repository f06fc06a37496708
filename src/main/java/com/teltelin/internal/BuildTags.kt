/*
 * Build metadata holder whose toString prints all three fields under "Tags".
 */
package com.teltelin.internal

data class BuildTags(
    val apiKey: String,
    val build: String,
    val flavour: String
) {
    override fun toString() = "Tags(apiKey=$apiKey, build=$build, flavour=$flavour)"
}
