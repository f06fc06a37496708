/*
 * Turns UnknownHttpError into DownloadAssetServerError with the same message and code; every other
 * error passes through unchanged.
 */
package com.teltelin.internal

internal object ErrorMapper : (Result.Error) -> Result.Error {
    override fun invoke(error: Result.Error): Result.Error {
        return when (error) {
            is Result.Error.UnknownHttpError -> Result.Error.DownloadAssetServerError(
                error.message,
                error.code
            )

            else -> error
        }
    }
}
