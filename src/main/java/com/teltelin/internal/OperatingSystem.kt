/*
 * Value type with a fixed name of "Android" and a version string; because the name is constant,
 * equality and hashing in effect depend only on the version.
 */
package com.teltelin.internal

internal class OperatingSystem(val version: String) {
    val name = "Android"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OperatingSystem) return false
        if (name != other.name) return false
        if (version != other.version) return false
        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + version.hashCode()
        return result
    }

    override fun toString(): String {
        return "OperatingSystem(name=$name, version=$version)"
    }
}
