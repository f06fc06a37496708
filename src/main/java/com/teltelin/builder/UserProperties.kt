/*
 * Optional user attributes that all default to null, so a caller passes only the ones it has. As a
 * data class it gets value-based equals, hashCode, copy and toString.
 */
package com.teltelin.builder

data class UserProperties(
    val gender: String? = null,
    val yearOfBirth: String? = null,
    val maritalStatus: String? = null,
    val parentalStatus: String? = null,
    val organizationRole: String? = null,
    val numberOfEmployees: String? = null,
    val spokenLanguages: Iterable<String>? = null,
    val educationLevel: String? = null,
    val employmentStatus: String? = null,
    val career: String? = null,
    val race: String? = null,
    val income: String? = null,
    val postalData: String? = null,
    val customAttributes: Map<String, String>? = null
)
