/*
 * Uploads a local video file to a server as a multipart/form-data POST on an AsyncTask worker
 * thread, and reports progress and the outcome to a post-writing screen. The caller fills the
 * public fields, then runs the task with the file path as the first parameter. onPreExecute resets
 * the byte counters. doInBackground opens the file and connection, writes the form fields, streams
 * the file in chunks and parses a JSON reply into the shared WriteItem. onPostExecute maps the
 * returned integer to a toast or the next dialog step, and each screen update goes through
 * postDelayed on the callback activity's handler.
 */
package app.video.upload;

import com.google.gson.Gson;
import android.net.Uri;
import android.os.AsyncTask;

import util.JsonMapperProvider;

import app.callbacks2.ActionRunnable;
import app.callbacks2.PostWriteCallback;
import app.callbacks2.PostWriteDialogRunnable;
import app.callbacks2.UploadProgressRunnable;

import com.google.gson.JsonParseException;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.WriteItem;
import com.brisabex.with.posts.PostWriteActivity;
import com.brisabex.with.upload.ResponseFile;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownServiceException;


import tasks.ActivityTask;

/**
 * The Integer result is a status code: 0 when the file cannot be opened, 1 when it opened but no
 * connection or request stream was made, -1 when writing the body or reading the response code
 * threw, otherwise the HTTP status the server returned.
 */
public final class VideoUploadTask extends AsyncTask<String, Integer, Integer> {
    //  set by the caller before execute()
    public PostWriteCallback callback;
    public WriteItem item;
    public String serverUrl;
    public String boardId;
    public String groupId;
    public Uri videoUri;
    public String userName;
    /**
     * Progress counters in bytes, reset to zero in onPreExecute; totalBytes comes from available()
     * on the opened file and uploadedBytes grows by each chunk written.
     */
    public int uploadedBytes;
    public int totalBytes;
    /**
     * connection, fileStream and outputStream are held in fields while doInBackground runs and are
     * closed and set back to null once each stage finishes or fails.
     */
    public HttpURLConnection connection;
    public BufferedInputStream fileStream;
    public DataOutputStream outputStream;

