/*
 * Runs the import on AsyncTask's background thread and reports progress to the caller's
 * ProgressDialog on the main thread. It shares state through AppPrefs, reading the current list
 * name and writing the completion flag. It also shares the files dir, where the list file must
 * already be and where images land. The result is null on success and the exception's text
 * otherwise, which picks onPostExecute's branch.
 */
package com.brarito.pelegrini.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.brarito.pelegrini.R;
import com.brarito.pelegrini.data.AppPrefs;
import com.brarito.pelegrini.data.Product;
import com.brarito.pelegrini.repository.ProductRepository;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Imports the current list file (AppPrefs) into ProductRepository, removes the products held before
 * (the execute argument) that the new list lacks and fetches the missing product images into
 * getFilesDir. Only a full import marks the download complete; a failure is sent to the server log.
 */
class ProductImportTask extends AsyncTask<ArrayList<Product>, Integer, String> {
    private final Context context;
    private final ProgressDialog progressDialog;

    public ProductImportTask(Context context, ProgressDialog progressDialog) {
        this.context = context;
        this.progressDialog = progressDialog;
    }

    @SafeVarargs
    @Override
    protected final String doInBackground(ArrayList<Product>... held) {
        try (ProductRepository repository = new ProductRepository(context)) {
            // An empty current list name points at the files dir itself, so the read fails and the
            // import ends as an error.
            File file = new File(context.getFilesDir(), AppPrefs.getCurrentList(context));
            // The whole file is parsed at once; a truncated file throws before any product is
            // saved.
            JSONArray list = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            Set<String> codes = new HashSet<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                // getString throws when a field is missing; the products saved so far stay and
                // none are deleted.
                Product product = new Product(item.getString("code"), item.getString("name"), item.getString("image"));
                repository.save(product);
                codes.add(product.getCode());
                String image = ImageUtils.resolveImageName(product.getImage());
                // Images already in the files dir are not fetched again.
                if (!ImageUtils.isFileAvailable(context, image)) {
                    fetchImage(image);
                }
                // Percent of products done: with 3 products, 33, 66, then 100. An empty list skips
                // the loop, so there is no division by zero.
                publishProgress((i + 1) * 100 / list.length());
            }
            // Deletion waits until every new product is saved, so a failed import drops no old
            // product. held[0] is the list passed to execute; a missing or null one ends as the
            // caught error.
            for (Product product : held[0]) {
                if (!codes.contains(product.getCode())) {
                    repository.delete(product);
                }
            }
            return null;
        } catch (Exception e) {
            // toString gives the exception class and message, the text sent to the server log.
            return e.toString();
        }
    }

    private void fetchImage(String image) throws IOException {
        // The image name is appended to contents_dir, and the bytes are saved under the same name
        // in the files dir.
        try (InputStream input = new URL(context.getString(R.string.contents_dir) + image).openStream();
             FileOutputStream output = context.openFileOutput(image, Context.MODE_PRIVATE)) {
            byte[] data = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Switches the dialog from a spinner to a bar out of 100 on the first update.
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            AppPrefs.setDownloadComplete(context, true);
        } else {
            LogSender.sendLog(context, "ERROR-IMPORT", result);
        }
        // Dismissed on success and failure alike.
        progressDialog.dismiss();
    }
}
