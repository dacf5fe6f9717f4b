package com.quavetro.quavetro.v2.net.rbound;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class Response<Base> {
    @Keep
    private Base item;

    @Keep
    private List<Base> collection;

    /**
     * Final and set to false here, so normal code cannot change it and getHasMore reads false.
     */
    @Keep
    private final Boolean hasMore = false;

    @Keep
    private String requestId;

    /**
     * Getter for property 'item'
     *
     * @return Value for property 'item'.
     */
    public final Base getItem() {
        return item;
    }

    /**
     * Getter for property 'collection'
     *
     * @return Value for property 'collection'.
     */
    public final List<Base> getCollection() {
        return collection;
    }

    /**
     * Getter for property 'hasMore'
     *
     * @return Value for property 'hasMore'.
     */
    public final Boolean getHasMore() {
        return hasMore;
    }

    /**
     * Getter for property 'requestId'
     *
     * @return Value for property 'requestId'.
     */
    public final String getRequestId() {
        return requestId;
    }
}