    /**
     * Writes one text part of the multipart body: a boundary line, a Content-Disposition naming
     * the field, a text/plain header, a blank line, the value and CRLF. A null value writes
     * nothing, so that field is left out of the form. outputStream must already be open; write
     * errors are only printed, so the upload carries on.
     */
    public final void writeFormField(String fieldName, String fieldValue) {
        if (fieldValue == null) {
            return;
        }
        try {
            final String lineEnd = "\r\n";
            final String twoHyphens = "--";
            final String boundary = "*****";
            // For field uid with value 7 this emits --***** and CRLF, the two header lines, an
            // empty line, then 7 and CRLF; the boundary must equal the one in the request
            // Content-Type header.
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineEnd);
            outputStream.writeBytes(lineEnd);
            // DataOutputStream.writeBytes writes only the low eight bits of each char of the
            // value.
            outputStream.writeBytes(fieldValue);
            outputStream.writeBytes(lineEnd);
            outputStream.flush();
        } catch (IOException ie) {
            ie.printStackTrace();
        }
    }

    @Override
    public final Integer doInBackground(String... params) {
        // Reading the field once keeps every callback check in this method on the same reference.
        final PostWriteCallback callback = this.callback;
        if (isCancelled()) {
            return null;
        }
        int responseCode = 0;   //  default error code
        // Only the first parameter is used, as the local file path; a null path or a missing file
        // leaves responseCode at 0.
        String path = params[0];
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                try {
                    fileStream = new BufferedInputStream(new FileInputStream(file));
                } catch (FileNotFoundException ex) {
                    fileStream = null;
                    ex.printStackTrace();
                }
                if (fileStream == null) {
                    responseCode = 0;
                } else {
                    // 1 marks that the file opened; it stays the result if the connection or its
                    // output stream cannot be created.
                    responseCode = 1;
                    String fileName = file.getName();   //  기존 파일명 그대로 사용함!

                    if (callback != null) {
                        // Posts step 10 with the file name to the activity's handler instead of
                        // touching the activity from this worker thread; the later notifications
                        // take the same route.
                        callback.activity.handler.postDelayed(new ActivityTask(callback, fileName, 10, false), 5L);
                    }

                    //  create connection
                    HttpURLConnection conn = null;
                    try {
                        // openConnection does not contact the server yet; network failures usually
                        // surface later, at getOutputStream.
                        URL url = new URL(NhWithApp.serverUrl(serverUrl));
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true); // Allow Inputs
                        conn.setDoOutput(true); // Allow Outputs
                        conn.setUseCaches(false); // Don't use a Cached Copy
                        try {
                            conn.setRequestMethod("POST");
                            conn.setRequestProperty("Connection", "Keep-Alive");
                            // This boundary must equal the markers written into the body, or the
                            // server cannot split the parts.
                            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
                            // Also sends the file name as a request header named files[], in
                            // addition to the filename inside the file part.
                            conn.setRequestProperty("files[]", fileName);
                        } catch (ProtocolException ex) {
                            ex.printStackTrace();
                            conn = null;
                        }
                    } catch (MalformedURLException ex) {
                        conn = null;
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        conn = null;
                        ex.printStackTrace();
                    }
                    connection = conn;

                    // Without a connection the opened file is closed and the method returns 1.
                    if (connection == null) {
                        if (fileStream != null) {
                            try {
                                fileStream.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            fileStream = null;
                        }
                    } else {
                        final String lineEnd = "\r\n";
                        final String twoHyphens = "--";
                        final String boundary = "*****";
                        final int maxBufferSize = 1024 * 1024;

                        int bytesRead;
                        int bufferSize;
                        byte[] buffer;

                        try {
                            // getOutputStream is where the connection is normally opened, so an
                            // unreachable server leads to the cleanup below and a result of 1.
                            outputStream = new DataOutputStream(connection.getOutputStream());
                        } catch (UnknownServiceException ex) {
                            ex.printStackTrace();
                        } catch (IOException ex) {
                            outputStream = null;
                            ex.printStackTrace();
                        }
                        if (outputStream == null) {
                            if (connection != null) {
                                connection.disconnect();
                                connection = null;
                            }
                            if (fileStream != null) {
                                try {
                                    fileStream.close();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                                fileStream = null;
                            }
                        } else {
                            try {
                                // The byte count reported here is used as the progress total; if
                                // it throws, totalBytes keeps zero from onPreExecute.
                                totalBytes = fileStream.available();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            bufferSize = maxBufferSize;
                            buffer = new byte[bufferSize];

                            if (callback != null) {
                                // Step 4 hands the total size to the screen before any bytes are
                                // sent.
                                callback.activity.handler.postDelayed(new ActionRunnable(callback, totalBytes, 4), 5L);
                            }

                            //  값들 전송!
                            writeFormField("uid", NhWithApp.userId);
                            writeFormField("bid", boardId);
                            writeFormField("gid", groupId);
                            // The user name and the stored profile settings pass through urlEncode
                            // before being written.
                            writeFormField("uname", NhWithApp.urlEncode(userName));
                            writeFormField("jobTitle", NhWithApp.urlEncode(NhWithApp.instance.getStringSetting("jobTitle")));
                            writeFormField("level1", NhWithApp.urlEncode(NhWithApp.instance.getStringSetting("level1")));
                            writeFormField("level2", NhWithApp.urlEncode(NhWithApp.instance.getStringSetting("level2")));
                            writeFormField("level3", NhWithApp.urlEncode(NhWithApp.instance.getStringSetting("level3")));
                            writeFormField("level4", NhWithApp.urlEncode(NhWithApp.instance.getStringSetting("level4")));
                            writeFormField("level5", NhWithApp.urlEncode(NhWithApp.instance.getStringSetting("level5")));

                            // -1 becomes the result if any write or the response-code read below
                            // throws, which onPostExecute handles in its default branch.
                            responseCode = -1;
                            try {
                                //  파일 업로딩
                                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                                // The file part uses the same boundary, names the field files[]
                                // and carries the file's own name; its Content-Type comes from the
                                // MIME type of videoUri, not of the path.
                                outputStream.writeBytes("Content-Disposition: form-data; name=\"files[]\"; filename=\"" + fileName + "\"" + lineEnd);
                                outputStream.writeBytes("Content-Type: " + NhWithApp.instance.getMimeType(videoUri) + lineEnd);
                                outputStream.writeBytes(lineEnd);
                                outputStream.flush();

                                // read file and write it into form...
                                bytesRead = fileStream.read(buffer);
                                while (bytesRead != -1) {
                                    // NOTE: 데이터를 쪼개서 전송 Event를 날림!!!
                                    outputStream.write(buffer, 0, bytesRead);
                                    outputStream.flush();
                                    uploadedBytes += bytesRead;

                                    if (callback != null) {
                                        callback.activity.handler.postDelayed(new UploadProgressRunnable(callback, uploadedBytes, totalBytes), 3L);
                                    }

                                    bytesRead = fileStream.read(buffer);
                                }
                                // send multipart form data necesssary after file data...
                                outputStream.writeBytes(lineEnd);
                                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                                outputStream.flush();

                                // A final progress update is posted even when the loop never ran,
                                // so an empty file still reports 0 of 0.
                                if (callback != null) {
                                    callback.activity.handler.postDelayed(new UploadProgressRunnable(callback, uploadedBytes, totalBytes), 3L);
                                }

                                if (callback != null) {
                                    // Step 1 switches the dialog once the body is fully written,
                                    // before waiting on the server's reply.
                                    callback.activity.handler.postDelayed(new PostWriteDialogRunnable(callback, 1), 5L);
                                }

                                // Response code from the server
                                responseCode = connection.getResponseCode();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }

                            // Both streams are closed before the reply is read; the connection
                            // stays open so its input stream can still be used.
                            if (fileStream != null) {
                                try {
                                    fileStream.close();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                                fileStream = null;
                            }
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                                outputStream = null;
                            }

                            ResponseFile responseFile = null;
                            // Only a 200 reply is parsed; any other status keeps responseFile null
                            // and is returned as the result.
                            if (responseCode == 200/*HttpURLConnection.HTTP_OK*/) {
                                if (connection != null) {
                                    InputStream stream;
                                    try {
                                        stream = new BufferedInputStream(connection.getInputStream());
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                        stream = null;
                                    }
                                    if (stream != null) {
                                        StringBuilder builder = new StringBuilder();
                                        // Lines are joined without their line breaks, which does
                                        // not affect JSON parsing; InputStreamReader decodes with
                                        // the platform default charset here.
                                        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                                        try {
                                            String line;
                                            while ((line = reader.readLine()) != null) {
                                                builder.append(line);
                                            }
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                        try {
                                            reader.close();
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                        try {
                                            stream.close();
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                        Gson mapper = JsonMapperProvider.getMapper();
                                        try {
                                            // Malformed JSON leaves responseFile null, so item is
                                            // not updated.
                                            responseFile = (ResponseFile) mapper.fromJson(builder.toString(), ResponseFile.class);
                                        } catch (JsonParseException ex) {
                                            ex.printStackTrace();
                                            responseFile = null;
                                        }
                                        // The parsed videoId and URL-decoded content are written
                                        // into the shared item, whose videoId onPostExecute checks
                                        // to decide success.
                                        if (responseFile != null && item != null) {
                                            item.videoId = responseFile.videoId;
                                            try {
                                                item.data = URLDecoder.decode(responseFile.content, "UTF-8");
                                            } catch (UnsupportedEncodingException ex) {
                                                // If UTF-8 is reported unsupported, the
                                                // still-encoded content is kept instead.
                                                item.data = responseFile.content;
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }

                            // The connection is released only after the reply has been read.
                            if (connection != null) {
                                connection.disconnect();
                                connection = null;
                            }

                            if (callback != null) {
                                // Step 11 receives the parsed reply, or null after a non-200
                                // status or a parse failure.
                                callback.activity.handler.postDelayed(new ActivityTask(callback, responseFile, 11, false), 5L);
                            }
                        }
                    }
                }
            }
        }
        // Returns 0 whenever the path is null or the file is absent, since neither branch changes
        // responseCode.
        return responseCode;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // Counters start at zero on each run so progress does not carry over from an earlier run;
        // step 0 opens the dialog before the background work starts.
        this.uploadedBytes = 0;
        this.totalBytes = 0;

        if(this.callback!=null) {
            this.callback.activity.handler.postDelayed(new PostWriteDialogRunnable(this.callback, 0), 5L);
        }
    }

    @Override
    public final void onPostExecute(Integer result) {
        final PostWriteCallback callback = this.callback;
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }

        cancel(true);

        // result comes from doInBackground: 0 and 1 are its own failure codes, 200 is the HTTP
        // status, and -1 or any other status falls to default.
        switch (result) {
            case 0: {
                //  file not found
                if (callback != null) {
                    PostWriteActivity activity = callback.activity;
                    NhWithApp.showToast(activity.getString(R.string.video_file_not_found));
                    PostWriteActivity.endUpload(activity);
                    activity.isSubmitting = false;
                }
                break;
            }
            case 1: {
                //  server connect error
                if (callback != null) {
                    PostWriteActivity activity = callback.activity;
                    NhWithApp.showToast(activity.getString(R.string.server_connect_error));
                    PostWriteActivity.endUpload(activity);
                    activity.isSubmitting = false;
                }
                break;
            }
            case 200/*HttpURLConnection.HTTP_OK*/: {
                if (callback != null) {
                    PostWriteActivity activity = callback.activity;
                    // A 200 reply counts as success only if the parsed reply filled item.videoId;
                    // otherwise the screen shows a server response error.
                    if (this.item == null || this.item.videoId == null) {
                        //  server.response.error
                        activity.isSubmitting = false;
                        NhWithApp.showToast(activity.getString(R.string.server_response_error));
                        PostWriteActivity.endUpload(activity);
                    } else {
                        // Steps 2 and 3 are posted on the same handler with 10 and 20 ms delays,
                        // so step 2 runs before step 3.
                        activity.handler.postDelayed(new PostWriteDialogRunnable(callback, 2), 10L);
                        activity.handler.postDelayed(new PostWriteDialogRunnable(callback, 3), 20L);
                    }
                }
                break;
            }
            default:
            {
                //  general upload error
                if (callback != null) {
                    PostWriteActivity activity = callback.activity;
                    // The default branch posts step 11 with a null response, matching a failed
                    // upload, and ends the upload. Unlike the other failure branches, it shows no
                    // toast here and does not clear activity.isSubmitting.
                    activity.handler.postDelayed(new ActivityTask(callback, null, 11, false), 5L);
                    PostWriteActivity.endUpload(activity);
                }
                break;
            }
        }
    }
}
