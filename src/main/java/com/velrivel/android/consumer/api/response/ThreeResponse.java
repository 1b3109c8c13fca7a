package com.velrivel.android.consumer.api.response;

/**
 * The results of 3 requests zipped together by NetworkRequest, in the order they were given.
 */
public class ThreeResponse<T1, T2, T3> {
    /**
     * objectN holds the Nth request's result.
     */
    public T1 object1;
    public T2 object2;
    public T3 object3;

    /**
     * The argument order must match the zip order.
     */
    public ThreeResponse(T1 object1, T2 object2, T3 object3) {
        this.object1 = object1;
        this.object2 = object2;
        this.object3 = object3;
    }
}
