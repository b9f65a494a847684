package JAVARuntime;

import app.ads.InterstitialAdHolder;

import annotations.Exported;

/**
 * Script-side handle of one InterstitialAdHolder. The holder behind it has no ad service, so the ad never
 * loads or shows.
 */
@ClassCategory(cat = "Admob")
public final class InterstitialAd {

    @Exported
    public transient InterstitialAdHolder instance;

    @Exported
    public InterstitialAd(InterstitialAdHolder instance) {
        this.instance = instance;
    }
}
