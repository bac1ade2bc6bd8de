// Stand-in for the Google Mobile Ads SDK (not served here; an ad service is not rebuilt): only the
// members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final int FULL_WIDTH = -1;

    /**
     * Ignores both arguments and returns a size with no dimensions; the SDK sizes the banner to
     * the given width.
     */
    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
