/*
 * Exposes a rewarded ad to script code by wrapping a RewardedAdHolder that owns the actual ad
 * state. Each query or action first calls Thread.requestEngineThread() and then reads from or
 * forwards to the holder. The constructors link the pair in both directions so the holder can
 * reach this wrapper.
 */
package JAVARuntime;

import app.ads.RewardedAdHolder;

import engine.RenderStats;

import callbacks.LodLevel;

import annotations.Exported;

@ClassCategory(cat = "Admob")
public final class RewardedAd {


    /**
     * Java serialization skips this field because it is transient; the RenderStats constructor
     * leaves it null, so every method below needs one of the other constructors.
     */
    @Exported
    public transient RewardedAdHolder instance;

    /**
     * Sets no holder and registers nothing.
     */
    @LodLevel
    public RewardedAd(RenderStats stats) {}

    /**
     * The holder must be non-null, since setRewardedAd is called on it directly.
     */
    @Exported
    public RewardedAd(RewardedAdHolder instance) {
        this.instance = instance;
        instance.setRewardedAd(this);
    }

    /**
     * Builds a fresh holder for the given ad unit id and chains to the holder constructor, which
     * already registers this wrapper.
     */
    public RewardedAd(String id) {
        this(new RewardedAdHolder(id));
        instance.setRewardedAd(this);
    }

    @HideGetSet
    public boolean isLoading() {
        Thread.requestEngineThread();
        return instance.isLoading();
    }


    @HideGetSet
    public boolean isLoaded() {
        Thread.requestEngineThread();
        return instance.isLoaded();
    }


    /**
     * Reads the holder's failed flag for loading, which is separate from isDisplayError.
     */
    @HideGetSet
    public boolean isLoadingError() {
        Thread.requestEngineThread();
        return instance.isFailed();
    }


    @HideGetSet
    public boolean isDisplayed() {
        Thread.requestEngineThread();
        return instance.isShowing();
    }


    @HideGetSet
    public boolean isDisplayError() {
        Thread.requestEngineThread();
        return instance.isDisplayFailed();
    }


    /**
     * Reports the holder's rewarded flag.
     */
    @HideGetSet
    public boolean isOnUserEarned() {
        Thread.requestEngineThread();
        return instance.isRewarded();
    }


    @HideGetSet
    public String getId() {
        Thread.requestEngineThread();
        String field = instance.getAdUnitId();
        return(field != null) ? field : null;
    }


    @HideGetSet
    public int getRewardAmount() {
        Thread.requestEngineThread();
        return instance.getRewardAmount();
    }


    @HideGetSet
    public String getRewardType() {
        Thread.requestEngineThread();
        String field = instance.getRewardType();
        return(field != null) ? field : null;
    }


    @HideGetSet
    public String getError() {
        Thread.requestEngineThread();
        String field = instance.getErrorText();
        return(field != null) ? field : null;
    }


    /**
     * Forwards to the holder's onAdReset.
     */
    public void load() {
        Thread.requestEngineThread();
        instance.onAdReset();
    }

    /**
     * Forwards to the holder's onAdClosed.
     */
    public void show() {
        Thread.requestEngineThread();
        instance.onAdClosed();
    }
}
