/*
 * Drives the app the way a launcher would: it resolves the launcher activity from the manifest,
 * lets the two-second splash delay pass, follows each started activity and records its simple
 * name. The first launch must pass through the help screen, and its start button leads on to the
 * main screen. A second launch in the same test must skip help, which shows the splash remembers
 * the first run. SplashActivity1 is checked on its own for the same routing.
 */
package remove.panchdev.duplicate.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import remove.panchdev.duplicate.finder.recover.MainAct;

/**
 * Starts the app as its launcher does, lets the splash's 2 s pass, and prints each screen it
 * reaches: the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsHelpThenMain_laterLaunchGoesStraightToMain() throws Exception {
        System.out.println("first launch:");
        // The first launch goes splash, then help, then main.
        assertEquals(Arrays.asList("SplashActivity", "HelpScreen_Activity", "MainAct"), launch());
        System.out.println("second launch:");
        // The second launch runs against the same app state, so the splash now goes straight to
        // the main screen.
        assertEquals(Arrays.asList("SplashActivity", "MainAct"), launch());

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The splash also records the screen size in default shared preferences; a zero would mean
        // it was never stored.
        assertTrue(pref.getInt("screenWidth", 0) > 0);
        assertTrue(pref.getInt("screenHeight", 0) > 0);
    }

    @Test
    public void secondSplashRoutesTheSameWayWithoutAds() {
        // Two calls in one test: the first reaches help, and the second, seeing an earlier run,
        // reaches main.
        assertEquals(HelpScreen_Activity.class.getName(), afterSplash1());
        assertEquals(MainAct.class.getName(), afterSplash1());
    }

    private static String afterSplash1() {
        Activity splash = Robolectric.buildActivity(SplashActivity1.class).setup().get();
        // Two seconds of main-looper time lets the splash's delayed start run; the splash must
        // then be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return TestSupport.nextStarted(splash);
    }

    private List<String> launch() throws Exception {
        // The launcher activity is found from the manifest intent filter instead of being named,
        // so the test follows whichever activity the manifest declares.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        List<String> screens = new ArrayList<>();
        Activity screen = show(Class.forName(launcher.activityInfo.name), screens);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen = show(Class.forName(TestSupport.nextStarted(screen)), screens);
        // Only the first launch lands on help; pressing start must finish it and open the next
        // screen.
        if (screen instanceof HelpScreen_Activity) {
            screen.findViewById(R.id.btn_start).performClick();
            assertTrue(screen.isFinishing());
            show(Class.forName(TestSupport.nextStarted(screen)), screens);
        }
        return screens;
    }

    private static Activity show(Class<?> screenClass, List<String> screens) {
        // setup runs the activity through create, start and resume, so its onCreate has already
        // run when it is recorded.
        Activity screen = Robolectric.buildActivity(screenClass.asSubclass(Activity.class)).setup().get();
        System.out.println("  screen: " + screenClass.getSimpleName());
        screens.add(screenClass.getSimpleName());
        return screen;
    }
}
