/*
 * Shows the splash screen, records the display size in the default shared preferences and starts
 * loading an interstitial ad. After a 2000 ms delay it runs OnlineRunnable or OfflineRunnable,
 * chosen by network state, though both have the same body. On the first launch that body opens
 * HelpScreen_Activity without any ad; on later launches it shows the interstitial once loaded and
 * opens MainAct when the ad is closed or fails. Each exit path clears the first-launch flag in
 * PrefManager and finishes the splash so it leaves the back stack.
 */
package remove.panchdev.duplicate.finder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;

import remove.panchdev.duplicate.finder.recover.MainAct;

public class SplashActivity extends Activity {
    private final int SPLASH_DISPLAY_LENGTH = 5000;
    private Timer waitTimer;
    private App admobApp;
    ProgressBar progressBar;
    private Context mContext;
    SharedPreferences pref;
    InterstitialAd interstitialAd;
    private PrefManager prefManager;
    private boolean interstitialCanceled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout draw behind a translucent status bar on API 21 and above.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.splashactivity);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(Constant.admob_interstitial);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading starts here so the ad has the 2000 ms delay to arrive before a runnable looks at
        // it.
        interstitialAd.loadAd(adRequest);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int screenHeight = displaymetrics.heightPixels;
        final int screenWidth = displaymetrics.widthPixels;
        this.mContext = this;
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = pref.edit();
        // Stored under "screenWidth" and "screenHeight" in the default preferences, separate from
        // PrefManager's own preference file.
        edit.putInt("screenWidth", screenWidth);
        edit.putInt("screenHeight", screenHeight);
        edit.commit();
        prefManager = new PrefManager(this);
        // The cast requires the app's Application class to be App; otherwise a ClassCastException
        // is thrown here.
        this.admobApp = (App) getApplication();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Multiplying by black tints the spinner's indeterminate drawable black.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);

            // Network state is read once, before the delay, so a change during the 2000 ms does
            // not affect which runnable runs.
            if (isOnline()) {
                new Handler().postDelayed(new OnlineRunnable(), 2000);
            } else {
                new Handler().postDelayed(new OfflineRunnable(), 2000);
            }
        }
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    class OnlineRunnable implements Runnable {
        public void run() {
            // A first launch goes straight to the help screen and skips the ad entirely.
            if (prefManager.isFirstTimeLaunch()) {
                startActivity(new Intent(mContext, HelpScreen_Activity.class));
                // Clearing the flag before finish makes every later launch take the ad branch.
                prefManager.setFirstTimeLaunch(false);
                finish();
            } else {
                // Handles a load or failure that completes after this point; a failure and a close
                // both lead to MainAct.
                interstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        interstitialAd.show();
                    }

                    public void onAdFailedToLoad(int errorCode) {
                        startActivity(new Intent(mContext, MainAct.class));
                        prefManager.setFirstTimeLaunch(false);
                        finish();
                    }

                    public void onAdClosed() {
                        startActivity(new Intent(mContext, MainAct.class));
                        prefManager.setFirstTimeLaunch(false);
                        finish();

                    }
                });
                // the ad may have finished loading before the listener was attached
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else if (!interstitialAd.isLoading()) {
                    // Neither loaded nor loading means the load started in onCreate has already
                    // ended, so MainAct opens at once instead of waiting for a callback that will
                    // not come.
                    startActivity(new Intent(mContext, MainAct.class));
                    prefManager.setFirstTimeLaunch(false);
                    finish();
                }
            }
        }
    }


    /**
     * Same body as OnlineRunnable, so the first-launch and ad handling do not depend on the
     * network state read in onCreate.
     */
    class OfflineRunnable implements Runnable {
        public void run() {
            if (prefManager.isFirstTimeLaunch()) {
                startActivity(new Intent(mContext, HelpScreen_Activity.class));
                prefManager.setFirstTimeLaunch(false);
                finish();
            } else {
                interstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        interstitialAd.show();
                    }

                    public void onAdFailedToLoad(int errorCode) {
                        startActivity(new Intent(mContext, MainAct.class));
                        prefManager.setFirstTimeLaunch(false);
                        finish();
                    }

                    public void onAdClosed() {
                        startActivity(new Intent(mContext, MainAct.class));
                        prefManager.setFirstTimeLaunch(false);
                        finish();

                    }
                });
                // the ad may have finished loading or failed before the listener was attached
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else if (!interstitialAd.isLoading()) {
                    // Same early exit as in OnlineRunnable, for a load that ended before the
                    // listener was set.
                    startActivity(new Intent(mContext, MainAct.class));
                    prefManager.setFirstTimeLaunch(false);
                    finish();
                }
            }
        }
    }

}
