/*
 * Static helpers shared by the tests. They write plain, sized and PNG files under the emulated
 * external storage, idle the main looper, read back a task's parameters, and name the next started
 * activity. assertMenuActions checks the share, rate and privacy policy items first with a network
 * and then with none. Every path given to write and png is relative to the external storage root,
 * and missing parent directories are created.
 */
package remove.panchdev.duplicate.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Files under external storage, the main looper, and the menu that three screens share. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Writes a file at a path under external storage. */
    public static File write(String path, String content) throws IOException {
        // Relative paths such as "DCIM/a.jpg" land under the storage root, and mkdirs creates the
        // parent folders.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Makes a file of the given length without writing its bytes. */
    public static File sized(File dir, String name, long length) throws IOException {
        File file = new File(dir, name);
        dir.mkdirs();
        // setLength gives the file its length without writing any bytes, so a large test file
        // costs no write time.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        return file;
    }

    /** Writes a real PNG of the given size under external storage. */
    public static File png(String path, int width, int height) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An ARGB_8888 bitmap of the requested size is compressed as PNG, which is lossless,
            // so the quality value of 100 has no effect.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static void idle() {
        // Runs every task due now on the main looper, such as posted onPostExecute calls, without
        // moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The parameters that a task was executed with. */
    public static Object[] params(AsyncTask<?, ?, ?> task) {
        // Reads the private fields mWorker and then mParams of AsyncTask by reflection, since the
        // framework gives no public way to get the arguments back.
        Object worker = ReflectionHelpers.getField(task, "mWorker");
        return ReflectionHelpers.getField(worker, "mParams");
    }

    public static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Share, rate and privacy policy online; share and rate offline toast instead. */
    public static void assertMenuActions(Activity activity) {
        ShadowActivity screen = shadowOf(activity);
        // Both the share text and the rate link must point at the store page for this package.
        String store = "http://play.google.com/store/apps/details?id=" + activity.getPackageName();

        screen.clickMenuItem(R.id.share_app);
        Intent chooser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser and carried in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(true, share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));

        screen.clickMenuItem(R.id.rate_us);
        Intent rate = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());

        screen.clickMenuItem(R.id.Privacy_Policy);
        assertEquals(Privacy_Policy_activity.class.getName(), nextStarted(activity));

        // A null active network counts as offline. Share and rate must then start nothing and show
        // one toast each, two toasts in all.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        int toasts = ShadowToast.shownToastCount();
        screen.clickMenuItem(R.id.share_app);
        screen.clickMenuItem(R.id.rate_us);
        assertNull(screen.getNextStartedActivity());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
    }
}
