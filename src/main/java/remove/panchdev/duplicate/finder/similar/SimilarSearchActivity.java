/*
 * Lets the user scan storage for similar files on a background AsyncTask and then opens the
 * results screen. onCreate forces the name and both-media choices into the static searchType and
 * medium and starts a ScanFile task straight away. The scan button clears the static task and
 * starts a new one with the same static parameters. ScanFile searches through FileSearcher by name
 * or by size and sorts the hits on its worker thread; onPostExecute appends them to the static
 * searchResult, starts ResultsActivity and finishes whichever activity is attached. Across a
 * configuration change the task is handed to the next instance through
 * onRetainNonConfigurationInstance and getLastNonConfigurationInstance.
 */
package remove.panchdev.duplicate.finder.similar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import remove.panchdev.duplicate.finder.App;
import remove.panchdev.duplicate.finder.Privacy_Policy_activity;
import remove.panchdev.duplicate.finder.R;
import remove.panchdev.duplicate.finder.services.ScaningDialogNew;

public class SimilarSearchActivity extends Activity implements View.OnClickListener {

    /**
     * Set to true whenever a task attaches and to false when CancelListener cancels it. volatile
     * makes a write from one thread visible to threads that read it.
     */
    public static volatile boolean running = true;
    private SharedPreferences settings;
    private static final String PREFS_NAME = "MyPrefsFile1";
    private RadioGroup whichSearch;
    private RadioGroup whereSearch;
    /**
     * 1 selects a size search and 2 a name search. Set from the radio buttons on the UI thread and
     * read again by sortResult on the worker thread.
     */
    public static Integer searchType;
    /**
     * type, low and high are never changed here; they go unchanged to execute as the first, fourth
     * and fifth parameters.
     */
    public static Integer type = 4;
    public static Integer high = 20;

    public static Integer low = 1;
    /**
     * Stays null until scanResult or onClick sets it from the location radio buttons.
     */
    public static Integer medium;

    /**
     * The one live task, static so CancelListener and onRetainNonConfigurationInstance can reach
     * it. detach and onClick reset it to null.
     */
    static ScanFile scan = null;
    /**
     * Replaced by a new empty list each time a task starts, so onPostExecute appends only that
     * task's hits.
     */
    public static ArrayList<File> searchResult = new ArrayList<File>();
    static final String TAG = "SimilarSearchActivity";
    RadioButton rbName;
    RadioButton rbSize;
    RadioButton rbInternal;
    RadioButton rbExternal;
    RadioButton rbBoth;
    Context context;

    LinearLayout mainLayout;
    LinearLayout linBack,lin2;


