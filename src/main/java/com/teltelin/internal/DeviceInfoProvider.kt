/*
 * Gathers device, app, network and settings details into one DeviceSpecs record for the SdkInfo
 * interface. The Context is held only through a weak reference, so each method reads it again and
 * falls back to null or a fixed default once it has been collected. Only the user agent is read up
 * front, at construction. getDevice reads system services and Build fields one by one, wrapping
 * many reads in their own try so one failing lookup leaves the other fields filled. It also uses
 * getSessionId, getAppVersion and isHardwareAccelerated to fill some fields.
 */
package com.teltelin.internal

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.nfc.NfcManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.math.pow
import kotlin.math.sqrt

class DeviceInfoProvider(context: Context) : SdkInfo {

    /**
     * Set once in init and never refreshed; null when the web view user agent could not be read.
     */
    private val userAgent: String?
    private val contextRef: WeakReference<Context>

    /**
     * The constructor parameter keeps the context strongly reachable here, so get returns it. Any
     * exception from the user-agent lookup leaves the field null instead of failing construction.
     */
    init {
        contextRef = WeakReference(context)
        val ctx = contextRef.get()
        userAgent = if (ctx != null) {
            try {
                WebSettings.getDefaultUserAgent(ctx)
            } catch (e: Exception) {
                null
            }
        } else null
    }

    /**
     * Returns the primary locale as a language tag such as "en-US", choosing the API by level.
     * From N it uses the first entry of the configuration's locale list, and from Lollipop the
     * single configuration locale. Below that it uses only the default locale's bare language
     * code, such as "en". Returns null once the context is gone.
     */
    override fun getSessionId(): String? {
        val ctx = contextRef.get() ?: return null
        return try {
            val apiLevel = Build.VERSION.SDK_INT

            if (apiLevel >= Build.VERSION_CODES.N) {
                val locales = ctx.resources.configuration.locales
                locales.get(0).toLanguageTag()
            } else if (apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
                @Suppress("DEPRECATION")
                ctx.resources.configuration.locale.toLanguageTag()
            } else {
                Locale.getDefault().language
            }
        } catch (e: NoSuchMethodError) {
            Locale.getDefault().language
        }
    }

    override fun getVersion(): Int = Build.VERSION.SDK_INT

