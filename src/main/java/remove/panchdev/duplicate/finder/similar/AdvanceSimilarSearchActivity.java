/*
 * Settings screen for a similar-file search, plus the task that runs it. Spinners set the static
 * size bounds and file type, radio groups choose search by name or by size and where to look, and
 * the scan button starts a ScanFile task. The task calls FileSearcher on a background thread,
 * sorts the list, appends it to the static searchResult, copies the search mode to
 * SimilarSearchActivity, opens ResultsActivity and finishes this screen. Settings and results sit
 * in static fields that outlive the activity, and on a configuration change the running task
 * passes to the new instance and is re-attached.
 */
package remove.panchdev.duplicate.finder.similar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import remove.panchdev.duplicate.finder.App;
import remove.panchdev.duplicate.finder.R;

public class AdvanceSimilarSearchActivity extends Activity implements View.OnClickListener {

    private static Intent intent;
    private RadioGroup whichSearch;
    RadioButton rbName, rbSize;
    private RadioGroup whereSearch;
    RadioButton rbInternal, rbExternal, rbBoth;
    /**
     * File-type code sent as the task's first parameter; TypeSpinnerListener sets it, and 4
     * matches the type spinner's first selection.
     */
    public static Integer type = 4;
    /**
     * Set true by each attach and false when the progress dialog's cancel stops the task;
     * volatile, so a write on the main thread becomes visible to other threads.
     */
    public static volatile boolean running = true;
    ProgressDialog pd;
    /**
     * The one task shared by every instance of this activity; null before the first scan and after
     * detach.
     */
    static ScanFile scan = null;
    /**
     * Replaced by a new list before each task starts and filled in onPostExecute; being static, it
     * outlives this activity.
     */
    public static ArrayList<File> searchResult = new ArrayList<>();
    static final String TAG = "SimilarSearchActivity";
    TextView txtScan;
    Typeface typeface;
    /**
     * Search mode sent as the third parameter: 1 by size, 2 by name; null until the first click
     * reads the radio buttons.
     */
    public static Integer searchType;
	/**
	 * Size bounds sent as the last two parameters; 1 and 20 match spinner position 1, the first
	 * selection.
	 */
	public static Integer
			high = 20,
			low = 1;
    public static Integer medium;//1-external, 2-internal, 3-all;
    private SharedPreferences settings;

    /**
     * Preferences file in which each scan start writes skipMessage.
     */
    private static final String PREFS_NAME = "MyPrefsFile1";


    private CheckBox dontShowAgain;
    LinearLayout mainLayout;

