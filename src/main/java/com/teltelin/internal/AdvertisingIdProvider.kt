/*
 * Loads the advertising id as a Result<String>. It first checks that Google Play services can be
 * used, then reads the id through AdvertisingIdClient, and finally filters the id. Each stage maps
 * its failures to its own Result.Error case.
 */
package com.teltelin.internal

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import java.io.IOException
import java.lang.ref.WeakReference

internal class AdvertisingIdProvider(context: Context) : StringSource {
    /**
     * Held weakly so the provider does not keep the Context alive; once it is collected, the call
     * ends with ExpiredSession.
     */
    private val contextRef = WeakReference(context)

    override fun loadString(): Result<String> {
        val context = contextRef.get()
        val result = when {
            context == null -> Result.Error.ExpiredSession
            else -> runCatching {
                val result = GoogleApiAvailabilityLight.getInstance()
                    .isGooglePlayServicesAvailable(context)
                when (result) {
                    // Success(Unit) only marks a passed check. The takeIf below turns it into
                    // null, so the elvis goes on to fetch the id, while an Error is kept and the
                    // fetch is skipped.
                    ConnectionResult.SUCCESS -> Result.Success(Unit)
                    else -> ConnectionResult(result).let { connectionResult ->
                        Result.Error.GoogleServicesError(
                            message = connectionResult.errorMessage,
                            code = connectionResult.errorCode,
                        )
                    }
                }
            }.getOrDefault(Result.Error.GooglePlayServicesNotIncluded)
                .takeIf { it is Result.Error }
                ?: try {
                    Result.Success(AdvertisingIdClient.getAdvertisingIdInfo(context))
                } catch (error: IOException) {
                    // I/O and interruption become SuppressedError, while any other Exception is
                    // kept inside AdvertisingIdRetrieval.
                    Result.Error.SuppressedError
                } catch (error: InterruptedException) {
                    Result.Error.SuppressedError
                } catch (error: Exception) {
                    Result.Error.AdvertisingIdRetrieval(error)
                }
        }

        // A Success can only come from the fetch, so its data is always an
        // AdvertisingIdClient.Info and the cast holds.
        return when (result) {
            is Result.Success<*> -> when (val info = result.data as AdvertisingIdClient.Info) {
                else -> when {
                    info.isLimitAdTrackingEnabled -> Result.Error.EmptyResponse
                    else -> when (val id = info.id) {
                        null -> Result.Error.NoBidResponse
                        else -> when {
                            id == "00000000-0000-0000-0000-000000000000" -> Result.Error.Unclassified
                            // Any id made only of '0' and '-' characters, such as "0-0", also
                            // gives Unclassified, while "0a-0" is returned.
                            id.matches(Regex("[0-]+")) -> Result.Error.Unclassified
                            else -> Result.Success(id)
                        }
                    }
                }
            }

            is Result.Error -> result
        }
    }
}
