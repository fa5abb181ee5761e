package com.lorretec.mobile.pinning;

import com.lorretec.mobile.enums.ServerCommand;
import com.lorretec.mobile.messages.BaseRequestMessage;
import com.lorretec.mobile.util.EndpointUrl;
import com.lorretec.mobile.util.Log;
import com.lorretec.mobile.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The Messaging class sends messages to the server and downloads files.
 */
public final class Messaging {
    /**
     * At most one of these is called, on the main thread, when a request ends. A cancelled request
     * calls neither, and so does one that was never started.
     */
    public interface RequestCallback {

        /**
         * A request task notifies the app to indicate that it has completed processing a request.
         *
         * @param result The RequestResult object
         */
        void requestComplete(RequestResult result);

        /**
         * A request task notifies the app to indicate that the request has failed.
         *
         * @param result The RequestResult object
         */
        void requestFailed(RequestResult result);
    }

    public interface ProgressCallback extends RequestCallback {

        /**
         * The task notifies the app when the request has been cancelled.
         *
         * @param requestId The RequestId object
         */
        void onCancelled(RequestId requestId);

        /**
         * The task notifies the app as the response is read.
         * @param requestId The RequestId object
         * @param percentageComplete Percentage of the response read so far
         */
        void onProgress(RequestId requestId, float percentageComplete);

    }

    /**
     * Tasks are weak keys, so an entry disappears once its task is no longer strongly reachable.
     * All access locks on the map.
     */
    private static final Map<RequestTask, RequestId> pendingRequests = new WeakHashMap<>();

    /**
     * Download a file from the internet and save it to localFilePath.
     *
     * @param remoteFile url for the remote file
     * @param localFilePath the file name under which the downloaded file will be saved locally
     * @return true if the file was downloaded successfully, false otherwise
     */
    public static boolean downloadFile(String remoteFile, String localFilePath) {

        // Blocks the calling thread and copies in 4096-byte blocks. Any IOException, including a
        // malformed URL, returns false.
        try {
            URL url = new URL(remoteFile);

            byte[] data = new byte[4096];
            int count;

            InputStream inputStream = new BufferedInputStream(url.openStream());
            OutputStream outputStream = new FileOutputStream(localFilePath);

            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();

            return true;

        } catch (IOException ex) {
            Log.error(ex);
        }

        return false;
    }

    /**
     * Send a message to the server and receive a response.
     *
     * @param command  the server command to send the message to
     * @param message  the message to send
     * @param callback a callback object that will be notified on success or failure
     * @return the ID of the request.
     */
    public static RequestId send(ServerCommand command, BaseRequestMessage message, RequestCallback callback) {
        // When the endpoint URL is blank this returns null and the callback is never called.
        String url = EndpointUrl.buildUrl(command);
        return sendRequest(url, message, null, callback);
    }

    private static RequestId sendRequest(String url, BaseRequestMessage message, File file, RequestCallback callback) {

        if (!StringUtils.isBlank(url)) {
            // Register the request in the collection of pending requests
            RequestId requestId = RequestId.create(url);
            RequestTask requestTask = new RequestTask(requestId, url, message, file, callback);
            // The task is registered before it starts, so it is already in the map before it can
            // finish.
            registerRequest(requestId, requestTask);

            // Start the task
            requestTask.start();

            // Return request ID.
            return requestId;
        } else {
            Log.warning("Null or empty URL supplied: returning null");
            return null; // If the URL was null or empty, there is no request to return.
        }
    }

    private static void registerRequest(RequestId requestId, RequestTask requestTask) {
        synchronized (pendingRequests) {
            pendingRequests.put(requestTask, requestId);
        }
    }
}
