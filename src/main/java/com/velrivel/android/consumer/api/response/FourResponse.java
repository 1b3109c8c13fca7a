package com.velrivel.android.consumer.api.response;

/**
 * The results of 4 requests zipped together by NetworkRequest, in the order they were given (callers cast each).
 */
public class FourResponse {
    /**
     * Unlike the other holders, this one is untyped, so each field must be cast to its request's
     * result type.
     */
    public Object object1;
    public Object object2;
    public Object object3;
    public Object object4;

    public FourResponse(Object object1, Object object2, Object object3, Object object4) {
        this.object1 = object1;
        this.object2 = object2;
        this.object3 = object3;
        this.object4 = object4;
    }
}
