/*
 * Shows the splash layout, saves the screen's pixel width and height in the default shared
 * preferences, and after a two-second delay opens HelpScreen_Activity on the first launch or
 * MainAct after that. PrefManager holds the first-launch flag, which is cleared as soon as the
 * next screen starts, so the help screen appears only once. The splash activity then finishes
 * itself.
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

import java.util.Timer;

import remove.panchdev.duplicate.finder.recover.MainAct;

public class SplashActivity1 extends Activity {

    private Timer waitTimer;
    SharedPreferences pref;
    ProgressBar progressBar;
    private final int SPLASH_DISPLAY_LENGTH = 5000;
    private Context mContext;
    private PrefManager prefManager;
    private App admobApp;
    private boolean interstitialCanceled;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag is applied only from Lollipop on; older devices keep the
        // normal status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.splashactivity);

        /**
         * for getting the device ht and wd
         * */
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenHeight = displaymetrics.heightPixels;
        int screenWidth = displaymetrics.widthPixels;

        /**
         * setting screen ht and wd in pref
         * */
        mContext = SplashActivity1.this;

        // The values go to the app-wide default preferences file, so other screens can read them
        // under the keys "screenWidth" and "screenHeight"; commit writes them synchronously before
        // the method continues.
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("screenWidth", screenWidth);
        edit.putInt("screenHeight", screenHeight);
        edit.commit();
        /**
         * now we can check if user is coming the first time
         * */

        prefManager = new PrefManager(SplashActivity1.this);
        // The cast requires the application class declared in the manifest to be App, otherwise it
        // throws ClassCastException here at startup.
        admobApp = (App) getApplication();

        progressBar = findViewById(R.id.progress_horizontal);

        // MULTIPLY with opaque black sets the spinner's color channels to zero while keeping its
        // alpha, so the indeterminate drawable shows in black.
        progressBar
                .getIndeterminateDrawable()
                .setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);

        if (isOnline()) {
            // A Handler created without arguments here binds to the main thread's looper, so run
            // executes on the UI thread 2000 ms later.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (prefManager.isFirstTimeLaunch()) {
                        startActivity(new Intent(mContext, HelpScreen_Activity.class));
                        prefManager.setFirstTimeLaunch(false);
                        // Calling finish after startActivity removes the splash from the back
                        // stack, so Back from the next screen does not return here.
                        finish();
                    } else {
                        startActivity(new Intent(mContext, MainAct.class));
                        prefManager.setFirstTimeLaunch(false);
                        finish();
                    }

                }
            }, 2000);
        } else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (prefManager.isFirstTimeLaunch()) {
                        startActivity(new Intent(mContext, HelpScreen_Activity.class));
                        prefManager.setFirstTimeLaunch(false);
                        finish();
                    } else {
                        startActivity(new Intent(mContext, MainAct.class));
                        prefManager.setFirstTimeLaunch(false);
                        finish();
                    }

                }
            }, 2000);
        }
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; with no
     * active network getActiveNetworkInfo returns null and the method returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}
