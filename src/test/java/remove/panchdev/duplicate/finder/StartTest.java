package remove.panchdev.duplicate.finder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher does, lets the splash's 2 s pass, and prints each screen it
 * reaches: the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsHelpThenMain_laterLaunchGoesStraightToMain() throws Exception {
        System.out.println("first launch:");
        assertEquals(Arrays.asList("SplashActivity", "HelpScreen_Activity", "MainAct"), launch());
        System.out.println("second launch:");
        assertEquals(Arrays.asList("SplashActivity", "MainAct"), launch());
    }

    private List<String> launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        List<String> screens = new ArrayList<>();
        Activity screen = show(Class.forName(launcher.activityInfo.name), screens);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen = show(next(screen), screens);
        if (screen instanceof HelpScreen_Activity) {
            screen.findViewById(R.id.btn_start).performClick();
            show(next(screen), screens);
        }
        return screens;
    }

    private static Class<?> next(Activity screen) throws ClassNotFoundException {
        return Class.forName(shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static Activity show(Class<?> screenClass, List<String> screens) {
        Activity screen = (Activity) Robolectric.buildActivity(screenClass.asSubclass(Activity.class)).setup().get();
        System.out.println("  screen: " + screenClass.getSimpleName());
        screens.add(screenClass.getSimpleName());
        return screen;
    }
}
