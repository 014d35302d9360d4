// Replacement for the marketing SDK (not served): sizes in dp turned to pixels, and the message image loaded from its file.
package com.ralnoro.mkt.mobile.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

public final class ImageHandler {
    private ImageHandler() {
    }

    /** The pixel size of a length the message layout gives in dp. */
    public static int pixelsToDip(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** The image at the path, scaled to the given size in dp; null without a readable image. */
    public static Bitmap loadAndScaleImage(Context context, String path, int width, int height) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, pixelsToDip(context, width), pixelsToDip(context, height), true);
    }
}
