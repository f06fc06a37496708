/*
 * WebChromeClient subclass with no overridden behaviour.
 */
package com.teltelin.internal;

import android.webkit.WebChromeClient;

public final class SdkWebChromeClient extends WebChromeClient {
}
