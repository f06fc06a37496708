/*
 * Text helpers: an HTML entity turned into a Spanned, and UTF-8 form encoding whose checked
 * exception is rethrown unchecked.
 */
package com.teltelin.internal;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.net.URLEncoder;

public final class TextKt {
    public static final Spanned getRefreshIcon() {
        String html = "&#x21bb;";
        // The flag-taking fromHtml exists from API N onward; older versions use the one-argument
        // form.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    public static final String urlEncode(String str) {
        try {
            // Form encoding turns spaces into plus signs, so "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(str, "UTF-8");
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows the throwable unchanged without declaring it as checked
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
