package com.teltelin.internal

/**
 * Only UnknownHttpError is converted, keeping its message and code; every other error is returned
 * as is.
 */
internal object ErrorMapper : (Result2.Error) -> Result2.Error {
    override fun invoke(error: Result2.Error): Result2.Error {
        return when (error) {
            is Result2.Error.UnknownHttpError -> Result2.Error.DownloadAssetServerError(
                error.message,
                error.code
            )

            else -> error
        }
    }
}
