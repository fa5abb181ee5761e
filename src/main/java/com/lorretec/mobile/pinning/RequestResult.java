/*
 * Carries the outcome of one request: the status code and message, the response body with its
 * encoding, and the RequestId it belongs to. RequestTask fills it in, and callbacks read it.
 */
package com.lorretec.mobile.pinning;

import com.lorretec.mobile.util.Log;
import com.lorretec.mobile.util.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public final class RequestResult {

    /**
     * Starts at 0, so a result that was never given a status counts as an error.
     */
    private int responseCode;
    private String responseMessage;
    private byte[] content;
    private String contentEncoding;

    private final RequestId requestId;

    RequestResult(RequestId requestId) {
        this.requestId = requestId;
    }

    public byte[] getContent() {
        return content;
    }

    public String getContentAsString() {
        String result;

        if (content != null && content.length > 0) {
            // A blank encoding falls back to UTF8. Null is returned for missing or empty content
            // and for an encoding the platform does not support.
            String encoding = StringUtils.isBlank(this.contentEncoding) ? "UTF8" : this.contentEncoding;
            try {
                result = new String(content, encoding);
            } catch (UnsupportedEncodingException ex) {
                Log.error("Failed to convert %d bytes with content encoding %s", content.length, contentEncoding);
                result = null;
            }
        } else {
            result = null;
        }

        return result;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public boolean isError() {
        // For example, 200 and 204 are successes, while 0 and 404 are errors; 399 still counts as
        // success.
        return getResponseCode() == 0 || getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST;
    }

    public boolean matches(RequestId requestId) {
        // Compares by the request's UUID, since RequestId.equals checks only that field.
        return getRequestId().equals(requestId);
    }

    public void setContent(byte[] data, String encoding) {
        this.content = data;
        this.contentEncoding = encoding;
    }

    public void setFile(File file) {
    }

    public void setResponseCode(int statusCode) {
        this.responseCode = statusCode;
    }

    public void setResponseMessage(String statusMessage) {
        this.responseMessage = statusMessage;
    }

    @Override
    public String toString() {
        // Gives text such as "200 OK: 512 bytes", or 0 bytes when no content was set.
        return getResponseCode() + " " + getResponseMessage() + ": " + (content == null ? 0 : content.length) + " bytes";
    }
}
