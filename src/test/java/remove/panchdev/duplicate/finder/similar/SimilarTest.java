/*
 * Robolectric tests for the similar-file search: the quick and advanced search screens, the
 * results list, the image preview, and FileSearcher's name keys, size bounds and grouping, plus
 * formatSize. The search screens keep their scan, running flag and results in static fields, which
 * setUp resets. holdTasks redirects AsyncTask work into the tasks list, so a scan only runs when
 * stopAndFinishHeldScan clears the running flag and runs it. The size and name tests write files
 * under the "similar" folder of external storage, call FileSearcher on that folder directly, and
 * compare the results as sets.
 */
package remove.panchdev.duplicate.finder.similar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;
import remove.panchdev.duplicate.finder.ImagePreviewActivity;
import remove.panchdev.duplicate.finder.R;
import remove.panchdev.duplicate.finder.TestSupport;
import remove.panchdev.duplicate.finder.services.ScaningDialogNew;

@RunWith(RobolectricTestRunner.class)
public class SimilarTest {

    /**
     * A byte count: 1024 * 1024 = 1,048,576, so a file of exactly MB bytes sits on a 1 MB bound.
     */
    private static final long MB = 1024 * 1024;
    /**
     * Background runnables queued by AsyncTasks while holdTasks is in force; JUnit makes a new
     * test instance per test, so the list starts empty each time.
     */
    private final List<Runnable> tasks = new ArrayList<>();
    private File dir;

    @Before
    public void setUp() {
        // These static fields outlive a test, so they are reset here to keep one test's stop flag
        // or results from reaching the next.
        SimilarSearchActivity.running = true;
        ResultsActivity.isDraw = true;
        AdvanceSimilarSearchActivity.searchResult = new ArrayList<>();
        dir = new File(Environment.getExternalStorageDirectory(), "similar");
    }

    /** The scans walk the whole file system: the tests hold the task, then let it stop at once. */
    private void holdTasks() {
        // From here on, each AsyncTask's background work goes into tasks and waits for a test to
        // run it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    private void stopAndFinishHeldScan() {
        // Cleared before the run so the held scan stops at once instead of walking the file
        // system.
        SimilarSearchActivity.running = false;
        // Runs the oldest held task; with none held, remove(0) throws IndexOutOfBoundsException.
        tasks.remove(0).run();
        TestSupport.idle();
    }

    @Test
    public void similarSearchScansAtOnceByNameForImagesOf1To20MbEverywhere_thenOpensResults() {
        holdTasks();
        // The scan starts during setup, but its work is held, so the dialog is still showing when
        // checked.
        SimilarSearchActivity screen = Robolectric.buildActivity(SimilarSearchActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ScaningDialogNew && dialog.isShowing());
        assertTrue(((ImageView) dialog.findViewById(R.id.gifImage)).getDrawable() instanceof GifDrawable);
        // type 4 (image), medium 3 (the whole file system), searchType 2 (by name), 1 to 20 MB
        assertArrayEquals(new Object[] {4, 3, 2, 1, 20}, TestSupport.params(SimilarSearchActivity.scan));

        stopAndFinishHeldScan();
        assertEquals(ResultsActivity.class.getName(), TestSupport.nextStarted(screen));
        assertTrue(screen.isFinishing());
        assertFalse(dialog.isShowing());

        // This screen's scan is also held and never run; it serves only for the back button and
        // menu checks.
        SimilarSearchActivity another = Robolectric.buildActivity(SimilarSearchActivity.class).setup().get();
        another.findViewById(R.id.linBack).performClick();
        assertTrue(another.isFinishing());
        TestSupport.assertMenuActions(another);
    }

    @Test
    public void advancedSearchScansWithTheChosenSizeRangeAndType_thenOpensResults() {
        holdTasks();
        AdvanceSimilarSearchActivity screen = Robolectric.buildActivity(AdvanceSimilarSearchActivity.class).setup().get();
        Spinner sizes = screen.findViewById(R.id.size_spinner);
        Spinner types = screen.findViewById(R.id.type_spinner);
        // The default positions give sizes 1 to 20 MB and type 4.
        assertEquals(1, sizes.getSelectedItemPosition());
        assertEquals(4, types.getSelectedItemPosition());
        assertEquals(Arrays.asList(1, 20, 4), Arrays.asList(AdvanceSimilarSearchActivity.low,
                AdvanceSimilarSearchActivity.high, AdvanceSimilarSearchActivity.type));

        // Size position 3 and type position 1 map to 100 to 1024 MB and type 1, as the params
        // check below shows.
        sizes.setSelection(3);
        types.setSelection(1);
        ((RadioGroup) screen.findViewById(R.id.radioGroup1)).check(R.id.radio1);
        ((RadioGroup) screen.findViewById(R.id.radioGroup2)).check(R.id.radio3);
        // Spinner selection callbacks arrive through the main looper, so idling lets them update
        // low, high and type before the click.
        TestSupport.idle();
        screen.findViewById(R.id.button1).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CustomDialog && progress.isShowing());
        // type 1 (text), medium 1 (external storage), searchType 1 (by size), 100 MB to 1 GB
        assertArrayEquals(new Object[] {1, 1, 1, 100, 1024}, TestSupport.params(AdvanceSimilarSearchActivity.scan));

