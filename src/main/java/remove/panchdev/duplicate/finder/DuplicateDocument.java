/*
 * Scans external storage for files with document extensions, groups them by the MD5 hash of their
 * contents and lets the user delete duplicates. onCreate sets up the views and banner ad, then
 * starts ScanAsynk, which hashes each file on a background thread and fills list_d with pairs of
 * rows: one for each repeated file and one for the first file seen with that hash. The result
 * appears in a two-column grid when the scan ends. Deleting goes through a confirmation dialog and
 * an interstitial ad. DeleteAsynk then removes each file whose row is marked "yes" and starts a
 * fresh scan, which clears and refills the three shared lists.
 */
package remove.panchdev.duplicate.finder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

import remove.panchdev.duplicate.finder.adapter.DocumentAdapter;
import remove.panchdev.duplicate.finder.services.ScaningDialogNew;

public class DuplicateDocument extends AppCompatActivity {
    /**
     * Replaced by a new instance on each delete confirmation; the listener attached there reads
     * this field, so it always refers to the latest instance.
     */
    InterstitialAd interstitialAd;
    Button btn_delete;
    Typeface typeface;
    AppCompatTextView toolbar_text;
    private RecyclerView grid_view;
    DocumentAdapter documentAdapter;
    private ScaningDialogNew scaningDialog;
    private TextView txt_no;
    private DisplayMetrics metrics;
    /**
     * MD5 hex strings seen so far in the current scan, used for the membership test that decides
     * whether a file repeats an earlier one.
     */
    private List<String> list = new ArrayList<>();
    /**
     * One map per distinct hash, with keys "check_sum" and "path", recording the first file found
     * with that content.
     */
    private List<HashMap<String, String>> list_Universal = new ArrayList<HashMap<String, String>>();
    AdView mAdView;
    /**
     * Rows handed to the grid adapter, each with keys "path" and "check"; a repeated file gets
     * "no" and the first file with the same hash gets "yes", which is the value DeleteAsynk acts
     * on.
     */
    List<HashMap<String, String>> list_d=new ArrayList<HashMap<String, String>>();
    /**
     * Screen width in pixels, read once in onCreate; the scan result adapter is given half of it
     * per column.
     */
    int width = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists from API 21 and only takes effect when the window draws system
        // bar backgrounds and the status bar is not translucent, hence the version check and both
        // flag changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.color2));
        }
        setContentView(R.layout.duplicate_activity_document);
        MobileAds.initialize(this, getString(R.string.admob_banner));
        // Look up the AdView as a resource and load a request.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        typeface = Typeface.createFromAsset(getAssets(), "CaviarDreams_Bold.ttf");
        toolbar_text = (AppCompatTextView) findViewById(R.id.toolbar_text);
        toolbar_text.setTypeface(typeface);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setTypeface(typeface);
        scaningDialog = new ScaningDialogNew(this);
        txt_no = (TextView) findViewById(R.id.txt_no);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        // Two columns, which is why onPostExecute passes width / 2 to the adapter.
        GridLayoutManager lLayout = new GridLayoutManager(this, 2);
        grid_view = (RecyclerView) findViewById(R.id.grid_view);
        grid_view.setHasFixedSize(true);
        grid_view.setLayoutManager(lLayout);
        // This adapter is never set on grid_view here; the grid gets its adapter only when a scan
        // finishes, so it is empty while the scan dialog shows.
        documentAdapter = new DocumentAdapter(this, list_d, width);
        btn_delete.setOnClickListener(new DeleteButtonListener());
       // A scan starts on every onCreate of this activity.
       new ScanAsynk().execute();

    }

    /**
     * Runs the duplicate scan off the main thread: the progress dialog is shown before it and
     * dismissed after it, and the grid is then rebuilt from list_d.
     */
    class ScanAsynk extends AsyncTask<Void, Void, Void> {
        private ScanAsynk() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            scaningDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // All three lists are cleared first so that a rescan after deletion starts from
            // nothing rather than adding to earlier results.
            list_d.clear();
            list_Universal.clear();
            list.clear();
            // Returns null when the storage root is not a directory; there is nothing to scan then.
            List<File> fileList = getAllDocumentsFromDirectory(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());
            // Example with files A, B and C of equal content, in that order: A goes into list and
            // list_Universal; B adds {B, no} and {A, yes} to list_d; C adds {C, no} and {A, yes}
            // again, so a first-seen file appears once for every later copy.
            for (int i = 0; fileList != null && i < fileList.size(); i++) {
                try {
                    String check_sum = getMD5Checksum(fileList.get(i).getAbsolutePath());
                    if (list.contains(check_sum)) {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("path", fileList.get(i).getAbsolutePath());
                        hashMap.put("check", "no");
                        list_d.add(hashMap);

                        // Looks up the first-seen path for this hash; a match always exists
                        // because a hash enters list and list_Universal in the same branch, and
                        // break keeps only the first match.
                        for (int p = 0; p < list_Universal.size(); p++) {
                            if (list_Universal.get(p).get("check_sum").equals(check_sum)) {
                                HashMap<String, String> hashMap1 = new HashMap<>();
                                hashMap1.put("path", list_Universal.get(p).get("path"));
                                hashMap1.put("check", "yes");
                                list_d.add(hashMap1);
                                break;
                            }
                        }
                    } else {
                        list.add(check_sum);
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("check_sum", check_sum);
                        hashMap.put("path", fileList.get(i).getAbsolutePath());
                        list_Universal.add(hashMap);
                    }


                } catch (Exception e) {
                    // A file that cannot be opened or read is logged and skipped, so it is neither
                    // listed nor remembered as first-seen.
                    e.printStackTrace();
                    Log.e("exception is", String.valueOf(e.getMessage()));
                }
            }

            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            scaningDialog.dismiss();

            // A fresh adapter per scan, given half the screen width for each column of the
            // two-column grid.
            grid_view.setAdapter(new DocumentAdapter(DuplicateDocument.this, list_d, width / 2));
            // An empty list_d means no two scanned files shared a hash, or no files were found.
            if (list_d.size() == 0) {
                txt_no.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Repeats onPostExecute's dismissal and grid update when the ad it listens to is closed.
         */
        class ScanResultAdListener extends AdListener {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                scaningDialog.dismiss();

                grid_view.setAdapter(new DocumentAdapter(DuplicateDocument.this, list_d, width / 2));
                if (list_d.size() == 0) {
                    txt_no.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Turns the raw digest into lowercase hex, two digits per byte, so an MD5 digest of 16 bytes
     * yields 32 characters; exceptions from createChecksum pass on to the caller.
     */
    public static String getMD5Checksum(String filename) throws Exception {
        byte[] b = createChecksum(filename);
        String result = "";

        for (byte b1 : b) {
            // Adding 0x100 forces a three-digit hex value whose leading 1 is then dropped, which
            // keeps zero padding: byte 0x0A gives 10 + 256 = 266, "10a", then "0a"; byte -1 gives
            // 255 + 256 = 511, "1ff", then "ff".
            result += Integer.toString((b1 & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    /**
     * Recursive search by extension.
     */
    private static List<File> getAllDocumentsFromDirectory(String directoryPath) {
        // Commons IO matches these as name suffixes with a dot added, so for example .docx and
        // .htm files are not included; the true argument makes the search cover all
        // subdirectories.
        String[] allowedExtensions = {"txt", "pdf", "doc", "html", "xls", "rtf"};
        List<File> fileList = null;
        File file = new File(directoryPath);
        if (file.isDirectory()) {
            // The collection is cast to a raw List so the scan loop can index it.
            fileList = (List) FileUtils.listFiles(file, allowedExtensions, true);
        }
        return fileList;
    }

    /**
     * Feeds the file through MD5 in 1024-byte chunks, so the buffer size stays the same whatever
     * the file size; if the file cannot be opened, the constructor throws before the try block and
     * there is no stream to close.
     */
    public static byte[] createChecksum(String filename) throws Exception {
        InputStream fis = new FileInputStream(filename);
        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");

        int numRead;

        try {
            do {
                // read returns -1 at end of file, which ends the loop; a read of zero bytes is
                // skipped by the check below.
                numRead = fis.read(buffer);
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }

            } while (numRead != -1);
        } finally {
            // Closes the stream even when read throws, before the exception reaches
            // getMD5Checksum.
            fis.close();
        }
        return complete.digest();
    }


    /**
     * Asks for confirmation before any deletion; "yes" goes through ConfirmClickListener, and "No"
     * only closes the dialog.
     */
    class DeleteButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    DuplicateDocument.this);
            // set message
            alertDialogBuilder.setMessage("Are you sure,You want to delete Document?");
            alertDialogBuilder.setPositiveButton("yes",
                    new ConfirmClickListener());
            alertDialogBuilder.setNegativeButton("No",
                    new CancelClickListener());
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        class ConfirmClickListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A transparent overlay dialog stays up while the interstitial loads and is
                // dismissed on either outcome.
                final Dialog addialog = new Dialog(DuplicateDocument.this, R.style.ADSCustomDialog);
                addialog.setContentView(R.layout.adload_dialog);
                addialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                addialog.show();
                interstitialAd = new InterstitialAd(DuplicateDocument.this);
                interstitialAd.setAdUnitId(Constant.admob_interstitial);
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
                // Deletion starts only after the ad fails to load or is closed, so a shown ad
                // holds it back until the user dismisses the ad.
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

        }

        class CancelClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }

        }
    }


    /**
     * Deletes the files of rows marked "yes" on a background thread, then rescans so the grid
     * reflects what is left on disk.
     */
    private class DeleteAsynk extends AsyncTask<Void, Void, Void> {


        /**
         * Replaces the documentAdapter field with a full-width adapter over list_d; the grid keeps
         * the adapter set by the last scan.
         */
        private DeleteAsynk() {
            documentAdapter = new DocumentAdapter(DuplicateDocument.this, list_d, width);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            int i = 0;
            while (i < list_d.size()) {
                try {
                    // Only "yes" triggers deletion; after a scan these rows are the first-seen
                    // files of each group, and a path listed several times is deleted once and
                    // then skipped by the exists check.
                    if (list_d.get(i).get("check").equals("yes")) {
                        File file = new File(list_d.get(i).get("path"));
                        if (file.exists()) {
                            // A file that delete cannot remove stays on disk and is found again by
                            // the rescan.
                            file.delete();
                        }
                    }
                    i++;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("exception", String.valueOf(e.getMessage()));
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The rescan clears and rebuilds list_d from the files that remain and installs a new
            // grid adapter.
            new ScanAsynk().execute();

        }
    }


    /**
     * Starts deletion directly, without the confirmation dialog or the ad.
     */
    class ExecuteDeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            new DeleteAsynk().execute();

        }
    }

    class FinishClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }

    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which counts as offline;
     * a connection still being set up counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Returns true for the items handled here and defers any other id to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
              finish();
                break;
            case R.id.share_app:

                // Share and rate both check the network first and show a toast instead when
                // offline; the privacy policy screen opens without a check.
                if (isOnline()) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a great Duplicate Photo Remover application. Check it out:http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(sendIntent, "Share with Friends"));

                } else {

                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rate_us:
                if (isOnline()) {
                    Intent rintent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                    rintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    rintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(rintent);

                } else {

                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.Privacy_Policy:
                Intent in= new Intent(this,Privacy_Policy_activity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);

                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
