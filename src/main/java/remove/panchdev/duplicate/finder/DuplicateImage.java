/*
 * Finds photos on external storage whose bytes share a checksum and deletes one copy of each pair
 * once the user confirms. onCreate sets up a two-column grid and starts ScanAsynk, which fills
 * list_d off the main thread and hands it to an ImageAdapter. The delete button asks for
 * confirmation and shows an interstitial, and DeleteAsynk runs only after the ad closes or fails
 * to load. DeleteAsynk removes every path marked "yes" and then starts a fresh ScanAsynk. So
 * list_d is shared by all three tasks and is rebuilt from scratch on each pass.
 */
package remove.panchdev.duplicate.finder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

import remove.panchdev.duplicate.finder.adapter.ImageAdapter;
import remove.panchdev.duplicate.finder.services.ScaningDialogNew;

/**
 * DuplicateDocument's counterpart for photos: scans external storage for jpg and png files with
 * identical MD5 content and lets the user delete the extra copies.
 */
public class DuplicateImage extends AppCompatActivity {
    /**
     * Kept in a field so the listener callbacks can show the ad they loaded; each confirmed delete
     * replaces it with a new instance.
     */
    InterstitialAd interstitialAd;
    private RecyclerView grid_view;
    private ScaningDialogNew scaningDialog;
    private TextView txt_no;
    /**
     * Each entry holds the keys "path" and "check". The adapter and DeleteAsynk both read this
     * list, and ScanAsynk clears and refills it on every pass.
     */
    List<HashMap<String, String>> list_d = new ArrayList<HashMap<String, String>>();
    /**
     * Screen width in pixels, set in onCreate; half of it goes to the adapter, one share for each
     * grid column.
     */
    int width = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duplicate_activity_document);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "CaviarDreams_Bold.ttf");
        AppCompatTextView toolbar_text = (AppCompatTextView) findViewById(R.id.toolbar_text);
        toolbar_text.setTypeface(typeface);
        toolbar_text.setText(R.string.duplicate_photos);
        Button btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setTypeface(typeface);
        btn_delete.setOnClickListener(new DeleteButtonListener());
        scaningDialog = new ScaningDialogNew(this);
        txt_no = (TextView) findViewById(R.id.txt_no);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, a display 1080 pixels wide gives each of the two columns 540.
        width = metrics.widthPixels;
        grid_view = (RecyclerView) findViewById(R.id.grid_view);
        grid_view.setHasFixedSize(true);
        grid_view.setLayoutManager(new GridLayoutManager(this, 2));
        // Each new instance of the screen scans from scratch; no earlier result is reused.
        new ScanAsynk().execute();
    }

    /**
     * Builds list_d in pairs, as DuplicateDocument does: the later copy marked "no", then the
     * first file seen with that checksum marked "yes".
     */
    class ScanAsynk extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            scaningDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Cleared before the storage check, so a pass that finds no storage leaves an empty
            // list and the screen shows txt_no instead of stale entries.
            list_d.clear();
            // Maps each checksum to the first path seen with it. That first copy is only recorded
            // here and reaches list_d only when a second copy turns up.
            HashMap<String, String> firstPathByChecksum = new HashMap<String, String>();
            String[] types = {"jpg", "png"};
            if (!Environment.getExternalStorageDirectory().isDirectory()) {
                return null;
            }
            // Recursive walk of the whole external storage, limited to files with the jpg or png
            // extension; no other type is ever hashed.
            for (File file : FileUtils.listFiles(Environment.getExternalStorageDirectory(), types, true)) {
                try {
                    String check_sum = DuplicateDocument.getMD5Checksum(file.getAbsolutePath());
                    String firstPath = firstPathByChecksum.get(check_sum);
                    if (firstPath == null) {
                        firstPathByChecksum.put(check_sum, file.getAbsolutePath());
                    } else {
                        addEntry(file.getAbsolutePath(), "no");
                        addEntry(firstPath, "yes");
                    }
                } catch (Exception e) {
                    // A file that fails to hash is logged and skipped, and the walk goes on with
                    // the rest.
                    Log.e("exception is", String.valueOf(e.getMessage()));
                }
            }
            return null;
        }

        private void addEntry(String path, String check) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("path", path);
            hashMap.put("check", check);
            list_d.add(hashMap);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            scaningDialog.dismiss();
            // A new adapter is built on each pass and given width / 2 for its cells.
            grid_view.setAdapter(new ImageAdapter(DuplicateImage.this, list_d, width / 2));
            // txt_no is visible only when the pass found no pair.
            txt_no.setVisibility(list_d.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Asks before deleting; the interstitial's load gates the deletion, and a failed load lets it
     * go ahead.
     */
    class DeleteButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(DuplicateImage.this)
                    .setMessage("Are you sure,You want to delete Photo?")
                    .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Covers the screen while the ad loads; both the failure callback and
                            // the close callback dismiss it.
                            final Dialog addialog = new Dialog(DuplicateImage.this, R.style.ADSCustomDialog);
                            addialog.setContentView(R.layout.adload_dialog);
                            addialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            addialog.show();
                            interstitialAd = new InterstitialAd(DuplicateImage.this);
                            interstitialAd.setAdUnitId(Constant.admob_interstitial);
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                            // Deletion is reached only through onAdFailedToLoad or onAdClosed.
                            // onAdLoaded shows the ad, and deletion waits until that ad is closed.
                            interstitialAd.setAdListener(new AdListener() {
                                public void onAdLoaded() {
                                    interstitialAd.show();
                                }

                                public void onAdFailedToLoad(int errorCode) {
                                    addialog.dismiss();
                                    new DeleteAsynk().execute();
                                }

                                public void onAdClosed() {
                                    addialog.dismiss();
                                    new DeleteAsynk().execute();
                                }
                            });
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only closes the dialog; nothing is deleted.
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    /**
     * Deletes every entry marked "yes", then scans again so the grid shows what remains on disk.
     */
    private class DeleteAsynk extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a background thread over the list from the last scan. In the three-copy
            // example, A is deleted on its first "yes" entry; its second entry finds no file, and
            // B and C stay.
            for (HashMap<String, String> entry : list_d) {
                if ("yes".equals(entry.get("check"))) {
                    // The boolean that delete returns is ignored, so a file that cannot be removed
                    // stays on disk and shows up again in the next scan.
                    new File(entry.get("path")).delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Rescans instead of editing list_d, so the grid shows what is really on disk; for
            // example, with a single pair deleted, the list comes back empty and txt_no appears.
            new ScanAsynk().execute();
        }
    }
}
