/*
 * Tracks one rewarded ad request for an ad unit id: atomic flags for each stage (loading, loaded,
 * showing, dismissed, rewarded, load failure and display failure), the error text, reward details,
 * custom data, and a RewardedAd built on demand. The annotated getters read this state. onAdReset
 * is the only method here that changes it, and each reset ends at once in the failed state with
 * "No fill", so right after a reset isLoaded is false and isFailed is true.
 */
package app.ads;

import JAVARuntime.RewardedAd;
import annotations.KeepAnnotation;

import java.util.concurrent.atomic.AtomicBoolean;

public class RewardedAdHolder {
    public final AtomicBoolean loaded = new AtomicBoolean();
    public final AtomicBoolean loading = new AtomicBoolean();
    public final AtomicBoolean showing = new AtomicBoolean();
    public final AtomicBoolean failed = new AtomicBoolean();
    public final String adUnitId;
    public final AtomicBoolean dismissed = new AtomicBoolean();
    public final AtomicBoolean rewarded = new AtomicBoolean();
    /**
     * Kept apart from failed: onAdReset never touches it, and isDisplayFailed reads only this
     * flag.
     */
    public final AtomicBoolean displayFailed = new AtomicBoolean();
    public String errorText;

    /**
     * The reward fields stay null and 0 until written through the public fields; nothing in this
     * class sets them.
     */
    public String customData;
    public String rewardType = null;
    public int rewardAmount = 0;

    public RewardedAd rewardedAd;

    public RewardedAdHolder(String adUnitId) {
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
    public boolean isDisplayFailed() {
        return displayFailed.get();
    }

    @KeepAnnotation
    public String getErrorText() {
        return errorText;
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

    public void setRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }

    /**
     * A new request. There is no ad service here, so it fails at once as a request that no ad
     * fills would.
     */
    @KeepAnnotation
    public void onAdReset() {
        loaded.set(false);
        loading.set(false);
        failed.set(true);
        errorText = "No fill";
    }

    /**
     * Created once with this holder as its argument and reused on later calls; setRewardedAd(null)
     * causes a rebuild on the next call.
     */
    public RewardedAd getRewardedAd() {
        if (rewardedAd == null)
            rewardedAd = new RewardedAd(this);
        return rewardedAd;
    }
}