    Toolbar toolbar;

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.similar_activity_settings);
        context = this;



        lin2 = findViewById(R.id.lin2);
        lin2.setVisibility(View.INVISIBLE);

        linBack = findViewById(R.id.linBack);
        linBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimilarSearchActivity.this.finish();
            }
        });




        // Null on a fresh start; after a rotation it is the task returned by
        // onRetainNonConfigurationInstance.
        scan = (ScanFile) getLastNonConfigurationInstance();

        // scanResult starts a scan right away when no task was retained, and attaches either
        // task to this activity, so the attach below does not run a second time.
        scanResult();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sizes));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);



        LinearLayout beginScan = (LinearLayout) findViewById(R.id.button1);

        whichSearch = ((RadioGroup) findViewById(R.id.radioGroup1));
        whichSearch.check(R.id.radio0);
        rbSize = (RadioButton) findViewById(R.id.radio1);
        rbName = (RadioButton) findViewById(R.id.radio0);
        whereSearch = (RadioGroup) findViewById(R.id.radioGroup2);
        rbExternal = (RadioButton) findViewById(R.id.radio3);
        rbInternal = (RadioButton) findViewById(R.id.radio2);
        rbBoth = (RadioButton) findViewById(R.id.radio4);
        whereSearch.check(R.id.radio4);

        if (scan != null && scan.activity != this) {
            scan.attach(this);
        }

        // Used space as a percentage: for example, 30 GB used of 60 GB gives 0.5 * 100 = 50.0.
        double busyExt = (getBusyExternalMemorySize() / (double) getTotalExternalMemorySize()) * 100;
        double busyInt = (getBusyInternalMemorySize() / (double) getTotalInternalMemorySize()) * 100;


        beginScan.setOnClickListener(this);


    }


    /**
     * External storage counts as available only in the MEDIA_MOUNTED state, so read-only or
     * removed media give false.
     */
    private static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Used bytes are (total blocks minus blocks available to the app) times block size: with
     * 4096-byte blocks, 1000 total and 400 available, that is 600 * 4096 = 2,457,600.
     */
    private static long getBusyInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        long busyMem = (totalBlocks - availableBlocks) * blockSize;
        return busyMem;
    }

    /**
     * Capacity of the data partition in bytes: block count times block size.
     */
    private static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Returns -1 when external storage is not mounted; otherwise the same used-bytes formula as
     * the internal version, on the external storage root.
     */
    private static long getBusyExternalMemorySize() {
        if (!externalMemoryAvailable()) return -1;
        long busyMem = -1;
        StatFs stat = new StatFs(
                Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        busyMem = (totalBlocks - availableBlocks) * blockSize;
        return busyMem;
    }

    /**
     * Returns -1 when not mounted, otherwise block count times block size.
     */
    private static long getTotalExternalMemorySize() {
        if (!externalMemoryAvailable()) return -1;
        long totalMem = -1;
        StatFs stat = new StatFs(
                Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        totalMem = totalBlocks * blockSize;
        return totalMem;
    }


    /**
     * Divides by 1024 up to three times and appends the unit string for the last level reached.
     * For example, 1536 becomes 1.5 plus the kilobyte label, and 500 stays 500.0 plus the byte
     * label. Values below 1024, including negatives, take the byte branch, so prefix is always
     * assigned.
     */
    public static String formatSize(long size) {

        Double dSize = (double) size;
        String prefix = null;
        if (dSize >= 1024) {
            prefix = App.getCustomAppContext().getString(R.string.kb);
            dSize /= 1024;
            if (dSize >= 1024) {
                prefix = App.getCustomAppContext().getString(R.string.mb);
                dSize /= 1024;
                if (dSize >= 1024) {
                    prefix = App.getCustomAppContext().getString(R.string.gb);
                    dSize /= 1024;
                }
            }
        } else prefix = App.getCustomAppContext().getString(R.string.bait);

        StringBuilder resultBuffer = new StringBuilder(Double.toString(round(dSize)));
        if (prefix != null) {
            resultBuffer.append(prefix);
        }
        return resultBuffer.toString();
    }

    /**
     * Rounds half up to two decimals by splitting off the hundredths: 2.6789 gives 267.89, tmp is
     * 267, the remainder 0.89 is at least 0.5, so the result is 268 / 100.0 = 2.68.
     */
    private static double round(double value) {
        int tmp = (int) (value * 100);
        return (value * 100 - tmp) >= 0.5 ? (tmp + 1) / 100.0 : tmp / 100.0;
    }

    @Override
    public void onClick(View src) {
        // scan is cleared before anything else, so each click builds and starts a new task rather
        // than reattaching the old one.
        scan = null;
        switch (src.getId()) {
            case R.id.button1:
                settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);


                whichSearch = ((RadioGroup) findViewById(R.id.radioGroup1));
                whereSearch = (RadioGroup) findViewById(R.id.radioGroup2);
                // The radio groups are set back to name and both media before they are read, so
                // the checks below always see those two choices.
                whichSearch.check(R.id.radio0);
                rbSize = (RadioButton) findViewById(R.id.radio1);
                rbName = (RadioButton) findViewById(R.id.radio0);
                whereSearch = (RadioGroup) findViewById(R.id.radioGroup2);
                rbExternal = (RadioButton) findViewById(R.id.radio3);
                rbInternal = (RadioButton) findViewById(R.id.radio2);
                rbBoth = (RadioButton) findViewById(R.id.radio4);
                whereSearch.check(R.id.radio4);


                // With the checks forced above, this chain sets searchType to 2.
                if (rbSize.isChecked()) {
                    searchType = 1;
                } else if (rbName.isChecked()) {
                    searchType = 2;
                }


                // 1 = external, 2 = internal, 3 = both
                if (rbBoth.isChecked()) {
                    medium = 3;
                } else if (rbInternal.isChecked()) {
                    medium = 2;
                } else if (rbExternal.isChecked()) {
                    medium = 1;
                }

                settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // commit writes the flag synchronously before the scan begins.
                editor.putString("skipMessage", "uncheck");
                editor.commit();

                if (scan == null) {
                    // A fresh list replaces the one an earlier task may still hold, so results
                    // never mix.
                    searchResult = new ArrayList<File>();
                    searchResult.clear();
                    scan = new ScanFile(this);
                    // The order here is the order doInBackground reads: type, medium, searchType,
                    // low, high.
                    scan.execute(type, medium, searchType, low, high);
                } else {
                    scan.attach(this);
                }
                break;
            // Any other view id skips reading the radio buttons and reuses whatever searchType and
            // medium are already set.
            default:
                if (scan == null) {
                    searchResult = new ArrayList<File>();
                    searchResult.clear();

                    scan = new ScanFile(this);

                    scan.execute(type, medium, searchType, low, high);
                } else {
                    scan.attach(this);
                }
                break;

        }


    }

    /**
     * Forces the default choices, name (radio0) and both media (radio4), then starts a scan with
     * them. With those checks in place, searchType ends up 2 and medium ends up 3.
     */
    public void scanResult() {

        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        whichSearch = ((RadioGroup) findViewById(R.id.radioGroup1));
        whereSearch = (RadioGroup) findViewById(R.id.radioGroup2);
        whichSearch.check(R.id.radio0);
        rbSize = (RadioButton) findViewById(R.id.radio1);
        rbName = (RadioButton) findViewById(R.id.radio0);
        whereSearch = (RadioGroup) findViewById(R.id.radioGroup2);
        rbExternal = (RadioButton) findViewById(R.id.radio3);
        rbInternal = (RadioButton) findViewById(R.id.radio2);
        rbBoth = (RadioButton) findViewById(R.id.radio4);
        whereSearch.check(R.id.radio4);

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
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("skipMessage", "uncheck");
        editor.commit();
        // With a retained task this only reattaches it, which shows a new scanning dialog on this
        // activity.
        if (scan == null) {
            searchResult = new ArrayList<File>();
            searchResult.clear();
            scan = new ScanFile(this);
            scan.execute(type, medium, searchType, low, high);
        } else {
            scan.attach(this);
        }
    }


    /**
     * Hands the running task across a configuration change. detach clears both its activity
     * reference and the static scan, so the task is kept first, and onCreate picks it up again
     * through getLastNonConfigurationInstance.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        ScanFile retained = scan;
        scan.detach();
        return retained;
    }

    /**
     * A non-static inner class, so it reads the static fields directly. attach replaces activity,
     * which lets results reach the current instance after a rotation.
     */
    @SuppressLint("WrongConstant")
    class ScanFile extends AsyncTask<Integer, Void, ArrayList<File>> {

        ScaningDialogNew scaningDialog;
        Context context;


        SimilarSearchActivity activity = null;

        private ScanFile(SimilarSearchActivity activity) {
            attach(activity);
        }

        /**
         * Drops both references to the task, so the caller must keep its own reference first.
         */
        void detach() {
            activity = null;
            scan = null;
        }

        /**
         * Every attach creates and shows a new scanning dialog on the activity it is given and sets
         * running back to true.
         */
        void attach(SimilarSearchActivity activity) {

            this.activity = activity;
            running = true;
            scaningDialog = new ScaningDialogNew(activity);
            scaningDialog.show();
        }

        /**
         * Acts only on the static scan, and only while it has not finished. cancel(true) also asks
         * for the worker thread to be interrupted.
         */
        class CancelListener implements DialogInterface.OnCancelListener {
            @Override
            public void onCancel(DialogInterface dialog) {
                if ((scan != null) && (scan.getStatus() != Status.FINISHED)) {
                    scan.cancel(true);
                    running = false;
                }
            }
        }

        /**
         * Nothing is done beyond the default; the dialog is already shown by attach.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<File> doInBackground(Integer... params) {

            // res starts empty, so an unrecognised search kind still returns an empty list to
            // sort.
            ArrayList<File> res = new ArrayList<File>();
            // The parameters arrive in the order passed to execute: type, medium, searchType, low,
            // high.
            Integer type = params[0];
            Integer medium = params[1];
            Integer how = params[2];
            Integer low = params[3];
            Integer high = params[4];

            // medium: 1 = external, 2 = internal, 3 = both
            switch (how) {
                // Name search. Medium 1 starts at the external storage root; 2 and 3 both start at
                // the filesystem root, and the first argument tells FileSearcher which medium was
                // chosen.
                case 2:

                    switch (medium) {
                        case 1:
                            res = FileSearcher.searchByName(1, Environment.getExternalStorageDirectory(), low, high, type);
                            break;

                        case 2:
                            res = FileSearcher.searchByName(2, new File("/"), low, high, type);
                            break;

                        case 3:
                            res = FileSearcher.searchByName(3, new File("/"), low, high, type);
                            break;
                        // A medium outside 1 to 3 falls back to the internal search.
                        default:
                            res = FileSearcher.searchByName(2, new File("/"), low, high, type);
                    }
                    break;


                // Size search, with the same mapping from medium to root and first argument as the
                // name search.
                case 1:

                    switch (medium) {
                        case 1:
                            res = FileSearcher.searchBySize(1, Environment.getExternalStorageDirectory(), low, high, type);
                            break;

                        case 2:
                            res = FileSearcher.searchBySize(2, new File("/"), low, high, type);
                            break;

                        case 3:
                            res = FileSearcher.searchBySize(3, new File("/"), low, high, type);
                            break;
                        default:
                            res = FileSearcher.searchBySize(2, new File("/"), low, high, type);
                            break;
                    }
                    break;

                // An unknown search kind is only logged and leaves res empty.
                default:
                    Log.e(TAG, "Error");
            }

            // After cancel, AsyncTask calls onCancelled instead of onPostExecute; returning null
            // also skips the sort.
            if (isCancelled()) {
                return null;
            }

            // Sorting here keeps the work off the UI thread.
            res = sortResult(res);

            return res;

        }

        @Override
        protected void onPostExecute(ArrayList<File> l) {
            super.onPostExecute(l);
            // l is null only when the task was cancelled.
            if (l != null) {
                SimilarSearchActivity.searchResult.addAll(l);
                Intent in = new Intent(App.getCustomAppContext(), ResultsActivity.class);
                // CLEAR_TOP replaces a results screen already in the task; CLEAR_TASK does
                // nothing without NEW_TASK, so the main screen stays below.
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The activity attached now, which after a rotation is not the one that
                // created this task.
                activity.startActivity(in);
                activity.finish();

                // This is the dialog created by the most recent attach; dialogs from earlier
                // activities are not touched here.
                if (scaningDialog.isShowing()) {
                    scaningDialog.dismiss();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(App.getCustomAppContext(), App.getCustomAppContext().getString(R.string.you_cancel), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Sorts in place according to the static searchType, not the parameter the task received. Name
     * results put directories first; size results end up largest first.
     */
    private static ArrayList<File> sortResult(ArrayList<File> res) {
        try {
            if (searchType == 2) {
                Collections.sort(res, new Comparator<Object>() {
                    // Never changed, so compare always takes the key branch.
                    private boolean caseSensitive = false;

                    public int compare(Object filea, Object fileb) {
                        try {
                            File f1 = (File) filea;
                            File f2 = (File) fileb;
                            // Directories sort ahead of files whatever their names.
                            if (f1.isDirectory() && !f2.isDirectory()) {
                                return -1;
                            }
                            if (!f1.isDirectory() && f2.isDirectory()) {
                                return 1;
                            }
                            if (caseSensitive) {
                                return f1.getName().compareTo(f2.getName());
                            } else {
                                // Both keys come from FileSearcher.changeToNecessaryNameKey and
                                // are lowercased before comparing, so case does not affect the
                                // order.
                                String sKey1 = FileSearcher.changeToNecessaryNameKey(f1.getName());
                                String sKey2 = FileSearcher.changeToNecessaryNameKey(f2.getName());
                                return sKey1.toLowerCase().compareTo(sKey2.toLowerCase());
                            }
                        } catch (ClassCastException cce) {
                            return 0;
                        }
                    }

                });
            }

            if (searchType == 1) {
                // Ascending by length, then reversed: lengths 10, 300 and 50 sort to 10, 50, 300
                // and become 300, 50, 10.
                Collections.sort(res, new Comparator<File>() {

                    public int compare(File filea, File fileb) {

                        long a = filea.length();
                        long b = fileb.length();
                        return (Long.valueOf(a).compareTo(b));
                    }

                });
                // Reversing also flips the order of files of equal length.
                Collections.reverse(res);

            }
        } catch (NullPointerException e) {
            android.util.Log.d(TAG, "SECOND NULL POINTER EXCEPTION!!!!!!!!");
        }
        return res;
    }

    /**
     * Opens the system chooser for a plain-text send with the given subject and body.
     */
    public void share(String title, String content) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(share, "Share"));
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
     * super.onBackPressed already finishes an Activity by default; the extra finish call changes
     * nothing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * No active network gives false; a network that is still connecting counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            // The home button closes this screen.
            case android.R.id.home:
                finish();
                return true;

            case R.id.Privacy_Policy:
                Intent in = new Intent(this, Privacy_Policy_activity.class);
                // CLEAR_TOP reuses an existing policy screen in the task and finishes any
                // activities above it.
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                return true;

            case R.id.share_app:
                // Both the share and rate actions need a connection and only show a toast when
                // offline.
                if (isOnline()) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    // The package name is appended so the shared text points to this app's store
                    // listing.
                    share.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a great Duplicate Photo Remover application. Check it out:" + "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(share, "Share with Friends"));
                } else
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                return true;

            case R.id.rate_us:
                if (isOnline()) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // NEW_TASK starts the viewer in its own task.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } else
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                return true;


            // Unhandled items go to the default handling.
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
