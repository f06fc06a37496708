/*
 * Sealed hierarchy of SDK errors, so a `when` over a TeltelinException can cover every case
 * without an else branch; each subtype fixes its message text when it is constructed.
 */
package com.teltelin.listener

/**
 * The private constructor keeps all subtypes inside this class; the text goes to Exception and is
 * also kept in mMessage.
 */
public sealed class TeltelinException private constructor(private val mMessage: String) :
    Exception(mMessage) {

    /**
     * As a data class, two instances with the same id compare equal; the id is embedded in the
     * message.
     */
    public data class PlacementUnavailable(val id: String) : TeltelinException("Placement $id is not loaded")

    public data class InternalError(val type: String, val id: String) :
        TeltelinException("Internal error: $type, id: $id"
        )

    /**
     * Cases without data are data objects: one shared instance each, with a readable toString.
     */
    public data object TooManyRequests : TeltelinException("You have performed too many load requests.")

    public data object ConnectionError : TeltelinException("Connection error")

    public data object NotInitialized : TeltelinException("SDK is not initialized")

    public data object UnsignedApp : TeltelinException("Seems like you are on test mode in a signed app")

    public data object WrongApiKey :
        TeltelinException("Wrong api key. Please check https://sdk-console.example/dashboard/dev for your application's api key")

    public data object GooglePlayServicesNotIncluded :
        TeltelinException("It seems that you skipped the addition of Google Play Services. Please add the \"com.google.android.gms:play-services-ads-identifier:18.0.1\" dependency to your project or set a userId during SDK initialization.")

    public data object NoFill : TeltelinException("No fill")

    public data object EmptyApiKey : TeltelinException("The provided Api Key is empty")

    public data object WrongPlacementId : TeltelinException("Wrong placement Id")

    public data object EmptyPlacementId : TeltelinException("Empty placement Id")

    public data object MinimumSdkVersion: TeltelinException("Vendor SDK will not run on targets lower than 21.")

    /**
     * Returns the stored text as a non-null String, narrowing the nullable message of Exception.
     */
    override val message: String
        get() = mMessage
}
