package com.teltelin.internal;

import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import kotlin.math.MathKt;
import kotlin.text.StringsKt;

public final class ViewUtils {
    /**
     * For example, 8 dp at density 2.0 gives 16 px.
     */
    public static final int dpToPx(View v, int dp) {
        return MathKt.roundToInt(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                v.getContext().getResources().getDisplayMetrics()));
    }

    public static final void loadAsset(ImageView v, StoredPayload payload) throws IllegalAccessException {
        // Only image assets with a cache path that is not blank are accepted.
        if (payload.getFileType() != FileType.IMAGE || !(!StringsKt.isBlank(payload.getCachePath()))) {
            throw new IllegalAccessException("Invalid asset type: " + payload);
        }

        // The path is the cache directory plus "/teltelin" plus the cache path, so the cache path
        // must begin with a slash.
        Uri path = Uri.parse(v.getContext().getCacheDir().toString() + "/teltelin" + payload.getCachePath());
        if (!new File(path.toString()).exists()) {
            throw new IllegalAccessException("Asset file does not exist " + path);
        }

        v.setImageURI(path);
    }
}
