package com.velrivel.android.consumer.api.response;

/**
 * The results of 6 requests zipped together by NetworkRequest, in the order they were given.
 */
public class SixResponse<T1, T2, T3, T4, T5, T6> {
    /**
     * objectN holds the Nth request's result, read directly by callers.
     */
    public T1 object1;
    public T2 object2;
    public T3 object3;
    public T4 object4;
    public T5 object5;
    public T6 object6;

    /**
     * The argument order must match the zip order.
     */
    public SixResponse(T1 object1, T2 object2, T3 object3, T4 object4, T5 object5, T6 object6) {
        this.object1 = object1;
        this.object2 = object2;
        this.object3 = object3;
        this.object4 = object4;
        this.object5 = object5;
        this.object6 = object6;
    }
}
