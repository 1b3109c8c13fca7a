package com.velrivel.android.consumer.api.response;

/**
 * The results of 2 requests zipped together by NetworkRequest, in the order they were given.
 */
public class TwoResponse<T1, T2> {
    /**
     * object1 comes from the first request and object2 from the second.
     */
    public T1 object1;
    public T2 object2;

    public TwoResponse(T1 object1, T2 object2) {
        this.object1 = object1;
        this.object2 = object2;
    }
}
