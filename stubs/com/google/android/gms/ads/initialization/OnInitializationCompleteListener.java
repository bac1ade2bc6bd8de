// Stand-in for the Google Mobile Ads SDK (not served here; an ad service is not rebuilt): only the
// members this app calls.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