        stopAndFinishHeldScan();
        assertEquals(ResultsActivity.class.getName(), TestSupport.nextStarted(screen));
        assertFalse(progress.isShowing());
        // Results regroups what is left after a delete by this search's mode
        assertEquals(Integer.valueOf(1), SimilarSearchActivity.searchType);

        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        String[] entries = screen.getResources().getStringArray(R.array.menu);
        // Seven entries give six items, and the sixth item carries the seventh entry's title, so
        // one earlier entry is left out.
        assertEquals(7, entries.length);
        assertEquals(6, menu.size());
        assertEquals(entries[6], menu.getItem(5).getTitle().toString());
    }

    @Test
    public void aRotationHandsTheRunningScanToTheNewScreen_whichOpensResults() {
        holdTasks();
        ActivityController<SimilarSearchActivity> similar = Robolectric.buildActivity(SimilarSearchActivity.class).setup();
        SimilarSearchActivity.ScanFile running = SimilarSearchActivity.scan;
        // recreate destroys the screen and builds a new one; the same static scan and a single
        // held task show that the new screen takes over the scan rather than starting another.
        similar.recreate();
        assertSame(running, SimilarSearchActivity.scan);
        assertEquals(1, tasks.size());
        stopAndFinishHeldScan();
        assertEquals(ResultsActivity.class.getName(), TestSupport.nextStarted(similar.get()));
        assertTrue(similar.get().isFinishing());

        ActivityController<AdvanceSimilarSearchActivity> advanced =
                Robolectric.buildActivity(AdvanceSimilarSearchActivity.class).setup();
        // The advanced screen only starts a scan on this click, so without it there would be no
        // scan to hand over.
        advanced.get().findViewById(R.id.button1).performClick();
        AdvanceSimilarSearchActivity.ScanFile scan = AdvanceSimilarSearchActivity.scan;
        advanced.recreate();
        assertSame(scan, AdvanceSimilarSearchActivity.scan);
        stopAndFinishHeldScan();
        assertEquals(ResultsActivity.class.getName(), TestSupport.nextStarted(advanced.get()));
        assertTrue(advanced.get().isFinishing());
    }

    @Test
    public void resultsListGroupsTapsToPreviewAndDeletesTheCheckedFiles() throws Exception {
        // Tasks now run at once on the calling thread, so the results screen's work finishes
        // within setup and idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Two name groups: "photo - 1.jpg" keys to photo.jpg and "doc (1).txt" to doc.txt, under
        // the rules tested below.
        File photo = TestSupport.write("similar/photo.jpg", "one");
        File photoCopy = TestSupport.write("similar/photo - 1.jpg", "two");
        File doc = TestSupport.write("similar/doc.txt", "three");
        File docCopy = TestSupport.write("similar/doc (1).txt", "four");
        // 2 is the by-name mode, so the list regroups by name key after a delete.
        SimilarSearchActivity.searchType = 2;
        SimilarSearchActivity.searchResult = new ArrayList<>(Arrays.asList(photo, photoCopy, doc, docCopy));
        ResultsActivity screen = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        TestSupport.idle();

        ListView list = screen.findViewById(R.id.lwResult);
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Name and path texts each end in a newline, and the path also carries a trailing slash.
        assertEquals("photo - 1.jpg\n", ((TextView) row.findViewById(R.id.name_in_row)).getText().toString());
        assertEquals(photoCopy.getParent() + "/\n", ((TextView) row.findViewById(R.id.path_in_row)).getText().toString());

        list.performItemClick(row, 1, 1);
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(photoCopy.getPath(), preview.getStringExtra("path"));

        // Only photoCopy is checked, so the delete removes that file alone.
        row.findViewById(R.id.checkBox1).performClick();
        screen.findViewById(R.id.delete_button).performClick();
        TestSupport.idle();
        assertEquals(screen.getString(R.string.files_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(photoCopy.exists());
        assertTrue(photo.exists());
        // photo.jpg is left alone in its group, so it leaves the list
        assertEquals(new HashSet<>(Arrays.asList(doc, docCopy)), new HashSet<>(items(list)));
        // None of the rows left was checked, so this delete shows the error text instead.
        screen.findViewById(R.id.delete_button).performClick();
        assertEquals(screen.getString(R.string.error), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.linScan).performClick();
        assertEquals(AdvanceSimilarSearchActivity.class.getName(), TestSupport.nextStarted(screen));
        TestSupport.assertMenuActions(screen);
        // The toolbar's up arrow has no id; it is found as the toolbar's ImageButton child.
        navigationButton(screen.findViewById(R.id.toolbarImage)).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resultsSayNoFoundWhenTheSearchFoundNothing() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SimilarSearchActivity.searchResult = new ArrayList<>();
        ResultsActivity screen = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        TestSupport.idle();
        // The message is the first child of the first child of llNoFound.
        LinearLayout table = (LinearLayout) ((LinearLayout) screen.findViewById(R.id.llNoFound)).getChildAt(0);
        assertEquals(screen.getString(R.string.no_found), ((TextView) table.getChildAt(0)).getText().toString());
        assertEquals(0, ((ListView) screen.findViewById(R.id.lwResult)).getAdapter().getCount());
    }

    @Test
    public void imagePreviewShowsTheFileOfThePathExtra() throws Exception {
        // Width and height differ, so a swapped or scaled bitmap would fail the checks below.
        File image = TestSupport.png("similar/tall.png", 12, 30);
        Intent intent = new Intent().putExtra("path", image.getPath());
        Activity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) preview.findViewById(R.id.imgPreview)).getDrawable();
        assertEquals(12, shown.getBitmap().getWidth());
        assertEquals(30, shown.getBitmap().getHeight());
    }

    @Test
    public void nameKeysStripOneCopySuffixNumbered0To5_andTheResultsRowsAgreeWithThem() throws Exception {
        // Each form strips to the same key, for example "a - copy (2).jpg" becomes "a.jpg", and
        // "a.JPG" shows that the extension is lowercased.
        String[] copies = {"a-copy(1).jpg", "a - copy (2).jpg", "a_copy(3).jpg", "a-1.jpg", "a_2.jpg", "a (3).jpg",
                "a(4).jpg", "a - 5.jpg", "a - 1.jpg", "a_copy.jpg", "a-copy.jpg", "a - copy.jpg", "a.JPG"};
        for (String copy : copies) {
            assertEquals(copy, "a.jpg", FileSearcher.changeToNecessaryNameKey(copy));
        }
        // Numbers outside 0 to 5 are kept: "(6)" stays.
        assertEquals("a(6).jpg", FileSearcher.changeToNecessaryNameKey("a(6).jpg"));
        // Only one suffix goes: "a-1-2.jpg" loses "-2" and keeps "-1".
        assertEquals("a-1.jpg", FileSearcher.changeToNecessaryNameKey("a-1-2.jpg"));
        // The base name keeps its case; only the suffix is removed.
        assertEquals("A.jpg", FileSearcher.changeToNecessaryNameKey("A (1).jpg"));

        ListOfFilesAdapter adapter = new ListOfFilesAdapter(RuntimeEnvironment.getApplication(),
                R.layout.similar_table_row, new ArrayList<File>());
        // isEqual is private, so the test reaches it through reflection.
        Method isEqual = ListOfFilesAdapter.class.getDeclaredMethod("isEqual", String.class, String.class);
        isEqual.setAccessible(true);
        // Covers a key match, a different extension, an unstripped suffix and another base name;
        // both argument orders must agree with key equality.
        for (String name : new String[] {"a - 1.jpg", "a (2).jpg", "a - copy.jpg", "a.png", "a(6).jpg", "b.jpg"}) {
            boolean sameKey = FileSearcher.changeToNecessaryNameKey(name).equals("a.jpg");
            assertEquals(name, sameKey, isEqual.invoke(adapter, name, "a.jpg"));
            assertEquals(name, sameKey, isEqual.invoke(adapter, "a.jpg", name));
        }
    }

    @Test
    public void sizeBoundsAreExclusiveMegabytes_andTheTypeFilterKeepsTheChosenKind() throws Exception {
        // Each length is written twice in separate folders because the size search keeps only
        // lengths shared by two or more files.
        File atLow = TestSupport.sized(new File(dir, "low"), "x.jpg", MB);
        TestSupport.sized(new File(dir, "low2"), "y.jpg", MB);
        File justAbove1 = TestSupport.sized(new File(dir, "in"), "p.jpg", MB + 1);
        File justAbove2 = TestSupport.sized(new File(dir, "in2"), "q.jpg", MB + 1);
        TestSupport.sized(new File(dir, "high"), "h.jpg", 20 * MB);
        TestSupport.sized(new File(dir, "high2"), "i.jpg", 20 * MB);
        TestSupport.sized(new File(dir, "text"), "t.txt", MB + 1);

        // The bounds are exclusive: MB equals the lower bound and 20 * MB the upper, so only the
        // MB + 1 files pass, and type 4 drops t.txt.
        assertEquals(new HashSet<>(Arrays.asList(justAbove1, justAbove2)), bySize(1, 20, 4));
        // With the bounds 0 to 1, every file is at or above MB, so nothing passes.
        HashSet<File> images = bySize(0, 1, 4);
        assertTrue(images.isEmpty());
        // Type 6 keeps both kinds, and t.txt joins because its length, MB + 1, equals that of
        // p.jpg and q.jpg.
        assertEquals(new HashSet<>(Arrays.asList(justAbove1, justAbove2, new File(dir, "text/t.txt"))),
                bySize(1, 2, 6));
        assertFalse(bySize(1, 2, 1).contains(atLow));
    }

    @Test
    public void aZeroLowerBoundStillLeavesOutFilesOf50BytesOrLess() throws Exception {
        TestSupport.sized(new File(dir, "a"), "n.txt", 50);
        TestSupport.sized(new File(dir, "b"), "m.txt", 50);
        File over1 = TestSupport.sized(new File(dir, "c"), "k.txt", 51);
        File over2 = TestSupport.sized(new File(dir, "d"), "l.txt", 51);
        // The 51-byte pair passes and the 50-byte pair does not, even though the lower bound is 0.
        assertEquals(new HashSet<>(Arrays.asList(over1, over2)), bySize(0, 1, 1));
    }

    @Test
    public void searchBySizeGroupsEqualLengths_searchByNameGroupsEqualNameKeys() throws Exception {
        File x = TestSupport.sized(new File(dir, "1"), "x.jpg", 2 * MB);
        File xCopy = TestSupport.sized(new File(dir, "2"), "x - 1.jpg", 3 * MB);
        File p = TestSupport.sized(new File(dir, "3"), "p.jpg", 4 * MB);
        File q = TestSupport.sized(new File(dir, "4"), "q.jpg", 4 * MB);
        // x and xCopy have unique lengths, 2 and 3 MB, so only the 4 MB pair is grouped by size.
        assertEquals(new HashSet<>(Arrays.asList(p, q)), bySize(1, 20, 4));
        // By name the grouping flips: x.jpg and "x - 1.jpg" share the key x.jpg, while p and q
        // differ.
        assertEquals(new HashSet<>(Arrays.asList(x, xCopy)),
                new HashSet<>(FileSearcher.searchByName(1, dir, 1, 20, 4)));
    }

    @Test
    public void formatSizeUsesBinaryUnitsUpToGbAndRoundsToTwoPlaces() {
        long[] sizes = {500, 1536, 2628, 1536000, 3L * 1024 * 1024 * 1024, 1024L * 1024 * 1024 * 1024};
        // Worked values: 1536 / 1024 = 1.5 KB, 2628 / 1024 = 2.566 rounds to 2.57 KB, 1536000 /
        // 1048576 = 1.465 gives 1.46 MB, and 1024 GB stays in GB because there is no larger unit.
        String[] shown = {"500.0 B", "1.5 KB", "2.57 KB", "1.46 MB", "3.0 GB", "1024.0 GB"};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(shown[i], SimilarSearchActivity.formatSize(sizes[i]));
            assertEquals(shown[i], AdvanceSimilarSearchActivity.formatSize(sizes[i]));
        }
    }

    /**
     * A set, because the tests compare which files were found, not their order.
     */
    private HashSet<File> bySize(long low, long high, int type) {
        return new HashSet<>(FileSearcher.searchBySize(1, dir, low, high, type));
    }

    /**
     * Reads the adapter's current items as Files, as they stand after a delete.
     */
    private static List<File> items(ListView list) {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            files.add((File) list.getAdapter().getItem(i));
        }
        return files;
    }

    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        // Fails the test if the toolbar shows no navigation icon.
        throw new AssertionError("no navigation button");
    }
}
