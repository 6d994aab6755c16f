/*
 * Downloads one catalog list file by name from the contents_dir URL into the app's private files
 * on a background thread, holding a partial wake lock and driving the progress dialog it is given.
 * onPreExecute takes the lock and shows the dialog. doInBackground streams the file and returns
 * null on success or an error text. The two callbacks forward to updateProgress and handleResult.
 * On success, handleResult records the file as the current list and passes the dialog to
 * ProductImportTask. On error it shows an alert whose retry button calls
 * CatalogUpdater.downloadCatalog again.
 */
package com.brarito.pelegrini.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.brarito.pelegrini.R;
import com.brarito.pelegrini.repository.ProductRepository;
import com.brarito.pelegrini.storage.ListStore;
import com.brarito.pelegrini.storage.ServerConfig;
import com.brarito.pelegrini.data.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

class ContentDownloadTask extends AsyncTask<String, Integer, String> {
    private final Context context;
    private final ProgressDialog progressDialog;
    /**
     * Acquired in onPreExecute and released at the start of handleResult.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Set on the worker thread in doInBackground and read on the main thread in handleResult.
     */
    private String fileName;

    public ContentDownloadTask(Context context, ProgressDialog progressDialog) {
        this.context = context;
        this.progressDialog = progressDialog;
    }

    @Override
    protected String doInBackground(String... param) {
        int count;
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        try {
            this.fileName = param[0];
            // The flag is cleared before any network work, so a failed or interrupted download
            // leaves it false, which makes checkForUpdates offer the update again.
            AppPrefs.setDownloadComplete(context, false);
            Log.i("STARTING-DOWNLOAD", context.getString(R.string.contents_dir) + this.fileName);
            // The name is appended directly to the contents_dir string, with no separator added
            // here.
            URL url = new URL(context.getString(R.string.contents_dir) + this.fileName);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // openFileOutput writes into getFilesDir, so this is the file the loop below fills. An
            // existing regular file of the length the server reports counts as already downloaded
            // and returns null, which handleResult treats as success; a partial one is downloaded
            // again.
            File file = new File (this.context.getFilesDir().getPath() + "/" + this.fileName);
            // getContentLength returns -1 when the server sends no length, so that case never
            // matches and the file is fetched again.
            if (file.exists () && !file.isDirectory() && file.length() == connection.getContentLength())
            {
                Log.i("FILE-EXISTS", "LIST FILE EXISTS, SKIP DOWNLOAD:  " + this.fileName);
                return null;
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            // MODE_PRIVATE truncates any earlier file with this name before writing.
            output = this.context.openFileOutput(this.fileName, Context.MODE_PRIVATE);

            byte data[] = new byte[4096];
            long total = 0;
            while ((count = input.read(data)) != -1) {
                // stop when the task has been cancelled
                if (isCancelled()) {
                    input.close();
                    // Returning here still runs the finally block, which closes the streams and
                    // disconnects.
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                    // This write runs for each chunk whatever fileLength is; only the progress
                    // call depends on the length.
                    output.write(data, 0, count);
                }

        } catch (Exception e) {
            // Any exception becomes its non-null toString, which handleResult treats as failure.
            return e.toString();
        } finally {
            // Output is closed before input, and any IOException while closing is ignored.
            try {
                if (output != null)
                    output.close();

                if (input != null)
                    input.close();

            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    /**
     * Runs on the main thread and is only reached when the length is known, so the dialog switches
     * to a determinate bar from 0 to 100.
     */
    protected void updateProgress(Integer ...progress) {
        super.onProgressUpdate(progress);
        // if we get here, length is known, now set indeterminate to false
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(progress[0]);
    }

    protected void handleResult(String result) {
        try {
            // The lock is released before either branch, so the success path and the error path
            // both let it go.
            wakeLock.release();
            if (result != null) {
                DialogHelper.showAlert(
                        context,
                        "ERRO DE INTERNET",
                        "Verifique sua conexão wi-fi ou dados móveis e tente novamente.",
                        "TENTAR NOVAMENTE",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                CatalogUpdater.downloadCatalog(context);
                            }
                        }
                );
                Log.e("RESULT", result);
                progressDialog.dismiss();
            } else{
                try {
                    Log.i("DOWNLOAD-LIST-END", "DOWNLOAD LIST OK");
                    // ListStore.update runs only when a previous list exists and differs from this
                    // one. A first download (stored name empty) or a repeat of the same list skips
                    // it.
                    if (!AppPrefs.getCurrentList(context).equals(this.fileName) && !AppPrefs.getCurrentList(context).isEmpty())  {
                        ListStore.update(context, this.fileName, ServerConfig.getInstance(context).getCurrent());
                    }
                    AppPrefs.setCurrentList(context, this.fileName);
                    ProductRepository repository = new ProductRepository(context);
                    // The dialog is not dismissed here; ProductImportTask receives it along with
                    // all the products in the repository.
                    new ProductImportTask(context, progressDialog).execute(new ArrayList[]{repository.getAll()});
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            // Any failure in this method, such as releasing the lock, is sent to the server log.
            LogSender.sendLog(context, "ERROR-EXCEPTION", e.getMessage());
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        assert pm != null;
        // A partial wake lock keeps the CPU running while the screen is off, so the download
        // continues; the tag is the class name.
        this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        this.wakeLock.acquire();
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }
}
