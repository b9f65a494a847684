package JAVARuntime;

import app.ads.RewardedInterstitialAdHolder;

import annotations.Exported;

/**
 * Script-side handle of one RewardedInterstitialAdHolder. The holder behind it has no ad service, so the ad never
 * loads or shows.
 */
@ClassCategory(cat = "Admob")
public final class RewardedInterstitialAd {

    @Exported
    public transient RewardedInterstitialAdHolder instance;

    @Exported
    public RewardedInterstitialAd(RewardedInterstitialAdHolder instance) {
        this.instance = instance;
    }
}
