/*
 * Performs one HTTP POST on AsyncTask's thread pool. doInBackground serializes the message and
 * calls send for up to three attempts. send opens the connection, checks the server certificate,
 * writes the body (gzipped when the message asks) and reads the response into memory or into a
 * download file. Progress goes through publishProgress to a ProgressCallback. onPostExecute then
 * calls requestFailed or requestComplete according to RequestResult.isError. The same
 * RequestResult object is reused across attempts.
 */
package com.lorretec.mobile.pinning;

import android.os.AsyncTask;

import com.lorretec.mobile.messages.BaseRequestMessage;
import com.lorretec.mobile.pinning.Messaging.ProgressCallback;
import com.lorretec.mobile.pinning.Messaging.RequestCallback;
import com.lorretec.mobile.util.Log;
import com.lorretec.mobile.util.StringUtils;
import com.lorretec.mobile.util.ThreadUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

final class RequestTask extends AsyncTask<Void, Float, RequestResult> {

    private final RequestId requestId;
    private final String url;
    private final BaseRequestMessage message;
    private final File file;
    private final RequestCallback callback;

    RequestTask(RequestId requestId, String url, BaseRequestMessage message, File file, RequestCallback callback) {
        this.requestId = requestId;
        this.url = url;
        this.message = message;
        this.file = file;
        this.callback = callback;
    }

    private HttpURLConnection openConnection() throws IOException, GeneralSecurityException {
        URL urlObject = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) urlObject.openConnection();
        // Waits at most 10 seconds to connect and 30 seconds between reads before an IOException
        // is thrown.
        connection.setReadTimeout(30000);
        connection.setConnectTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);  // True indicates a request body is sent.
        connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
        connection.setRequestProperty("Accept", "application/json; charset=utf-8");
        connection.setRequestProperty("Content-Type", message.isSentCompressed() ? "application/gzip" : "application/json; charset=utf-8");
        // Chunked mode sends the body in 4096-byte chunks without knowing its length in advance,
        // which suits the gzip case where the final size is unknown.
        connection.setChunkedStreamingMode(4096);
        connection.connect();
        // Runs after connect and before send writes any of the body.
        CertificatePinning.verifyServerCertificate(connection);
        return connection;
    }

    // Send the given message to the server and interpret the response.
    // If the response is not an error (response code 0 or 400 and above),
    // its content is stored in the given result or written to the download file.
    private void send(String messageString, RequestResult result) throws IOException, GeneralSecurityException {

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        OutputStream bufferedOutputStream = null;

        try {
            connection = openConnection();

            if (message.isSentCompressed()) {
                outputStream = new GZIPOutputStream(connection.getOutputStream());
            } else {
                outputStream = connection.getOutputStream();
            }

            // No charset is given, so the writer uses the platform default. Closing the writer
            // closes the underlying stream, which finishes a gzip body, and that must happen
            // before the response code is requested.
            OutputStreamWriter postDataWriter = new OutputStreamWriter(outputStream);
            postDataWriter.write(messageString);
            postDataWriter.close();

            // getResponseCode waits for the server's reply headers.
            result.setResponseCode(connection.getResponseCode());
            result.setResponseMessage(connection.getResponseMessage());

            // Error responses leave content unset; only the status code and message are kept.
            if (!result.isError()) {
                inputStream = connection.getInputStream();
                int contentLength = connection.getContentLength();
                String encoding = connection.getContentEncoding();

                if (file == null) {
                    bufferedOutputStream = new ByteArrayOutputStream();
                } else {
                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                }

                byte[] data = new byte[4096];
                int totalBytesRead = 0;
                int bytesRead;

                // Reads in chunks of up to 4096 bytes. For example, with a content length of 8192,
                // two full chunks report 50.0 and then 100.0.
                while ((bytesRead = inputStream.read(data)) != -1) {

                    // A cancelled request stops before writing the chunk just read, leaving
                    // partial output.
                    if (isCancelled()) {
                        Log.debug("HTTP request cancelled");
                        break;
                    } else {
                        bufferedOutputStream.write(data, 0, bytesRead);
                        totalBytesRead += bytesRead;
                        float percentageComplete = (float) totalBytesRead / contentLength * 100.0f;
                        publishProgress(percentageComplete);
                    }
                }

                // A cancelled request reports through onCancelled and leaves the result without
                // content.
                if (isCancelled()) {
                    if (callback != null && callback instanceof ProgressCallback) {
                        ((ProgressCallback) callback).onCancelled(requestId);
                    }
                } else if (file == null) {
                    result.setContent(((ByteArrayOutputStream) bufferedOutputStream).toByteArray(), encoding);
                } else {
                    result.setFile(file);
                }
            }
        } catch (IOException | GeneralSecurityException ex) {
            // A response code of 0 marks the request as failed
            result.setResponseCode(0);
            result.setResponseMessage(null);

            // For a download, the partial file is deleted and the exception is rethrown so
            // doInBackground can retry. For an in-memory request the exception is swallowed, so
            // the caller sets success and the loop ends with code 0.
            if (file != null) {
                if (!file.delete()) {
                    Log.warning("Failed to delete download file %s", file.getAbsolutePath());
                }

                throw ex;
            }
        } finally {
            // On the normal path outputStream is already closed through the writer; these calls
            // cover exits before that point and close the response streams.
            StringUtils.closeQuietly(outputStream);
            StringUtils.closeQuietly(inputStream);
            StringUtils.closeQuietly(bufferedOutputStream);

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    //------------------
    // Overridden methods from the base class.
    //------------------

    @Override
    protected RequestResult doInBackground(Void... params) {

        RequestResult result = new RequestResult(requestId);
        boolean success = false;

        // At most three attempts; a retry happens only when send throws, which send does only when
        // a download file is set.
        for (int i = 0; i < 3 && !success; i++) {
            try {
                String messageString = message.toJsonString();
                Log.info("Sending POST request to %s: %s", url, messageString);
                send(messageString, result);
                success = true;
                Log.info("Response received");
            } catch (IOException ex) {
                if (isCancelled())
                    break;

                if (ex.getMessage() != null && ex.getMessage().contains("ENOSPC"))
                    break;  // No point in retrying if we've run out of disk space.

                // i is zero-based, so the first failure logs Request 0.
                Log.warning("Request %d failed, retrying...", i);
                ThreadUtils.sleep(100L);
            } catch (GeneralSecurityException ex) {
                // Reached only for downloads, since send swallows the exception otherwise; the
                // result already holds code 0, and no retry follows.
                break;
            }
        }

        if (result.isError()) {
            Log.error("HTTP POST error %d: %s", result.getResponseCode(), result.getResponseMessage());
        }

        return result;
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        // Runs on the main thread once doInBackground returns; with a null callback the result is
        // only logged.
        super.onPostExecute(requestResult);
        Log.debug("Response: %s", requestResult);

        if (callback != null) {
            // isError picks the branch, so a 0 code from a caught exception or any status of 400
            // and above goes to requestFailed.
            if (requestResult.isError())
                callback.requestFailed(requestResult);
            else
                callback.requestComplete(requestResult);
        }
    }

    @Override
    protected void onProgressUpdate(Float... progress) {

        if (callback == null)
            return;

        // Plain RequestCallbacks get no progress; only the first value of each update is passed
        // on.
        if (callback instanceof ProgressCallback) {
            ((ProgressCallback) callback).onProgress(requestId, progress[0]);
        }
    }

    public void start() {
        // The thread-pool executor lets several requests run at once instead of queuing on
        // AsyncTask's serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
