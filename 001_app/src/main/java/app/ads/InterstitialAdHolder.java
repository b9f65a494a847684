/*
 * Holds the state of one interstitial ad request for an ad unit id: atomic flags for loaded,
 * loading, showing, dismissed and failed, an error text, and an InterstitialAd built on demand.
 * The annotated getters only read this state. onAdClosed and onAdReset do nothing here, so the
 * flags change only when code writes the public fields directly.
 */
package app.ads;

import JAVARuntime.InterstitialAd;
import annotations.KeepAnnotation;

import java.util.concurrent.atomic.AtomicBoolean;

public class InterstitialAdHolder {
    public final AtomicBoolean loaded = new AtomicBoolean();
    public final AtomicBoolean loading = new AtomicBoolean();
    public final AtomicBoolean showing = new AtomicBoolean();
    public final AtomicBoolean dismissed = new AtomicBoolean();
    public final AtomicBoolean failed = new AtomicBoolean();
    public final String adUnitId;
    public String errorText;
    public InterstitialAd ad;

    public InterstitialAdHolder(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @KeepAnnotation
    public String getErrorText() {
        return errorText;
    }

    @KeepAnnotation
    public String getAdUnitId() {
        return adUnitId;
    }

    @KeepAnnotation
    public boolean isFailed() {
        return failed.get();
    }

    @KeepAnnotation
    public boolean isDismissed() {
        return dismissed.get();
    }

    @KeepAnnotation
    public boolean isLoading() {
        return loading.get();
    }

    @KeepAnnotation
    public boolean isLoaded() {
        return loaded.get();
    }

    @KeepAnnotation
    public boolean isShowing() {
        return showing.get();
    }

    @KeepAnnotation
    public void onAdClosed() { }

    public void setAd(InterstitialAd ad) {
        this.ad = ad;
    }

    @KeepAnnotation
    public void onAdReset() { }

    /**
     * Builds the InterstitialAd on the first call, passing this holder, and returns that same
     * instance afterwards; setAd replaces it, and setAd(null) makes the next call build a fresh
     * one.
     */
    public InterstitialAd getAd() {
        if (ad == null)
            ad = new InterstitialAd(this);
        return ad;
    }
}