    AppCompatTextView toolbar_text;

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists from API 21, and the colour only applies with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent flag cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.color2));
        }
        setContentView(R.layout.similar_activity_settings_new);

        typeface = Typeface.createFromAsset(getAssets(), "CaviarDreams_Bold.ttf");
        toolbar_text = (AppCompatTextView)findViewById(R.id.toolbar_text);
        toolbar_text.setTypeface(typeface);
        txtScan = (TextView)findViewById(R.id.txtScan);
        txtScan.setTypeface(typeface);


        // Null on a fresh start; after a configuration change, the task that the previous instance
        // returned from onRetainNonConfigurationInstance.
        scan = (ScanFile) getLastNonConfigurationInstance();

        ArrayAdapter<CharSequence> sizeAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sizes));
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Each spinner starts on the position of the defaults above: sizes 1 (1 to 20), types 4
        // (image).
        Spinner sizeSpinner = (Spinner) findViewById(R.id.size_spinner);
        sizeSpinner.setAdapter(sizeAdapter);
        sizeSpinner.setSelection(1);
        sizeSpinner.setOnItemSelectedListener(new SizeSpinnerListener());
        ArrayAdapter<CharSequence> typeAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.types));
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner typeSpinner = (Spinner) findViewById(R.id.type_spinner);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setSelection(4);
        typeSpinner.setOnItemSelectedListener(new TypeSpinnerListener());

        LinearLayout beginScan = (LinearLayout) findViewById(R.id.button1);
        whichSearch = (RadioGroup) findViewById(R.id.radioGroup1);

        whichSearch.check(R.id.radio0);
        rbSize = (RadioButton) findViewById(R.id.radio1);
        rbName = (RadioButton) findViewById(R.id.radio0);

        whereSearch = (RadioGroup) findViewById(R.id.radioGroup2);

        rbExternal = (RadioButton) findViewById(R.id.radio3);
        rbInternal = (RadioButton) findViewById(R.id.radio2);
        rbBoth = (RadioButton) findViewById(R.id.radio4);

        whereSearch.check(R.id.radio4);
        // Re-attaching points the task at this activity and shows a new progress dialog here.
        if (scan != null) {scan.attach(this);}
        double per = getBusyExternalMemorySize();
        per = per/ getTotalExternalMemorySize()*100;
        double per1 = getBusyInternalMemorySize();
        per1 = per1/getTotalInternalMemorySize()*100;
        beginScan.setOnClickListener(this);
    }
    /**
     * True only when the storage state is exactly MEDIA_MOUNTED, so a read-only mount counts as
     * unavailable.
     */
    private static boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }


    /**
     * Used bytes on the data partition, as (total - available blocks) * block size: 1000 blocks
     * with 400 free at 4096 bytes each gives 600 * 4096 = 2,457,600. The block values are held in
     * longs, so the product does not overflow int.
     */
    private static long getBusyInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long totalBlocks = stat.getBlockCount();
        return (totalBlocks - availableBlocks) * blockSize;
    }

    /**
     * Size of the data partition in bytes, block count times block size.
     */
    private static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Same sum for external storage, or -1 when it is not mounted.
     */
    private static long getBusyExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            long totalBlocks = stat.getBlockCount();
            return (totalBlocks - availableBlocks) * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * Total external bytes, or -1 when it is not mounted.
     */
    private static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * Divides by 1024 at most three times, picking the unit string at each step, rounds to two
     * places and appends the unit with no space: 1,572,864 becomes 1536 and then 1.5, giving "1.5"
     * plus the mb string. GB is the largest unit, so 2 TB gives "2048.0" plus gb. Values under
     * 1024 keep the bait string.
     */
    public static String formatSize(long size) {

        Double number = (double) size;
        String metrics = App.getCustomAppContext().getString(R.string.bait);
        if(number>=1024){
            metrics = App.getCustomAppContext().getString(R.string.kb);
            number/=1024;
            if(number>=1024){
                metrics = App.getCustomAppContext().getString(R.string.mb);
                number/=1024;
                if(number >=1024){
                    metrics = App.getCustomAppContext().getString(R.string.gb);
                    number /= 1024;
                }
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Double.toString(round(number)));
        if (metrics != null) {
            resultBuffer.append(metrics);
        }

        return resultBuffer.toString();
    }

    // Rounds to two decimal places, half up
    private static double round(double value) {
        // (int) truncates, and the next test adds one when the dropped part is at least 0.5:
        // 2.5678 gives 256 with 0.78 dropped, so the result is 257, which becomes 2.57.
        int intermediate = (int)(value * 100);
        if (value * 100 - intermediate >= 0.5) {
            intermediate++;
        }
        return intermediate/100.;
    }

    @Override
    public void onClick(View v) {
        // A second tap while a scan runs starts no second scan.
        if (scan != null && scan.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // Clearing scan first means the scan == null test below is always true, so every other
        // click starts a new task.
        scan = null;
        // Both cases start or re-attach the task the same way; only button1 rereads the radio
        // buttons first.
        switch (v.getId()) {
            case R.id.button1:

                settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);


                whichSearch = (RadioGroup) findViewById(R.id.radioGroup1);
                whereSearch = (RadioGroup) findViewById(R.id.radioGroup2);

                // The buttons are read as the user left them; onCreate checked the defaults.
                rbSize = (RadioButton) findViewById(R.id.radio1);
                rbName = (RadioButton) findViewById(R.id.radio0);

                whereSearch = (RadioGroup) findViewById(R.id.radioGroup2);

                rbExternal = (RadioButton) findViewById(R.id.radio3);
                rbInternal = (RadioButton) findViewById(R.id.radio2);
                rbBoth = (RadioButton) findViewById(R.id.radio4);

                // If neither button is checked, searchType keeps the value from an earlier click.
                if (rbSize.isChecked()) {
                    searchType = 1;
                } else if (rbName.isChecked()) {
                    searchType = 2;
                }
                // medium uses the codes 1 external, 2 internal, 3 all; with no button checked it
                // keeps its earlier value.
                if (rbBoth.isChecked()) {
                    medium = 3;
                } else if (rbInternal.isChecked()) {
                    medium = 2;
                } else if (rbExternal.isChecked()) {
                    medium = 1;
                }
                settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor ed = settings.edit();
                ed.putString("skipMessage", "uncheck");
                ed.commit();
                if (scan == null) {
                    // A new list rather than the old one cleared in place, so a list taken from an
                    // earlier scan keeps its contents.
                    searchResult = new ArrayList<>();
                    searchResult.clear();
                    scan = new ScanFile(this);
                    // Arguments go in the order doInBackground reads them: type, medium,
                    // searchType, low, high.
                    scan.execute(type, medium, searchType, low, high);
                } else {
                    scan.attach(this);

                }

                break;
            default:
                // Starts the scan with whatever medium and searchType hold from earlier, without
                // reading the buttons.
                if (scan == null) {
                    searchResult = new ArrayList<>();
                    searchResult.clear();
                    scan = new ScanFile(this);
                    scan.execute(type, medium, searchType, low, high);
                } else {
                    scan.attach(this);

                }

        }

    }


    /**
     * Repeats the button1 steps but does not clear scan first, so when a task exists it is
     * re-attached rather than replaced.
     */
    public void scanResult() {
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);


        whichSearch = (RadioGroup) findViewById(R.id.radioGroup1);
        whereSearch = (RadioGroup) findViewById(R.id.radioGroup2);

        rbSize = (RadioButton) findViewById(R.id.radio1);
        rbName = (RadioButton) findViewById(R.id.radio0);

        whereSearch = (RadioGroup) findViewById(R.id.radioGroup2);

        rbExternal = (RadioButton) findViewById(R.id.radio3);
        rbInternal = (RadioButton) findViewById(R.id.radio2);
        rbBoth = (RadioButton) findViewById(R.id.radio4);

        if (rbSize.isChecked()) {
            searchType = 1;
        } else if (rbName.isChecked()) {
            searchType = 2;
        }
        if (rbBoth.isChecked()) {
            medium = 3;
        } else if (rbInternal.isChecked()) {
            medium = 2;
        } else if (rbExternal.isChecked()) {
            medium = 1;
        }
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putString("skipMessage", "uncheck");
        ed.commit();
        if (scan == null) {
            searchResult = new ArrayList<>();
            searchResult.clear();
            scan = new ScanFile(this);
            scan.execute(type, medium, searchType, low, high);
        } else {
            scan.attach(this);

        }

    }

    /**
     * detach() also sets the static scan to null, so the task reference is kept first; it reaches
     * the new activity through getLastNonConfigurationInstance.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        ScanFile retained = scan;
        if (scan != null) {
            scan.detach();
        }
        return retained;
    }

    @SuppressLint("ResourceType")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu array needs at least seven entries, since index 6 is read; index 5 is not used.
        final String[] appMenu = getResources().getStringArray(R.array.menu);

        menu.add(0, 0, 0, appMenu[0]).setIcon(android.R.drawable.ic_menu_myplaces);
        menu.add(0, 1, 1, appMenu[1]).setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(0, 2, 2, appMenu[2]).setIcon(android.R.drawable.star_big_off);
        menu.add(0, 3, 3, appMenu[3]).setIcon(android.R.drawable.ic_menu_help);
        menu.add(0, 4, 4, appMenu[4]).setIcon(android.R.drawable.ic_menu_share);
        menu.add(0, 6, 6, appMenu[6]);

        return true;
    }

    @SuppressLint("WrongConstant")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sorts in place by the static searchType: 2 gives NameComparator order, and 1 gives size
     * descending because the ascending sort is reversed, so 3 KB, 10 KB, 1 KB become 10, 3, 1. A
     * null searchType throws on unboxing, and the catch then returns the list unsorted.
     */
    private static ArrayList<File> sortResult(ArrayList<File> result) {
        try {
            if (searchType == 2) {
                Collections.sort(result, new NameComparator());
            }
            if (searchType == 1) {

                Collections.sort(result, new SizeComparator());
                Collections.reverse(result);
            }

        } catch (NullPointerException e) {
            Log.d(TAG, "SECOND NULL POINTER EXCEPTION!!!!!!!!");
        }

        return result;

    }

    static class SizeComparator implements Comparator<File> {

        @Override
        public int compare(File object1, File object2) {

            // Lengths are compared as longs, so files above 2 GB sort by their real size.
            return Long.valueOf(object1.length()).compareTo(object2.length());
        }

    }

    /**
     * Directories sort before files; otherwise names are passed through
     * FileSearcher.changeToNecessaryNameKey, lowercased and compared. Arguments that are not Files
     * compare equal.
     */
    static class NameComparator implements Comparator<Object> {

        private boolean caseSensitive = false;

        @Override
        public int compare(Object object1, Object object2) {

            try {

                File file1 = (File) object1;
                File file2 = (File) object2;
                if (file1.isDirectory() && !file2.isDirectory()) {
                    return -1;
                }
                if (!file1.isDirectory() && file2.isDirectory()) {
                    return 1;
                }
                if (caseSensitive) {

                    return file1.getName().compareTo(file2.getName());
                } else {
                    return FileSearcher.changeToNecessaryNameKey(file1.getName()).toLowerCase().compareTo(FileSearcher.changeToNecessaryNameKey(file2.getName()).toLowerCase());

                }

            } catch (ClassCastException e) {
                return 0;
            }

        }

    }


    /**
     * Sends subject and body as a plain-text ACTION_SEND through a chooser titled "Share".
     */
    public void share(String subject, String body) {
        Intent shrint = new Intent(android.content.Intent.ACTION_SEND);
        shrint.setType("text/plain");
        shrint.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        shrint.putExtra(android.content.Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(shrint, "Share"));

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Maps the spinner position to low and high, for example position 3 to 100 and 1024. Position
     * 0 and any position above 6 take the default, 0 to 50000.
     */
    class SizeSpinnerListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            switch (pos) {
                case 1:
                    low = 1;
                    high = 20;
                    break;
                case 2:
                    low = 10;
                    high = 100;
                    break;
                case 3:
                    low = 100;
                    high = 1024;
                    break;
                case 4:
                    low = 1024;
                    high = 5120;
                    break;
                case 5:
                    low = 5120;
                    high = 10240;
                    break;
                case 6:
                    low = 10240;
                    high = 50000;
                    break;
                default: // choose All files
                    low = 0;
                    high = 50000;

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Positions 1 to 5 become the same type code; position 0 and any other position fall to 1, so
     * positions 0 and 1 give the same type.
     */
    class TypeSpinnerListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            switch (pos) {
                case 1:
                    type = 1;
                    break;
                case 2:
                    type = 2;
                    break;
                case 3:
                    type = 3;
                    break;
                case 4:
                    type = 4;
                    break;
                case 5:
                    type = 5;
                    break;
                default:
                    type = 1;

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Inner class, so it holds the activity that created it. attach() repoints its activity field,
     * and startActivity and finish in onPostExecute act on the activity attached last.
     */
    class ScanFile extends AsyncTask<Integer, Void, ArrayList<File>> {
        Context context;
        /**
         * Replaced by each attach; onPostExecute dismisses only the dialog from the latest attach.
         */
        CustomDialog progressDialog;


        AdvanceSimilarSearchActivity activity = null;

        /**
         * Attaching in the constructor shows the progress dialog before execute is called.
         */
        private ScanFile(AdvanceSimilarSearchActivity activity) {
            attach(activity);

        }

        void detach() {
            activity = null;
            scan = null;
        }

        void attach(AdvanceSimilarSearchActivity activity) {
            this.activity = activity;
            // Each attach resets running to true.
            running = true;
            progressDialog = new CustomDialog(this.activity);
            progressDialog.setMessage(App.getCustomAppContext().getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            // If the task has not finished, cancelling the dialog cancels the task with
            // interruption and sets running false.
            progressDialog.setOnCancelListener (new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (scan != null) {
                        if (scan.getStatus() != android.os.AsyncTask.Status.FINISHED) {
                            scan.cancel(true);
                            running = false;
                        }
                    }
                }
            });
            progressDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected ArrayList<File> doInBackground(Integer... params) {
            ArrayList<File> result = new ArrayList<>();
            // Read in the order in which onClick and scanResult pass them.
            Integer type = params[0];
            Integer medium = params[1];//1-external, 2-internal, 3-all
            Integer searchType = params[2];
            Integer low = params[3];
            Integer high = params[4];
            // medium 1 searches the external storage directory, 2 and 3 search from "/" with the
            // code passed on as the first argument, and any other medium is handled as 2. A
            // searchType other than 1 or 2 is logged, and an empty list goes on to be sorted and
            // shown.
            switch (searchType) {
                case 1:

                    switch (medium) {
                        case 1:
                            result = FileSearcher.searchBySize(1, Environment.getExternalStorageDirectory(), low, high, type);
                            break;
                        case 2:
                            result = FileSearcher.searchBySize(2, new File("/"), low, high, type);
                            break;
                        case 3:
                            result = FileSearcher.searchBySize(3, new File("/"), low, high, type);
                            break;
                        default:
                            result = FileSearcher.searchBySize(2, new File("/"), low, high, type);

                    }
                    break;
                case 2:

                    switch (medium) {
                        case 1:
                            result = FileSearcher.searchByName(1, Environment.getExternalStorageDirectory(), low, high, type);
                            break;
                        case 2:
                            result = FileSearcher.searchByName(2, new File("/"), low, high, type);
                            break;
                        case 3:
                            result = FileSearcher.searchByName(3, new File("/"), low, high, type);
                            break;
                        default:
                            result = FileSearcher.searchByName(2, new File("/"), low, high, type);

                    }
                    break;
                default:
                    Log.e(TAG, "Error");

            }

            // A cancelled task returns null, and AsyncTask then calls onCancelled instead of
            // onPostExecute.
            if (isCancelled()) {
                return null;
            }

            return (sortResult(result));
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(ArrayList<File> result) {
            super.onPostExecute(result);


            if (result != null) {
                // Appended to the list that onClick or scanResult created before execute.
                searchResult.addAll(result);
                // ResultsActivity regroups by SimilarSearchActivity's searchType, so it gets this
                // search's mode.
                SimilarSearchActivity.searchType = searchType;

                Intent intent = new Intent(App.getCustomAppContext(), ResultsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The results screen opens from the attached activity, which then finishes, so
                // back does not return here.
                activity.startActivity(intent);
                activity.finish();
                // The dialog is closed after finish, and only if it is still showing.
                if (progressDialog.isShowing()) {
					progressDialog.dismiss();
                }
            }
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // The toast uses the application context, so it does not depend on the attached
            // activity.
            Toast.makeText(App.getCustomAppContext(), App.getCustomAppContext().getString(R.string.you_cancel), Toast.LENGTH_SHORT).show();

        }

    }







}
