/*
 * Hands a caller's Observable to one of NetworkRequest's async request wrappers and subscribes the
 * given success, error and optional completion callbacks, returning the Subscription so the caller
 * can cancel it. It also offers static checks of the app's runtime permission state through
 * ContextCompat, each comparing against PERMISSION_GRANTED or PERMISSION_DENIED. Nothing is stored
 * between calls.
 */
package com.velrivel.android.consumer.api.services;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.model.error.ResponseError;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

public class VelrivelService {

    /**
     * The raw Action1 cast lets a callback typed for ResponseError be passed where subscribe
     * expects an Action1 of Throwable; it only skips the compile-time generic check and converts
     * nothing.
     */
    public static <T> Subscription serviceOutsidePayeezy(Observable<T> responseObservable, Action1<? super T> onResponse, Action1<ResponseError> onError) {
       return NetworkRequest.performAsyncRequestPayeezy(responseObservable).subscribe(onResponse, (Action1) onError);
    }
    /**
     * Same shape as the method above, but goes through the performAsyncRequestSecurenet wrapper
     * instead.
     */
    public static <T> Subscription serviceOutsideSecurenet(Observable<T> responseObservable, Action1<? super T> onResponse, Action1<ResponseError> onError) {
       return NetworkRequest.performAsyncRequestSecurenet(responseObservable).subscribe(onResponse, (Action1) onError);
    }

    /**
     * Default path for API calls; the error callback accepts any supertype of ResponseError and is
     * passed through the same raw cast.
     */
    public static <T> Subscription service(Observable<T> responseObservable, Action1<? super T> onResponse, Action1<? super ResponseError> onError) {
       return NetworkRequest.performAsyncRequest(responseObservable).subscribe(onResponse, (Action1) onError);
    }

    /**
     * Unlike the other variants, the error callback is already typed for Throwable, so it goes to
     * subscribe without a cast.
     */
    public static <T> Subscription serviceCustom(Observable<T> responseObservable, Action1<? super T> onResponse, Action1<Throwable> onError) {
        return NetworkRequest.performAsyncRequestCustom(responseObservable).subscribe(onResponse, onError);
    }

    /**
     * The extra Action0 runs only when the stream completes normally; under RxJava's contract it
     * is not called after an error.
     */
    public static <T> Subscription service(Observable<T> responseObservable, Action1<? super T> onResponse, Action1<ResponseError> onError, Action0 onComplete) {
        return NetworkRequest.performAsyncRequest(responseObservable).subscribe(onResponse, (Action1) onError, onComplete);
    }
    /**
     * Both fine and coarse location must be granted; if either is missing, the result is false.
     */
    public static boolean checkPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION)  == PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION ) == PERMISSION_GRANTED;
    }

    /**
     * Adds background location to the two checks above, so all three permissions must be granted
     * for true.
     */
    public static boolean checkPermissionbackground(Context context) {
        return ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED
                &&  ContextCompat.checkSelfPermission(context,  android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PERMISSION_GRANTED;
    }

    public static boolean checkNotificationsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) == PERMISSION_GRANTED;
    }

    /**
     * This is not the negation of checkPermission: it is true only when both are denied. With
     * coarse granted and fine denied, checkPermission and this method both return false.
     */
    public static boolean checkPermissionDenied(Context context) {
        return ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION)  == PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION ) == PERMISSION_DENIED;
    }

    public static boolean checkCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA)  == PERMISSION_GRANTED;
    }

    public static boolean checkFingerprintPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.USE_BIOMETRIC)  == PERMISSION_GRANTED;
    }


}
