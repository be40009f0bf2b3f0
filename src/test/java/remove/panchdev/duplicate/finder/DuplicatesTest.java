/*
 * Robolectric tests that drive the duplicate document and photo screens against real files written
 * under the emulated external storage. They check which files are paired, what a tapped cell hands
 * on, what a confirmed delete removes, and that the rescan afterwards empties the grid. They also
 * bind the audio and video adapters directly. AsyncTask work runs inline, and each test idles the
 * main looper so the posted onPostExecute calls and ad callbacks run before the assertions.
 */
package remove.panchdev.duplicate.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import remove.panchdev.duplicate.finder.adapter.AudioAdapter;
import remove.panchdev.duplicate.finder.adapter.VideoAdapter;

@RunWith(RobolectricTestRunner.class)
public class DuplicatesTest {

    @Before
    public void runTasksInline() {
        // With this executor, doInBackground runs on the calling thread during execute, while
        // onPostExecute is still posted to the main looper; that is why the tests call
        // TestSupport.idle after starting a screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void duplicateDocumentsAreShown_openedElsewhere_andDeletedOnConfirmWhenTheAdFails() throws Exception {
        // Two pdf files with identical content form the pair. notes.txt has other content, and
        // photo.jpg has the same bytes but must be ignored by the document scan.
        File first = TestSupport.write("Documents/report.pdf", "same report");
        File second = TestSupport.write("Download/report (1).pdf", "same report");
        File other = TestSupport.write("Documents/notes.txt", "other notes");
        TestSupport.write("DCIM/photo.jpg", "same report");
        DuplicateDocument screen = Robolectric.buildActivity(DuplicateDocument.class).setup().get();
        TestSupport.idle();

        RecyclerView grid = screen.findViewById(R.id.grid_view);
        // One pair gives two entries, a later copy marked "no" and the first copy marked "yes".
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(new HashSet<>(Arrays.asList(first.getPath(), second.getPath())), paths(screen.list_d));

        // The grid has to be measured and laid out before a cell exists to tap; see cell.
        cell(grid, 0).performClick();
        assertHandedOn(shadowOf(screen).getNextStartedActivity(), "application/*", screen.list_d.get(0).get("path"));

        // Index 1 is the "yes" entry, the first copy seen, which is the file a confirmed delete
        // removes.
        String marked = screen.list_d.get(1).get("path");
        confirmDelete(screen);
        assertFalse(new File(marked).exists());
        // Exactly one of the two copies survives, whichever the walk met second.
        assertEquals(1, (first.exists() ? 1 : 0) + (second.exists() ? 1 : 0));
        assertTrue(other.exists());
        // The rescan after deletion finds no pair, so the grid is empty and the empty-state text
        // shows.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_no).getVisibility());
    }

    @Test
    public void threeCopiesPairEachLaterCopyWithTheFirst() throws Exception {
        TestSupport.write("a/letter.doc", "copy");
        TestSupport.write("b/letter.doc", "copy");
        TestSupport.write("c/letter.doc", "copy");
        DuplicateDocument screen = Robolectric.buildActivity(DuplicateDocument.class).setup().get();
        TestSupport.idle();

        List<HashMap<String, String>> entries = screen.list_d;
        // Three copies give two pairs: A-B and A-C, where A is the first copy seen. The entries
        // alternate "no", "yes", and both "yes" entries carry the same path.
        assertEquals(4, entries.size());
        assertEquals("no", entries.get(0).get("check"));
        assertEquals("yes", entries.get(1).get("check"));
        assertEquals("no", entries.get(2).get("check"));
        assertEquals("yes", entries.get(3).get("check"));
        assertEquals(entries.get(1).get("path"), entries.get(3).get("path"));
        // Four entries, but the set collapses the repeated first path, giving three.
        assertEquals(3, paths(entries).size());
    }

