/*
 * Holds the state of one rewarded interstitial request for an ad unit id: atomic flags for loaded,
 * loading, showing, failed, dismissed and rewarded, the reward type, amount and custom data, and a
 * RewardedInterstitialAd built on demand. The annotated getters only read these values. onAdClosed
 * and onAdReset are empty, so the state changes only when code writes the public fields.
 */
package app.ads;

import JAVARuntime.RewardedInterstitialAd;
import annotations.KeepAnnotation;

import java.util.concurrent.atomic.AtomicBoolean;

public class RewardedInterstitialAdHolder {
    public final AtomicBoolean loaded = new AtomicBoolean();
    public final AtomicBoolean loading = new AtomicBoolean();
    public final AtomicBoolean showing = new AtomicBoolean();
    public final AtomicBoolean failed = new AtomicBoolean();
    public final String adUnitId;
    public final AtomicBoolean dismissed = new AtomicBoolean();
    public final AtomicBoolean rewarded = new AtomicBoolean();

    public String customData;
    /**
     * Reward type starts as null and amount as 0; no method here changes them.
     */
    public String rewardType = null;
    public int rewardAmount = 0;

    public RewardedInterstitialAd rewardedInterstitialAd;

    public RewardedInterstitialAdHolder(String adUnitId) {
        this.adUnitId = adUnitId;
    }


    @KeepAnnotation
    public String getCustomData() {
        return customData;
    }

    @KeepAnnotation
    public String getAdUnitId() {
        return adUnitId;
    }

    @KeepAnnotation
    public int getRewardAmount() {
        return rewardAmount;
    }

    @KeepAnnotation
    public String getRewardType() {
        return rewardType;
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
    public boolean isRewarded() {
        return rewarded.get();
    }

    @KeepAnnotation
    public void onAdClosed() {}

    public void setRewardedInterstitialAd(RewardedInterstitialAd rewardedInterstitialAd) {
        this.rewardedInterstitialAd = rewardedInterstitialAd;
    }

    @KeepAnnotation
    public void onAdReset() { }

    /**
     * Builds the ad on the first call with this holder as its argument; later calls return the
     * same object until the setter replaces it.
     */
    public RewardedInterstitialAd getRewardedInterstitialAd() {
        if (rewardedInterstitialAd == null)
            rewardedInterstitialAd = new RewardedInterstitialAd(this);

        return rewardedInterstitialAd;
    }
}
