/*
 * Robolectric tests for the main menu, the background photo scan service, the manifest receiver
 * and the privacy policy screen. The service test writes photos and a text file, runs one pass
 * inline, then advances the main looper ten hours to trigger the next pass and checks that it was
 * rescheduled. Checksums are recomputed here as lowercase 32-digit MD5 hex, so they can be
 * compared with the service's list.
 */
package remove.panchdev.duplicate.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import remove.panchdev.duplicate.finder.recover.MainAct;
import remove.panchdev.duplicate.finder.services.BackgroundScanServices;
import remove.panchdev.duplicate.finder.services.CheckScanReciever;
import remove.panchdev.duplicate.finder.similar.SimilarSearchActivity;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void mainScreenOpensTheThreeSearchesAndStartsTheBackgroundScan() {
        Activity main = Robolectric.buildActivity(MainAct.class).setup().get();
        // Creating the main screen alone must start the service, before any button is tapped.
        assertEquals(BackgroundScanServices.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        main.findViewById(R.id.btn_photos).performClick();
        assertEquals(DuplicateImage.class.getName(), TestSupport.nextStarted(main));
        main.findViewById(R.id.btn_documents).performClick();
        assertEquals(DuplicateDocument.class.getName(), TestSupport.nextStarted(main));
        main.findViewById(R.id.btn_similar).performClick();
        assertEquals(SimilarSearchActivity.class.getName(), TestSupport.nextStarted(main));
    }

    @Test
    public void backgroundScanKeepsDistinctPhotoChecksums_andRunsAgainEveryTenHours() throws Exception {
        // Runs the service's AsyncTask work on the calling thread; the pass then finishes once the
        // main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestSupport.write("DCIM/a.jpg", "same photo");
        TestSupport.write("Pictures/a copy.jpg", "same photo");
        TestSupport.write("Pictures/b.png", "other photo");
        TestSupport.write("Documents/c.txt", "not a photo");
        BackgroundScanServices service = Robolectric.buildService(BackgroundScanServices.class).create().get();

        // Called directly with a null intent, start id 1.
        service.onStartCommand(null, 0, 1);
        TestSupport.idle();
        // The list holds each distinct checksum once: the two identical photos give one entry,
        // b.png gives another, and c.txt is not a photo.
        assertEquals(new HashSet<>(Arrays.asList(md5("same photo"), md5("other photo"))), new HashSet<>(service.list));

        assertNextPassInTenHours();
        TestSupport.write("DCIM/d.png", "new photo");
        // Advancing ten hours fires the scheduled pass, which finds the new d.png and grows the
        // list to three checksums.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(10));
        assertEquals(3, service.list.size());
        assertNextPassInTenHours();
    }

    private static void assertNextPassInTenHours() {
        // The next task on the main looper is exactly ten hours from now, so each pass schedules
        // the one after it.
        assertEquals(Duration.ofHours(10),
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().minusMillis(SystemClock.uptimeMillis()));
    }

    @Test
    public void checkScanRecieverIsRegistered() throws Exception {
        ComponentName receiver = new ComponentName(RuntimeEnvironment.getApplication(), CheckScanReciever.class);
        // getReceiverInfo throws NameNotFoundException when the receiver is missing from the
        // manifest, and that exception fails the test.
        RuntimeEnvironment.getApplication().getPackageManager().getReceiverInfo(receiver, 0);
    }

    @Test
    public void privacyPolicyShowsItsText() {
        Activity policy = Robolectric.buildActivity(Privacy_Policy_activity.class).setup().get();
        ViewGroup content = policy.findViewById(android.R.id.content);
        // The policy text is expected as the first child of the layout's root view.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(policy.getString(R.string.privacy_policy_text), text.getText().toString());
        assertTrue(text.getText().length() > 0);
    }

    private static String md5(String content) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, …) reads the digest as positive, and %032x keeps the leading zeros, giving
        // 32 lowercase hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
