package com.lorretec.mobile.pinning;

import java.util.UUID;

/**
 * Represents the unique identity of an HTTP request that has been sent to the server via an RequestTask.
 * Each RequestId has a unique UUID, a verb (always POST) and the URL to which the request was sent.
 *
 */
public final class RequestId {

    /**
     * Only the UUID identifies a request; method and url are used only by toString.
     */
    private final UUID id;
    private final String method;
    private final String url;

    private RequestId(String url) {
        this.id = UUID.randomUUID();
        this.method = "POST";
        this.url = url;
    }

    /**
     * Each call makes a new random UUID, so two requests to the same URL never compare equal.
     */
    static RequestId create(String url) {
        return new RequestId(url);
    }

    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        RequestId other = (RequestId) o;
        return id.equals(other.id);

    }


    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return method + " " + url + " (UUID:" + id + ")";
    }

}
