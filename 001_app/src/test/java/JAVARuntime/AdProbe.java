package JAVARuntime;

/**
 * A test game script that asks for a rewarded ad and writes down what the ad tells it each frame.
 */
public class AdProbe extends Component {
    public static String seen;
    private RewardedAd ad;

    public void start() {
        ad = new RewardedAd("rewarded-unit");
        ad.load();
    }

    public void repeat() {
        if (ad.isLoaded()) ad.show();
        seen = "loading " + ad.isLoading() + ", loaded " + ad.isLoaded() + ", load error " + ad.isLoadingError()
                + " (" + ad.getError() + "), shown " + ad.isDisplayed() + ", rewarded " + ad.isOnUserEarned();
    }
}
