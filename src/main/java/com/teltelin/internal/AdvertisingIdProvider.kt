package com.teltelin.internal

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * Holds the context weakly so this provider does not keep it alive; a collected context ends in
 * ExpiredSession.
 */
internal class AdvertisingIdProvider(context: Context) : StringSource {
    private val contextRef = WeakReference(context)

    override fun loadString(): Result2<String> {
        val context = contextRef.get()
        val result = when {
            context == null -> Result2.Error.ExpiredSession
            else -> runCatching {
                // Any exception from the availability check is read as Play services being absent
                // from the app.
                val result = GoogleApiAvailabilityLight.getInstance()
                    .isGooglePlayServicesAvailable(context)
                when (result) {
                    ConnectionResult.SUCCESS -> Result2.Success(Unit)
                    else -> ConnectionResult(result).let { connectionResult ->
                        Result2.Error.GoogleServicesError(
                            message = connectionResult.errorMessage,
                            code = connectionResult.errorCode,
                        )
                    }
                }
            }.getOrDefault(Result2.Error.GooglePlayServicesNotIncluded)
                .takeIf { it is Result2.Error }
                ?: try {
                    // Runs only when the availability check succeeded; getAdvertisingIdInfo
                    // blocks, so this must not run on the main thread.
                    Result2.Success(AdvertisingIdClient.getAdvertisingIdInfo(context))
                } catch (error: IOException) {
                    // I/O and interruption failures are suppressed instead of being reported with
                    // their cause.
                    Result2.Error.SuppressedError
                } catch (error: InterruptedException) {
                    Result2.Error.SuppressedError
                } catch (error: Exception) {
                    Result2.Error.AdvertisingIdRetrieval(error)
                }
        }

        // The success branch is only reached through getAdvertisingIdInfo, so the cast to Info
        // holds.
        return when (result) {
            is Result2.Success<*> -> when (val info = result.data as AdvertisingIdClient.Info) {
                else -> when {
                    // Limited ad tracking yields an error even when an id is present, so no id
                    // leaves this method.
                    info.isLimitAdTrackingEnabled -> Result2.Error.EmptyResponse
                    else -> when (val id = info.id) {
                        null -> Result2.Error.NoBidResponse
                        else -> when {
                            // An id made only of zeros and dashes is rejected like the explicit
                            // all-zero form, e.g. "0000-00".
                            id == "00000000-0000-0000-0000-000000000000" -> Result2.Error.Unclassified
                            id.matches(Regex("[0-]+")) -> Result2.Error.Unclassified
                            else -> Result2.Success(id)
                        }
                    }
                }
            }

            is Result2.Error -> result
        }
    }
}
