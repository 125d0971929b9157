/*
 * Downloads one image from the server in the background and saves it to shared storage while a
 * progress dialog is shown. onPreExecute builds the dialog on the UI thread and hands its progress
 * bar and text view to the activity. doInBackground streams the response body and posts
 * DownloadNotifier runnables carrying status codes. onPostExecute then requests a media scan and
 * posts a follow-up action. API 29 and later write through a pending MediaStore entry, while older
 * versions write a plain file under external storage, and the byte counters are written on the
 * worker thread but read on the UI thread.
 */
package app.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.leave.ActionRunnable;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public final class ImageDownloadTask extends AsyncTask<String, Integer, File> {

    /**
     * The activity whose dialog widgets, content resolver and overlay this task drives for its
     * whole run.
     */
    public final DownloadActivity activity;
    /**
     * Serves as the MediaStore display name, the file name inside the app directory, and the
     * dialog title.
     */
    public final String fileName;
    /**
     * Running count of bytes written so far. It is reset in onPreExecute and grows by each chunk
     * read.
     */
    public int downloadedBytes = 0;
    /**
     * Content length reported by the server, which is -1 when the response carries no length. It
     * stays 0 until the body is opened.
     */
    public int totalBytes = 0;

    public ImageDownloadTask(DownloadActivity activity, String fileName) {
        super();
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public final File doInBackground(String... param) {
        File targetFile = null;
        File rootDir, appDir;
        InputStream inputStream;
        FileOutputStream fileOutputStream;

        // A destroyed activity can no longer show the dialog or toasts, so the task cancels itself
        // before touching the network.
        if (activity.isDestroyed()) {
            cancel(true);
            return null;
        }
        if (isCancelled()) {
            return null;
        }
        // On API 29 and later, the image is published through MediaStore rather than written to a
        // path under external storage.
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            // IS_PENDING 1 hides the new entry from other apps until the copy finishes and the
            // flag is cleared below.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            ContentResolver contentResolver = activity.getContentResolver();
            // insert returns the content Uri that the bytes are written to. The same Uri is used
            // to delete the entry on failure or to publish it on success.
            Uri uri = contentResolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

            URL url = null;
            try {
                url = new URL(NhWithApp.serverUrl(param[0]));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                url = null;
            }
            if (url != null) {
                HttpURLConnection httpURLConnection = null;
                try {
                    httpURLConnection = (HttpURLConnection)url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                    httpURLConnection = null;
                }
                // If no connection object could be opened, the task posts code 8, which shows the
                // timeout message.
                if (httpURLConnection == null) {
                    activity.runOnUiThread(new DownloadNotifier(this, 8));
                }
                else {
                    try {
                        httpURLConnection.connect();
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        httpURLConnection = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        httpURLConnection = null;
                    }
                    // A timeout and any other I/O error from connect are treated alike and
                    // reported as code 9.
                    if (httpURLConnection == null) {
                        activity.runOnUiThread(new DownloadNotifier(this, 9));
                    }
                    else {
                        // On API 23 and later the task pauses 800 ms before reading the body. An
                        // interrupt is only logged, and the download continues.
                        if (Build.VERSION.SDK_INT >= 23) {
                            try {
                                Thread.sleep(800);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        inputStream = null;
                        try {
                            inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                        } catch (IOException e) {
                            e.printStackTrace();
                            inputStream = null;
                        }
                        // With no response stream, the connection is released and code 10 is
                        // posted, which DownloadNotifier handles in its default branch.
                        if (inputStream == null) {
                            httpURLConnection.disconnect();
                            activity.runOnUiThread(new DownloadNotifier(this, 10));
                        }
                        else {
                            ParcelFileDescriptor parcelFileDescriptor = null;
                            FileOutputStream mediaOutputStream = null;
                            // Set to false on any FileNotFoundException or IOException while
                            // opening or writing. It decides below whether the entry is deleted or
                            // published.
                            boolean checker = true;

                            // On this branch the returned File holds only the display name, and
                            // the bytes live behind uri rather than at this path.
                            targetFile = new File(fileName);
                            try {
                                parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "w");
                                mediaOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                                // getContentLength yields -1 when the server sends no length, so
                                // the total shown in the dialog depends on that header being
                                // present.
                                totalBytes = httpURLConnection.getContentLength();
                                // This method runs off the UI thread, so the total is handed over
                                // through a runnable posted to the progress bar's queue.
                                activity.progressBar.postDelayed(new androidx.emoji2.text.DeferredTapTask(activity, totalBytes, 3), 0L);
                                // Copies the body in 1 KB chunks and posts one progress notifier
                                // per chunk. For example, a 2,097,152-byte body posts 2,048
                                // notifiers.
                                byte[] data = new byte[1024]; 
                                int count;
                                while ((count = inputStream.read(data)) != -1) {
                                    mediaOutputStream.write(data, 0, count);
                                    downloadedBytes += count;
                                    activity.runOnUiThread(new DownloadNotifier(this, 0));
                                }
                                parcelFileDescriptor.close();
                                // Re-applies the same values, still with IS_PENDING 1, so the
                                // entry stays hidden at this point.
                                contentResolver.update(uri, values, null, null);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                checker = false;
                            } catch (IOException e) {
                                e.printStackTrace();
                                checker = false;
                            }
                            // The input is closed whether or not the copy succeeded. Each close
                            // and flush sits in its own try, so one failure does not skip the
                            // others.
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (mediaOutputStream != null) {
                                try {
                                    mediaOutputStream.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    mediaOutputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            httpURLConnection.disconnect();
                            // On failure the task posts code 1, removes the partial MediaStore
                            // entry and returns null.
                            if (!checker) {
                                activity.runOnUiThread(new DownloadNotifier(this, 1));
                                contentResolver.delete(uri, null, null);
                                targetFile = null;
                            } else {
                                // Release the pending state of the media entry
                                values.clear();
                                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                                contentResolver.update(uri, values, null, null);
                            }
                        }
                    }
                }
            }
        }
        else {
            // Before API 29, a real file is written into directories under the external storage
            // root, named by string resources.
            rootDir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.nh_with_app_root));
            if (!rootDir.exists()) {
                // mkdir creates only one level and its result is not checked. If the directory is
                // still unusable, opening the output fails below with code 5.
                rootDir.mkdir();
            }
            appDir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.nh_with_app_dir));
            if (!appDir.exists()) {
                appDir.mkdir();
            }
            if (!appDir.isDirectory()) {
                appDir.mkdir();
            }
            URL url = null;
            try {
                url = new URL(NhWithApp.serverUrl(param[0]));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                url = null;
            }
            if (url != null) {
                HttpURLConnection httpURLConnection = null;
                try {
                    httpURLConnection = (HttpURLConnection)url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                    httpURLConnection = null;
                }
                // Codes 2, 3 and 4 match codes 8, 9 and 10 of the MediaStore branch, and all of
                // them show the timeout message.
                if (httpURLConnection == null) {
                    activity.runOnUiThread(new DownloadNotifier(this, 2));
                }
                else {
                    try {
                        httpURLConnection.connect();
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        httpURLConnection = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        httpURLConnection = null;
                    }
                    if (httpURLConnection == null) {
                        activity.runOnUiThread(new DownloadNotifier(this, 3));
                    }
                    else {
                        if (Build.VERSION.SDK_INT >= 23) {
                            try {
                                Thread.sleep(800);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        inputStream = null;
                        try {
                            inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                        } catch (IOException e) {
                            e.printStackTrace();
                            inputStream = null;
                        }
                        if (inputStream == null) {
                            httpURLConnection.disconnect();
                            activity.runOnUiThread(new DownloadNotifier(this, 4));
                        }
                        else {
                            fileOutputStream = null;
                            // The target takes the same name as the dialog title, so opening a
                            // FileOutputStream overwrites any existing file of that name.
                            targetFile = new File(appDir, fileName);
                            try {
                                fileOutputStream = new FileOutputStream(targetFile);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                fileOutputStream = null;
                            }
                            // If the output could not be created, the task releases the connection
                            // and input, deletes the file and reports code 5 (file creation
                            // failure).
                            if (fileOutputStream == null) {
                                httpURLConnection.disconnect();
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                targetFile.delete();
                                targetFile = null;
                                activity.runOnUiThread(new DownloadNotifier(this, 5));
                            }
                            else {
                                boolean checker = true;

                                try {
                                    totalBytes = httpURLConnection.getContentLength();
                                    activity.progressBar.postDelayed(new androidx.emoji2.text.DeferredTapTask(activity, totalBytes, 3), 0L);
                                    byte[] data = new byte[1024];
                                    int count;
                                    // Same 1 KB copy loop as the MediaStore branch, reporting
                                    // progress with code 6.
                                    while ((count = inputStream.read(data)) != -1) {
                                        fileOutputStream.write(data, 0, count);
                                        downloadedBytes += count;
                                        activity.runOnUiThread(new DownloadNotifier(this, 6));
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    checker = false;
                                }
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    fileOutputStream.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    fileOutputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                httpURLConnection.disconnect();
                                // On a write failure the task posts code 7 and deletes the partial
                                // file, so no truncated image stays in the directory.
                                if (!checker) {
                                    activity.runOnUiThread(new DownloadNotifier(this, 7));
                                    if (targetFile.exists()) {
                                        targetFile.delete();
                                    }
                                    targetFile = null;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Non-null only after a complete copy, and onPostExecute uses it to request a media scan.
        return targetFile;
    }

    @Override
    public final void onProgressUpdate(Integer... result) {
        super.onProgressUpdate(result);
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        downloadedBytes = 0;
        totalBytes = 0;
        activity.downloadDialog = new Dialog(activity);
        activity.downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.downloadDialog.setContentView(R.layout.dialog_file_download);
        activity.downloadDialog.setTitle(activity.getString(R.string.file_download_title));
        TextView text = (TextView)activity.downloadDialog.findViewById(R.id.tv_title);
        text.setText(fileName);
        activity.progressText = (TextView)activity.downloadDialog.findViewById(R.id.tv_current_progress);
        activity.progressText.setText(activity.getString(R.string.file_download_start));
        activity.progressBar = (ProgressBar)activity.downloadDialog.findViewById(R.id.progress_bar);
        activity.downloadDialog.show();
        // The bar is reset to zero only after the dialog is shown, so it starts empty.
        activity.progressBar.setProgress(0);
    }

    @Override
    public final void onPostExecute(File result) {
        super.onPostExecute(result);
        if (!isCancelled()) {
            // AsyncTask.cancel flags the task as cancelled, so later isCancelled checks on this
            // finished task return true.
            cancel(true);
            if (result != null) {
                // Asks the media scanner to index the saved file. On the MediaStore branch the
                // path holds only the display name.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(result)));
            }
            // Posts action 13 for the activity after 200 ms, even when the download failed and
            // result is null.
            activity.overlay.postDelayed(new ActionRunnable(activity, 13), 200L);
        }
    }
}
