/*
 * Periodically scans external storage for jpg and png files and collects the distinct MD5 digests
 * of their contents, as hex strings, in the public list field. onCreate makes the Handler and
 * clears isRunning, and each start command posts the runnable, which launches a ScanAsynk task.
 * The task hashes files on a background thread and, when done, posts the runnable again, which
 * then schedules the next pass ten hours out. Each pass replaces the list, so it holds only the
 * latest pass's digests, and START_STICKY asks the system to recreate the service after it is
 * killed.
 */
package remove.panchdev.duplicate.finder.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class BackgroundScanServices extends Service {

    /**
     * Made in onCreate with no Looper argument, so it runs posted work on the thread that called
     * onCreate, which is the main thread for a service.
     */
    private Handler handler;
    /**
     * One shared instance is posted, removed and posted again, which lets removeCallbacks find a
     * pending call.
     */
    private Runnable startScanPhotos = new ScanLoopRunnable();
    public List<String> list;
    public Boolean isRunning;

    public BackgroundScanServices() {
    }



    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        isRunning = false;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command that arrives while a pass runs finds isRunning true, so that call
        // schedules the next pass rather than starting a second one.
        handler.post(startScanPhotos);
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class ScanLoopRunnable implements Runnable {

        @Override
        public void run() {
            // Both branches break, so the body runs once per call.
            while (true) {
                // Calls alternate between the two branches: a call with isRunning false starts a
                // scan, and the call that the scan posts when it ends, with isRunning true,
                // schedules another call ten hours later. isRunning is not reset by the scan.
                if (isRunning) {
                    isRunning = false;

                    // Schedule the next scan after ten hours, in place of one already scheduled

                    handler.removeCallbacks(startScanPhotos);
                    // 1000 * 60 * 60 * 10 = 36,000,000 ms, well inside int range.
                    handler.postDelayed(startScanPhotos, 1000 * 60 * 60 * 10);
                    break;
                } else {
                    isRunning = true;

                    new ScanAsynk().execute();
                    break;
                }
            }

        }
    }

    private class ScanAsynk extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            isRunning = true;
            list = new ArrayList<>();
            // Null when the storage root is not a directory, and the pass then ends with an empty
            // list.
            List<File> fileList = getAllImagesFromDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (fileList != null) {
                for (int i = 0; i < fileList.size(); i++) {
                    try {
                        String check_sum = getMD5Checksum(fileList.get(i).getAbsolutePath());
                        // contains is a linear search, so the cost of removing duplicates grows
                        // with the square of the number of distinct digests.
                        if (!list.contains(check_sum)) {
                            list.add(check_sum);
                        }
                    } catch (Exception e) {
                        // A file that cannot be read is logged and skipped, and the remaining
                        // files are still hashed.
                        e.printStackTrace();
                        Log.e("exception is", String.valueOf(e.getMessage()));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The runnable's next call schedules the pass ten hours from now.
            handler.post(startScanPhotos);
        }
    }

    /**
     * Lists files under rootPath, recursively, whose names end in .jpg or .png; the extensions are
     * matched with their case, so .JPG files are left out.
     */
    private static List<File> getAllImagesFromDirectory(String rootPath) {

        final String[] types = {"jpg", "png"};
        List<File> files;
        File root = new File(rootPath);
        if (root.isDirectory()) {
            files = (List<File>) FileUtils.listFiles(root, types, true);
        } else {
            return null;
        }
        return files;
    }

    /**
     * Turns each digest byte into two lowercase hex digits: adding 0x100 forces a leading 1 that
     * substring(1) drops, so 0x0A gives "10a" then "0a", and 0xFF gives "1ff" then "ff". An MD5
     * digest therefore yields 32 characters.
     */
    public static String getMD5Checksum(String filename) throws Exception {
        byte[] b = createChecksum(filename);
        String result = "";
        for (int i = 0; i < b.length; i++) {
            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    /**
     * Feeds the file to MD5 in 1 KB reads and returns the 16-byte digest; a missing file throws
     * from the FileInputStream constructor, before the try block.
     */
    public static byte[] createChecksum(String filename) throws Exception {
        InputStream fis = new FileInputStream(filename);
        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead;
        try {
            do {
                numRead = fis.read(buffer);
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
        } finally {
            // Closed when read() throws as well.
            fis.close();
        }
        return complete.digest();
    }


    private void sendNotification() {
    }


}
