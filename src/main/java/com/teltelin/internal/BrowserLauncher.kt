package com.teltelin.internal

import android.content.Context
import android.content.Intent
import android.net.Uri

internal object BrowserLauncher {
    fun openUrl(context: Context, url: String) {
        // URLs without an http(s) scheme are opened as plain http
        val target = if (!url.startsWith("http://") && !url.startsWith("https://")) "http://$url" else url
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(target)).apply {
            // Needed because the context may not be an Activity; without this flag startActivity
            // from such a context throws.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        context.startActivity(intent)
    }
}
