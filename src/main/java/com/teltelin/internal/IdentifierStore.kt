package com.teltelin.internal

/**
 * Records the identifier at init: the app's userId, else the advertising id from [source] (which
 * blocks, so setSetting runs on a background thread). getSettings hands back the stored value.
 */
internal class IdentifierStore(private val source: StringSource) : ConfigStore {
    /**
     * Volatile because setSetting runs on a background thread while getSettings may read from
     * another. Until the first call it reads ConfigMissing.
     */
    @Volatile
    private var settings: Result<IdentifierRecord> = Result.Error.ConfigMissing

    override fun getSettings(): Result<IdentifierRecord> = settings

    override fun setSetting(key: String?, value: Boolean): Result<Unit> {
        val result = if (key != null) {
            Result.Success(IdentifierRecord(key, IdentifierType.USER_ID, value))
        } else {
            source.loadString().map { IdentifierRecord(it, IdentifierType.ADVERTISING_ID, value) }
        }
        // An Error is stored too, replacing any earlier record.
        settings = result
        return result.map { }
    }
}