    /**
     * Builds every field separately. Without a context, most context-based fields become null,
     * while the Build-based fields are still read.
     */
    override fun getDevice(): DeviceSpecs {
            val ctx = contextRef.get()
            // Screen size is the default display's size in pixels. If getSize throws, the
            // deprecated width and height getters fill the point. A missing display or any other
            // failure leaves width and height null.
            val screenSize = if (ctx != null) {
                try {
                    val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    @Suppress("DEPRECATION")
                    val display = wm.defaultDisplay
                    if (display != null) {
                        val size = Point()
                        try {
                            @Suppress("DEPRECATION")
                            display.getSize(size)
                        } catch (e: Exception) {
                            @Suppress("DEPRECATION")
                            size.x = display.width
                            @Suppress("DEPRECATION")
                            size.y = display.height
                        }
                        size
                    } else null
                } catch (e: Exception) {
                    null
                }
            } else null

            val model = deviceModel

            val telephonyManager = try {
                ctx?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            } catch (e: Exception) {
                null
            }

            val networkProvider = try {
                telephonyManager?.networkOperatorName
            } catch (e: Exception) {
                null
            }

            // networkOperator is the MCC followed by the MNC, so "310260" gives mcc "310" here and
            // mnc "260" below. A string shorter than three characters gives null for both.
            val mcc = try {
                telephonyManager?.networkOperator?.takeIf { it.length >= 3 }?.substring(0, 3)
            } catch (e: Exception) {
                null
            }

            val mnc = try {
                telephonyManager?.networkOperator?.takeIf { it.length >= 3 }?.substring(3)
            } catch (e: Exception) {
                null
            }

            // Null without a context. False when the service or adapter is missing or the read
            // throws. Otherwise it is the adapter's enabled state.
            val nfcEnabled =
                ctx?.let { c ->
                    try {
                        val nfc = c.getSystemService(Context.NFC_SERVICE) as? NfcManager
                        val adapter = nfc?.defaultAdapter
                        adapter?.isEnabled == true
                    } catch (e: Exception) {
                        false
                    }
                }

            // Reports only whether an NFC adapter exists. Unlike nfcEnabled, a failed lookup gives
            // null rather than false, and that includes the hard cast throwing when the service is
            // absent.
            val nfcDevice =
                ctx?.let { c ->
                    try {
                        val nfc = c.getSystemService(Context.NFC_SERVICE) as NfcManager
                        (nfc.defaultAdapter != null)
                    } catch (e: Exception) {
                        null
                    }
                }

            val packageName = try {
                ctx?.packageName
            } catch (e: Exception) {
                null
            }

            val apiLevel = Build.VERSION.SDK_INT
            val width = screenSize?.x
            val height = screenSize?.y

            // A null or unreadable manufacturer is reported as "unknown".
            val deviceManufacturer = kotlin.runCatching { Build.MANUFACTURER }.getOrNull() ?: "unknown"
            val versionApp = getAppVersion()

            // The connection type is probed only when the app holds ACCESS_NETWORK_STATE. Without
            // that permission, or without a context, the field is null.
            val networkType = if (ctx != null && ctx.packageManager.checkPermission(
                    android.Manifest.permission.ACCESS_NETWORK_STATE,
                    ctx.packageName
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val connectivityManager =
                    ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                // From API 28 only meteredness is checked: a metered active network counts as
                // cellular data and an unmetered one as Wi-Fi.
                val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (connectivityManager.isActiveNetworkMetered) {
                        NetworkType.CELLULAR_DATA // mobile network
                    } else {
                        NetworkType.WIFI // wifi or unmetered
                    }
                } else {
                    // Below API 28 the first connected network's type is used.
                    var type = NetworkType.NONE
                    val allNetworks = connectivityManager.getAllNetworks()
                    for (network in allNetworks) {
                        @Suppress("DEPRECATION")
                        val info = connectivityManager.getNetworkInfo(network)
                        if (info != null && info.state == NetworkInfo.State.CONNECTED) {
                            // Any connected type name other than "WIFI" is reported as cellular
                            // data. When no network is connected, the type stays NONE.
                            type = when (info.typeName) {
                                "WIFI" -> NetworkType.WIFI
                                "MOBILE" -> NetworkType.CELLULAR_DATA
                                else -> NetworkType.CELLULAR_DATA
                            }
                            break
                        }
                    }
                    type
                }

                result.value
            } else null

            return DeviceSpecs(
                deviceDescription = model,
                provider = networkProvider,
                mobileCountryCode = mcc,
                mobileNetworkCode = mnc,
                nfcEnabled = nfcEnabled,
                nfcExists = nfcDevice,
                applicationId = packageName,
                // The SDK runs on Android only, so the os code is a constant.
                operatingSystem = 0,
                operatingSystemVersion = apiLevel,
                screenHeight = height,
                screenWidth = width,
                manufacturer = deviceManufacturer,
                applicationVersion = versionApp,
                connectionType = networkType,
                locale = getSessionId(),
                screenSizeDiagonalInches = ctx?.let { c ->
                    val widthInches = (c.resources.displayMetrics.widthPixels /
                            c.resources.displayMetrics.densityDpi.toDouble()).pow(2.0)
                    val heightInches = (c.resources.displayMetrics.heightPixels /
                            c.resources.displayMetrics.densityDpi.toDouble()).pow(2.0)
                    // Dividing pixels by densityDpi gives inches, and both variables already hold
                    // squared inches. For example, 1080 x 1920 at 480 dpi gives 2.25 and 4.0
                    // inches, so the diagonal is sqrt(5.0625 + 16), about 4.59.
                    sqrt(widthInches + heightInches)
                },
                isRoaming = ctx?.let { c ->
                    try {
                        // Null without a context or a telephony manager, or when the read throws.
                        telephonyManager?.isNetworkRoaming
                    } catch (e: Exception) {
                        null
                    }
                },
                accessibilityEnabled = ctx?.let { c ->
                    try {
                        // Settings.Secure.getInt without a default throws when the setting is
                        // missing, which gives null here. A value of 1 means enabled and any other
                        // value gives false.
                        Settings.Secure.getInt(
                            c.contentResolver,
                            Settings.Secure.ACCESSIBILITY_ENABLED
                        ) == 1
                    } catch (e: Exception) {
                        null
                    }
                },
                developerEnabled = ctx?.let { c ->
                    try {
                        // The global adb_enabled flag equal to 1 is reported as developer mode. A
                        // missing setting gives null, as above.
                        Settings.Global.getInt(
                            c.contentResolver,
                            "adb_enabled"
                        ) == 1
                    } catch (e: Exception) {
                        null
                    }
                },
                installNonMarketApps = ctx?.let { c ->
                    try {
                        // From O this is whether this app may request package installs. Earlier
                        // versions read the global unknown-sources setting instead.
                        if (getVersion() >= Build.VERSION_CODES.O) {
                            c.packageManager.canRequestPackageInstalls()
                        } else {
                            @Suppress("DEPRECATION")
                            Settings.Global.getInt(
                                c.contentResolver,
                                Settings.Global.INSTALL_NON_MARKET_APPS
                            ) == 1
                        }
                    } catch (e: Exception) {
                        null
                    }
                },
                hardwareAccelerated = isHardwareAccelerated(),
                userAgent = userAgent,
                targetSDK = ctx?.let { c ->
                    try {
                        // -1 marks a target SDK that could not be read. The field is null only
                        // when the context is gone.
                        c.packageManager?.getApplicationInfo(c.packageName, 0)?.targetSdkVersion ?: -1
                    } catch (e: Exception) {
                        -1
                    }
                },
                board = try {
                    Build.BOARD
                } catch (e: Exception) {
                    null
                },
                brand = try {
                    // An empty brand string is reported as null.
                    Build.BRAND?.takeIf { it.isNotEmpty() }
                } catch (e: Exception) {
                    null
                },
                videoSupport = isHardwareAccelerated(),
                localeList = ctx?.let { c ->
                    try {
                        // From N this is the full ordered locale list; before N it is a single
                        // entry. An exception, or a missing context, gives an empty list rather
                        // than null.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            val locales = c.resources.configuration.locales
                            List(locales.size()) { i -> locales[i].toLanguageTag() }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            @Suppress("DEPRECATION")
                            listOf(c.resources.configuration.locale.toLanguageTag())
                        } else {
                            listOf(Locale.getDefault().toLanguageTag())
                        }
                    } catch (e: Exception) {
                        emptyList()
                    }
                } ?: emptyList(),
                orientation = ctx?.resources?.configuration?.orientation?.let {
                    // Only portrait and landscape get names. An undefined or any other orientation
                    // value gives null.
                    when (it) {
                        Configuration.ORIENTATION_PORTRAIT -> "portrait"
                        Configuration.ORIENTATION_LANDSCAPE -> "landscape"
                        else -> null
                    }
                },
                isEmulator = try {
                    val fp = Build.FINGERPRINT
                    val model = Build.MODEL
                    val product = Build.PRODUCT

                    // A single match on any of these fingerprint, model, manufacturer, product,
                    // brand, device or hardware markers flags an emulator. The regex matches any
                    // product containing "sdk", so it also covers the equality and contains checks
                    // on product listed before it.
                    fp.startsWith("generic")
                            || fp.startsWith("unknown")
                            || model.contains("google_sdk")
                            || model.contains("Emulator")
                            || model.contains("Android SDK built for x86")
                            || Build.MANUFACTURER.contains("Genymotion")
                            || product == "sdk"
                            || product.contains("_sdk")
                            || product.contains("sdk_")
                            || product.matches(Regex(".*_?sdk_?.*"))
                            || product.contains("google_sdk")
                            || Build.BRAND.startsWith("generic")
                            || Build.DEVICE.startsWith("generic")
                            || Build.HARDWARE.equals("goldfish", ignoreCase = true)
                } catch (e: Exception) {
                    // Any exception while reading these Build fields reports an emulator.
                    true
                },
                architecture = try {
                    // The first supported ABI is the most preferred one. An empty array throws and
                    // gives null.
                    Build.SUPPORTED_ABIS[0]
                } catch (e: Exception) {
                    null
                },
                applicationName = ctx?.let { c ->
                    c.applicationInfo.loadLabel(c.packageManager).toString()
                },
                applicationBuild = ctx?.let { c ->
                    @Suppress("DEPRECATION")
                    c.packageManager.getPackageInfo(c.packageName, 0).versionCode.toString()
                },
            )
        }

    // ───────────────────────────────
    // Helpers
    // ───────────────────────────────

    fun getAppVersion(): String? {
        // Returns versionName followed directly by the version code, with no separator:
        // versionName "1.2" with code 34 gives "1.234". From P the long version code is used;
        // before P the int one is used. Returns null once the context is gone.
        val ctx = contextRef.get() ?: return null
        val pm = ctx.packageManager
        val packageInfo = pm.getPackageInfo(ctx.packageName, 0)
        val versionCode =
            if (getVersion() >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        return "${packageInfo.versionName}$versionCode"
    }

    /**
     * Returns the hardware-acceleration flag of the first ViewGroup child of the decor view. With
     * no such child, the result stays false. Only an Activity has a window, so any other context
     * fails the cast, the exception is swallowed, and the result is false. Returns null only when
     * the context has been collected.
     */
    fun isHardwareAccelerated(): Boolean? {
        val ctx = contextRef.get() ?: return null
        var result = false
        try {
            val decorView = (ctx as Activity).window.decorView as ViewGroup
            for (i in 0 until decorView.getChildCount()) {
                val childAt = decorView.getChildAt(i)
                if (childAt != null && childAt is ViewGroup) {
                    result = childAt.isHardwareAccelerated
                    break
                }
            }
        } catch (e: Exception) {
        }
        return result
    }

    companion object {
        // Device model info
        val deviceModel: String
            get() = try {
                // Combines model and product, so MODEL "X1" with PRODUCT "x1eu" gives "X1 (x1eu)".
                // Any exception gives "unknown".
                Build.MODEL + " (" + Build.PRODUCT + ")"
            } catch (e: Exception) {
                "unknown"
            }
    }
}
