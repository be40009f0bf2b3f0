/*
 * Shows the files found by the similar-file searches in a multi-choice list, opens any of them in
 * a preview, and deletes the checked ones before pruning the list back to groups that still have
 * duplicates. onCreate merges the static search results of SimilarSearchActivity and
 * AdvanceSimilarSearchActivity into result, which backs ListOfFilesAdapter, and starts DrawResult
 * to build either a header row or a no-results view. The delete button removes the files at the
 * positions keyed in the static sbDelArray, then reruns DrawResult with isDraw false, so its
 * onPostExecute calls refreshResult and sortResult on the UI thread and notifies the adapter.
 * SimilarSearchActivity.searchType decides whether files are grouped by name key (2) or by size
 * (1). The toolbar menu adds privacy policy, rating and sharing actions.
 */
package remove.panchdev.duplicate.finder.similar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

import remove.panchdev.duplicate.finder.ImagePreviewActivity;
import remove.panchdev.duplicate.finder.Privacy_Policy_activity;
import remove.panchdev.duplicate.finder.R;

public class ResultsActivity extends AppCompatActivity {
    public static Uri fileUri = null;
    /**
     * Keys are positions in result whose files the delete button removes; the Boolean values are
     * not read in this class. It is static and replaced by an empty map on each onCreate.
     */
    public static HashMap<Integer, Boolean> sbDelArray;
    private static final String TAG = "Result";
    /**
     * Static and set to true once any file is actually deleted; nothing in this class resets it.
     */
    static boolean isDelete = false;
    /**
     * Static switch for DrawResult: true means build and attach the header or empty view, false
     * means refresh and re-sort result. The delete button sets it to false and nothing in this
     * class sets it back to true.
     */
    static boolean isDraw = true;
    static ProgressDialog progress_dialog;
    LinearLayout linScan;
    Toolbar toolbar;
    AppCompatTextView toolbar_text;
    TextView txtScan;
    Typeface typeface;
    int ad_code;
    File cache_dir;
    ListOfFilesAdapter lAdapter;
    Integer numberOfResult;
    SharedPreferences settings;
    File suspend_f;
    LinearLayout table = null;
    /**
     * Name of the file in the app cache directory that writeList and readList use for the
     * serialized list.
     */
    private String SUSPEND_FILE = "list.dat";
    private TextView text1;
    /**
     * The adapter holds this same list, so it is only changed in place (remove, clear, addAll) and
     * the adapter is then notified.
     */
    private ArrayList<File> result = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so the status bar is coloured only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.color2));
        }
        setContentView(R.layout.similar_activity_result);
        typeface = Typeface.createFromAsset(getAssets(), "CaviarDreams_Bold.ttf");
        toolbar_text = (AppCompatTextView) findViewById(R.id.toolbar_text);
        toolbar_text.setTypeface(typeface);
        txtScan = (TextView) findViewById(R.id.txtScan);
        txtScan.setTypeface(typeface);
        //Set a toolbar which will replace the action bar.
        toolbar = (Toolbar) findViewById(R.id.toolbarImage);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A fresh, empty selection on every create, so positions from an earlier instance are not
        // reused.
        sbDelArray = new HashMap<Integer, Boolean>();
        cache_dir = getCacheDir();

        // If both searches left results, they are concatenated, the basic search first and the
        // advanced one after.
        if (SimilarSearchActivity.searchResult != null)
            result.addAll(SimilarSearchActivity.searchResult);
        if (AdvanceSimilarSearchActivity.searchResult != null)
            result.addAll(AdvanceSimilarSearchActivity.searchResult);

        suspend_f = new File(cache_dir.getAbsoluteFile() + File.separator + SUSPEND_FILE);

        // The task's constructor shows the progress dialog at once. Its onPostExecute runs on the
        // main thread after onCreate returns, so lAdapter is already set when it calls
        // notifyDataSetChanged.
        new DrawResult().execute();

        final ListView resList = (ListView) findViewById(R.id.lwResult);
        // Multiple choice lets several rows be checked at once for deletion.
        resList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lAdapter = new ListOfFilesAdapter(this, R.layout.similar_table_row, result);
        resList.setAdapter(lAdapter);
        resList.setDivider(null);
        resList.setDividerHeight(0);
        resList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap opens the file at that position in ImagePreviewActivity, passing its path
                // as the "path" extra.
                String path = lAdapter.getItem(position).getPath();
                Intent intent = new Intent(ResultsActivity.this, ImagePreviewActivity.class);
                intent.putExtra("path", path);
                startActivity(intent);
            }
        });

        Button delButton = (Button) findViewById(R.id.delete_button);
        delButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                isDraw = false;
                // k counts only the files whose delete() returned true, and the toast below
                // depends on it.
                int k = 0;
                Set<Integer> set = sbDelArray.keySet();
                // The files are deleted before DrawResult refreshes result, so each key still
                // points at the file the user saw at that position.
                for (Integer i : set) {
                    Log.i(TAG, result.get(i).getAbsolutePath());
                    if (result.get(i).delete()) {
                        k++;
                        isDelete = true;
                    }

                }
                // isDraw is false at this point, so this task only refreshes and re-sorts result
                // when it ends; the layout built for the first draw stays as it is.
                new DrawResult().execute();

                if (k != 0)
                    Toast.makeText(getApplicationContext(), getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();

                // Cleared because refreshResult drops and reorders entries, after which the old
                // positions would point at other files.
                sbDelArray.clear();
            }
        });

        linScan =(LinearLayout)findViewById(R.id.linScan);
        linScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResultsActivity.this, AdvanceSimilarSearchActivity.class);
                // The scan screen is opened with CLEAR_TOP and CLEAR_TASK flags added to the
                // intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }


    /**
     * First drops entries whose file no longer exists, then keeps only files that still share a
     * key with another file. Example for searchType 2 with a1, b1, a2 whose keys are a, b, a: a1
     * and b1 go into afterDelName; a2 finds key a, so a1 is stored in tempName and a2 is added to
     * tempResult. Appending tempName's values gives [a2, a1], and b1 is dropped because it has no
     * partner. For any other searchType only the existence check runs.
     */
    private void refreshResult() {
        HashMap<String, File> afterDelName = new HashMap<String, File>();
        HashMap<Long, File> afterDelSize = new HashMap<Long, File>();
        HashMap<String, File> tempName = new HashMap<String, File>();
        HashMap<Long, File> tempSize = new HashMap<Long, File>();
        ArrayList<File> tempResult = new ArrayList<File>();
        int i;
        // After a removal the next element shifts into slot i, so i-- makes the loop check that
        // slot again.
        for (i = 0; i < result.size(); i++) {
            if (!result.get(i).exists()) {
                result.remove(i);
                i--;
            }
        }

        // Grouping uses FileSearcher.changeToNecessaryNameKey, so names that map to the same key
        // count as duplicates.
        if (SimilarSearchActivity.searchType == 2) {
            for (i = 0; i < result.size(); i++) {
                String name = FileSearcher.changeToNecessaryNameKey(result.get(i).getName());
                if (afterDelName.containsKey(name)) {
                    File f = afterDelName.get(name);
                    if (!tempName.containsKey(name))
                        tempName.put(name, f);
                    tempResult.add(result.get(i));
                } else
                    afterDelName.put(name, result.get(i));
            }
            // The first file of each group with a partner is added at the end. HashMap value order
            // is unspecified, so sortResult sets the final order.
            tempResult.addAll(new ArrayList<File>(tempName.values()));
            result.clear();
            result.addAll(tempResult);
        }

        // Same grouping as above, but keyed by file length in bytes, so any two files of equal
        // length count as duplicates.
        if (SimilarSearchActivity.searchType == 1) {
            for (i = 0; i < result.size(); i++) {
                Long size = result.get(i).length();
                if (afterDelSize.containsKey(size)) {
                    File f = afterDelSize.get(size);
                    if (!tempSize.containsKey(size))
                        tempSize.put(size, f);
                    tempResult.add(result.get(i));
                } else
                    afterDelSize.put(size, result.get(i));
            }
            tempResult.addAll(new ArrayList<File>(tempSize.values()));
            result.clear();
            result.addAll(tempResult);
        }
    }

    /**
     * Orders result to match the grouping: by name key for searchType 2, by length for searchType
     * 1, so members of one group end up next to each other.
     */
    private void sortResult() {
        try {
            if (SimilarSearchActivity.searchType == 2)
                Collections.sort(result, new Comparator<Object>() {
                    private boolean caseSensitive = false;

                    public int compare(Object o1, Object o2) {
                        int i = 0;
                        try {
                            File f1 = (File) o1;
                            File f2 = (File) o2;
                            // Directories sort before non-directories whatever their names.
                            if (f1.isDirectory() && !f2.isDirectory())
                                i = -1;
                            else if (!f1.isDirectory() && f2.isDirectory())
                                i = 1;
                            else {
                                // caseSensitive is never set to true, so the lower-cased name keys
                                // decide the order. For example, keys "IMG" and "img" compare
                                // equal.
                                if (caseSensitive)
                                    i = f1.getName().compareTo(f2.getName());
                                else
                                    i = FileSearcher.changeToNecessaryNameKey(f1.getName()).toLowerCase()
                                            .compareTo(FileSearcher.changeToNecessaryNameKey(f2.getName()).toLowerCase());
                            }
                        } catch (ClassCastException e) {

                        }
                        // If a cast failed, i is still 0 and the pair counts as equal.
                        return i;
                    }
                });
            // Ascending by size, so files of equal length, which are one group, sit together.
            if (SimilarSearchActivity.searchType == 1)
                Collections.sort(result, new Comparator<File>() {
                    public int compare(File o1, File o2) {
                        // The lengths are compared as longs, so files of 2 GiB or more sort
                        // by their real size.
                        return Long.valueOf(o1.length()).compareTo(Long.valueOf(o2.length()));
                    }
                });
        } catch (NullPointerException e) {
            // A NullPointerException raised while sorting is only logged, and result keeps
            // whatever order it has at that point.
            Log.d(TAG, "SECOND NULL POINTER EXCEPTION!!!!!!!!");
        }
    }

    /**
     * Writes the whole list to suspend_f with Java serialization. Exceptions while opening or
     * writing are swallowed, but exceptions from close() reach the caller as Throwable.
     */
    private void writeList(ArrayList<File> list, File suspend_f) throws Throwable {
        ObjectOutputStream oStream = null;
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(suspend_f);
            oStream = new ObjectOutputStream(fout);
            oStream.writeObject(list);
            list = null;
        } catch (Exception e) {

        } finally {
            if (oStream != null) {
                oStream.close();
            }
            if (fout != null) {
                fout.close();
            }
            // a non-null list means the write failed, so drop the partial file
            if (list != null) {
                suspend_f.delete();
            }

        }
    }

    /**
     * Returns the list stored in suspend_f, or null when the file is missing, unreadable or holds
     * something that cannot be read back, because every exception is caught.
     */
    private ArrayList<File> readList() throws Throwable {
        ArrayList<File> list = null;
        FileInputStream fin;
        try {
            fin = new FileInputStream(suspend_f);
            ObjectInputStream oStream = new ObjectInputStream(fin);
            list = (ArrayList<File>) oStream.readObject();
            oStream.close();
            fin.close();
        } catch (Exception e) {

        }
        return list;
    }

    @Override
    protected void onResume() {

        // Builds a new adapter over the same result list each time the activity returns to the
        // foreground, for example after the preview closes, and attaches the same click handling
        // as onCreate.
        final ListView resList = (ListView) findViewById(R.id.lwResult);
        resList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lAdapter = new ListOfFilesAdapter(this, R.layout.similar_table_row, result);
        resList.setAdapter(lAdapter);
        resList.setDivider(null);
        resList.setDividerHeight(0);
        resList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String path = lAdapter.getItem(position).getPath();
                Intent intent = new Intent(ResultsActivity.this, ImagePreviewActivity.class);
                intent.putExtra("path", path);
                startActivity(intent);
            }
        });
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

    @Override
    public void onBackPressed() {
        // finish() is called after the default back handling as well.
        super.onBackPressed();
        finish();
    }

    /**
     * True only when there is an active network that is connected or connecting; with no active
     * network, getActiveNetworkInfo gives null and this returns false.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Every menu case except default returns true, which marks the selection as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            case R.id.Privacy_Policy:
                Intent in = new Intent(this, Privacy_Policy_activity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                result = true;
                break;
            case R.id.rate_us:
                // When offline, only a toast is shown, but result is still set to true below, so
                // the item counts as handled either way.
                if (isOnline()) {
                    final String appPackageName = getApplicationContext().getPackageName();
                    // Opens the store page for this app's own package name in a new task.
                    Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
                    rate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    rate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(rate);
                    result = true;
                } else
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                result = true;
                break;
            case R.id.share_app:
                if (isOnline()) {
                    final String appPackage = getApplicationContext().getPackageName();
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The shared text holds a store link built from the package name, and
                    // createChooser lets the user pick the app to send it with.
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi! I'm using a great Duplicate Photo Remover application. Check it out:http://play.google.com/store/apps/details?id=" + appPackage);
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(sharingIntent, "Share with Friends"));
                    result = true;
                } else
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                result = true;
                break;
            default:
                // Unknown items go to the default handling, which decides the return value.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * A dialog button listener whose onClick does nothing.
     */
    class NoOpDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Long-pressing a row opens the same preview as a tap. Returning false tells the list the long
     * click was not consumed.
     */
    class PreviewLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {
            String path = lAdapter.getItem(position).getPath();
            Intent intent = new Intent(ResultsActivity.this, ImagePreviewActivity.class);
            intent.putExtra("path", path);
            startActivity(intent);
            return false;
        }
    }

    protected class DrawResult extends AsyncTask<Void, Void, LinearLayout> {
        /**
         * Created with the activity as context when the task object is built, so the task must be
         * constructed on the UI thread.
         */
        private ProgressDialog dialog = new ProgressDialog(ResultsActivity.this);


        /**
         * The dialog is shown here rather than in onPreExecute, so it appears as soon as the task
         * object exists and cannot be cancelled by the user.
         */
        public DrawResult() {
            dialog.setMessage(getString(R.string.please_wait_for_loading));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @SuppressLint("WrongConstant")
        @Override
        protected LinearLayout doInBackground(Void... params) {
            // Only the first run builds a view. A later run after a delete returns the table field
            // left over from before, and onPostExecute refreshes the list instead of adding it,
            // because isDraw is false by then.
            if (isDraw) {
                // A non-empty result gets a single header row of three cells, which the list
                // itself follows.
                if (result.size() != 0) {
                    table = new LinearLayout(ResultsActivity.this);
                    table.setOrientation(LinearLayout.VERTICAL);
                    table.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
//only one row for title of table
                    LinearLayout row = new LinearLayout(ResultsActivity.this);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    // Each cell is MATCH_PARENT wide with a weight, and the three weights 0.15,
                    // 0.1 and 0.45 share the row's width.
                    param.weight = 0.15f;
                    TextView stxt2 = new TextView(ResultsActivity.this);
                    stxt2.setLayoutParams(param);
                    row.addView(stxt2);

                    text1 = new TextView(ResultsActivity.this);
                    // Each cell gets LayoutParams of its own, so each keeps its own weight.
                    param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    param.weight = 0.1f;
                    text1.setLayoutParams(param);
                    row.addView(text1);

                    TextView stxt = new TextView(ResultsActivity.this);
                    param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    param.weight = 0.45f;
                    stxt.setLayoutParams(param);
                    row.addView(stxt);
                    table.addView(row);

                } else {
                    // With no results, the table holds one centred no_found message, with 60
                    // pixels of bottom padding.
                    table = new LinearLayout(ResultsActivity.this);
                    table.setWeightSum(1.0f);
                    table.setPadding(0, 0, 0, 60);
                    table.setOrientation(LinearLayout.VERTICAL);
                    LayoutParams tableParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    table.setLayoutParams(tableParams);

                    text1 = new TextView(ResultsActivity.this);
                    LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    text1.setText(R.string.no_found);
                    text1.setGravity(Gravity.CENTER);
                    text1.setLayoutParams(linear);
                    table.addView(text1);

                }

            }
            // On runs with isDraw false this is the table field from the first run (or null if
            // none was built), and onPostExecute does not attach it.
            return table;

        }

        @Override
        protected void onPostExecute(LinearLayout table) {
            super.onPostExecute(table);

            if (isDraw) {
                // The built view is added into the llNoFound container from the layout.
                LinearLayout layout = (LinearLayout) findViewById(R.id.llNoFound);
                layout.addView(table);
            } else {
                // result backs the list view, so it is changed here on the UI thread and not in
                // the background while the list reads it.
                refreshResult();
                sortResult();
            }
            // The basic search's result is cleared so a later onCreate does not copy it again;
            // AdvanceSimilarSearchActivity.searchResult is left as it is.
            SimilarSearchActivity.searchResult = null;
            lAdapter.notifyDataSetChanged();
            try {
                // The dialog is dismissed only if it is still showing, and a NullPointerException
                // here is only logged.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (NullPointerException e) {
                Log.i(TAG, "dialog  !!");
            }
        }

    }
}