    @Test
    public void duplicatePhotosAreShown_openInThePhotoViewer_andAreDeletedOnConfirm() throws Exception {
        // A jpg and its copy are the pair. The png has other content, and beach.txt shares the
        // bytes but has an extension the photo scan skips.
        File jpg = TestSupport.write("DCIM/beach.jpg", "same beach");
        File copy = TestSupport.write("Pictures/beach-1.jpg", "same beach");
        File png = TestSupport.write("Pictures/shot.png", "a shot");
        TestSupport.write("Documents/beach.txt", "same beach");
        DuplicateImage screen = Robolectric.buildActivity(DuplicateImage.class).setup().get();
        TestSupport.idle();

        RecyclerView grid = screen.findViewById(R.id.grid_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(new HashSet<>(Arrays.asList(jpg.getPath(), copy.getPath())), paths(screen.list_d));
        assertEquals(View.GONE, screen.findViewById(R.id.txt_no).getVisibility());

        // Unlike documents, a photo cell opens PhotoViewActivity inside the app and passes the
        // file path as the "path" extra.
        cell(grid, 1).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(screen.list_d.get(1).get("path"), view.getStringExtra("path"));

        String marked = screen.list_d.get(1).get("path");
        confirmDelete(screen);
        assertFalse(new File(marked).exists());
        // Either copy may be the one left, depending on walk order.
        assertTrue(jpg.exists() || copy.exists());
        assertTrue(png.exists());
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_no).getVisibility());
    }

    @Test
    public void bothScansFindNothingWhenExternalStorageIsNotADirectory() throws Exception {
        // With the storage directory gone, the isDirectory check fails, both scans return an empty
        // list, and txt_no shows.
        FileUtils.deleteDirectory(Environment.getExternalStorageDirectory());
        for (Class<? extends Activity> kind : Arrays.asList(DuplicateDocument.class, DuplicateImage.class)) {
            Activity screen = Robolectric.buildActivity(kind).setup().get();
            TestSupport.idle();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_no).getVisibility());
        }
    }

    @Test
    public void photoViewerShowsTheFileOfThePathExtra() throws Exception {
        // A real 40 by 20 PNG; the viewer must decode it at full size, not scale it.
        File photo = TestSupport.png("DCIM/wide.png", 40, 20);
        Intent intent = new Intent().putExtra("path", photo.getPath());
        Activity viewer = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((android.widget.ImageView) viewer.findViewById(R.id.photo_view)).getDrawable();
        assertEquals(40, shown.getBitmap().getWidth());
        assertEquals(20, shown.getBitmap().getHeight());
    }

    @Test
    public void documentMenuSharesRatesAndOpensThePrivacyPolicy() {
        TestSupport.assertMenuActions(Robolectric.buildActivity(DuplicateDocument.class).setup().get());
    }

    @Test
    public void audioAndVideoAdaptersBindWriteTheCheckBoxBackAndHandATappedFileOn() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String song = TestSupport.write("music/song (1).mp3", "a song").getPath();
        // Pass 0 tests AudioAdapter and pass 1 tests VideoAdapter, each with the same two entries.
        // Only position 1 is bound, and its path is a real file so the content URI query can find
        // it.
        for (int kind = 0; kind < 2; kind++) {
            List<HashMap<String, String>> entries = new ArrayList<>();
            entries.add(entry("/music/song.mp3", "yes"));
            entries.add(entry(song, "no"));
            RecyclerView.Adapter<?> adapter = kind == 0
                    ? new AudioAdapter(host, entries, 200) : new VideoAdapter(host, entries, 200);
            View cell = bind(adapter, new FrameLayout(host), 1);
            assertEquals(song, ((TextView) cell.findViewById(R.id.txt_path)).getText().toString());
            CheckBox check = cell.findViewById(R.id.check_box);
            assertFalse(check.isChecked());
            // The check box writes its state back into the entry map: checking sets "yes" and
            // unchecking sets "no" again.
            check.performClick();
            assertEquals("yes", entries.get(1).get("check"));
            check.performClick();
            assertEquals("no", entries.get(1).get("check"));

            cell.performClick();
            assertHandedOn(shadowOf(host).getNextStartedActivity(), kind == 0 ? "audio/*" : "video/*", song);
        }
    }

    /** Another app gets the file as a content URI that it is allowed to read. */
    private static void assertHandedOn(Intent open, String type, String path) throws Exception {
        // The file must go out as a content URI with read permission granted, not as a file path.
        // Querying that URI must give back the file's own name and byte length.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(type, open.getType());
        assertEquals("content", open.getData().getScheme());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor file = RuntimeEnvironment.getApplication().getContentResolver().query(open.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(new File(path).getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(path).length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View bind(RecyclerView.Adapter adapter, FrameLayout parent, int position) {
        // Builds and binds one holder without any RecyclerView, with view type 0, so a cell can be
        // tested on its own.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Taps delete, then the positive button, then idles so the ad callback, the delete and the
     * rescan's onPostExecute all run.
     */
    private static void confirmDelete(Activity screen) {
        screen.findViewById(R.id.btn_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private static View cell(RecyclerView grid, int position) {
        // Lays the grid out on a 1080 by 1920 screen; without a layout pass no holder exists and
        // findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A set, so a path that appears in several entries counts once.
     */
    private static HashSet<String> paths(List<HashMap<String, String>> entries) {
        HashSet<String> paths = new HashSet<>();
        for (HashMap<String, String> entry : entries) {
            paths.add(entry.get("path"));
        }
        return paths;
    }

    private static HashMap<String, String> entry(String path, String check) {
        HashMap<String, String> entry = new HashMap<>();
        entry.put("path", path);
        entry.put("check", check);
        return entry;
    }
}
