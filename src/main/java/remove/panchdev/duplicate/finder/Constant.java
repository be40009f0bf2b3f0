/*
 * Holds the interstitial ad unit identifier read by DuplicateDocument and SplashActivity.
 */
package remove.panchdev.duplicate.finder;

public class Constant {
    public static String admob_interstitial = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";

}
