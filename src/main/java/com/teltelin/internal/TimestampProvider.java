/*
 * Supplies ids from the current time. The app id is the epoch millisecond count cut to 13
 * characters, and the ad id is a local timestamp with a zone offset, falling back to the
 * millisecond count if formatting throws.
 */
package com.teltelin.internal;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimestampProvider implements IdProvider {
    @Override
    public String getAppId() {
        return String.valueOf(new Date().getTime()).substring(0, 13);
    }

    @Override
    public String getAdId() {
        String timestamp;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            timestamp = formatter.format(new Date());
        } catch (Exception e) {
            Date date = new Date();
            timestamp = String.valueOf(date.getTime());
        }

        return timestamp;
    }
}
