/*
 * Runs Retrofit-style RxJava requests off the main thread and delivers their results on the
 * Android main thread, either by zipping two to nine requests into one combined holder or by
 * wrapping a single request. The zip helpers put each source on the io scheduler, wait for one
 * item from every source, build the matching response holder, and pass it or the first error to
 * the caller's callbacks, returning the live Subscription. The performAsyncRequest variants
 * instead return a deferred Observable for the caller to subscribe to. All of them except the
 * custom one replace any failure with a ResponseError: HTTP error bodies are parsed from JSON, a
 * set of connection exceptions becomes a no-internet code, and anything else gets a fallback code.
 * The methods are static and share no state, so they can be called in any order.
 */
package com.velrivel.android.consumer.api;

import android.util.Log;

import com.velrivel.android.consumer.api.response.EightResponse;
import com.velrivel.android.consumer.api.response.FiveResponse;
import com.velrivel.android.consumer.api.response.FourResponse;
import com.velrivel.android.consumer.api.response.NineResponse;
import com.velrivel.android.consumer.api.response.SevenResponse;
import com.velrivel.android.consumer.api.response.SixResponse;
import com.velrivel.android.consumer.api.response.ThreeResponse;
import com.velrivel.android.consumer.api.response.TwoResponse;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.Logger;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Has no fields and only static methods, so calls never share state through this class.
 */
public class NetworkRequest {

    /**
     * Meant for compose(): subscribeOn picks the io pool as the thread where the source starts,
     * and observeOn moves every later emission, and so the subscriber's callbacks, onto the main
     * thread. Swapping the two calls would not change which thread each one governs.
     */
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return observable -> observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each source is moved to the io scheduler before zipping, so all nine start in parallel
     * rather than one after another on the subscribing thread. zip pairs items by position: the
     * first item of every source forms one NineResponse, the second items form the next, and it
     * stops when the shortest source completes. For single-response requests that means exactly
     * one success callback. If any source errors, the rest are unsubscribed and only errorCallback
     * runs; if any completes without emitting, neither callback runs.
     */
    public static <T1, T2, T3, T4, T5, T6, T7, T8, T9> Subscription asyncZipTaskForNine(Observable<T1> observable1, Observable<T2> observable2, Observable<T3> observable3, Observable<T4> observable4,
                                                                                 Observable<T5> observable5, Observable<T6> observable6, Observable<T7> observable7, Observable<T8> observable8,
                                                                                 Observable<T9> observable9, Action1<? super NineResponse> successCallback, Action1<Throwable> errorCallback) {
        // Subscribing happens right here, so the requests are already in flight when this returns.
        // Unsubscribing the returned Subscription cancels the pending sources and suppresses both
        // callbacks.
        return
                Observable.zip(observable1.subscribeOn(Schedulers.io()), observable2.subscribeOn(Schedulers.io()),
                        observable3.subscribeOn(Schedulers.io()), observable4.subscribeOn(Schedulers.io()), observable5.subscribeOn(Schedulers.io()),
                        observable6.subscribeOn(Schedulers.io()), observable7.subscribeOn(Schedulers.io()), observable8.subscribeOn(Schedulers.io()),
                observable9.subscribeOn(Schedulers.io()), (zipResponse1, zipResponse2, zipResponse3, zipResponse4, zipResponse5, zipResponse6, zipResponse7, zipResponse8, zipResponse9) ->
                new NineResponse(zipResponse1, zipResponse2, zipResponse3, zipResponse4, zipResponse5, zipResponse6, zipResponse7,zipResponse8, zipResponse9))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(successCallback, errorCallback);

    }

    /**
     * Same contract as the nine-source helper, with eight sources and an EightResponse. The holder
     * receives items in argument order, so swapping two observables swaps the fields they land in.
     */
    public static <T1, T2, T3, T4, T5, T6, T7, T8> Subscription asyncZipTaskForEight(Observable<T1> observable1, Observable<T2> observable2, Observable<T3> observable3, Observable<T4> observable4,
                                                                                 Observable<T5> observable5, Observable<T6> observable6, Observable<T7> observable7, Observable<T8> observable8,
                                                                                 Action1<? super EightResponse> successCallback, Action1<Throwable> errorCallback) {
        return
                Observable.zip(observable1.subscribeOn(Schedulers.io()), observable2.subscribeOn(Schedulers.io()),
                        observable3.subscribeOn(Schedulers.io()), observable4.subscribeOn(Schedulers.io()), observable5.subscribeOn(Schedulers.io()),
                        observable6.subscribeOn(Schedulers.io()), observable7.subscribeOn(Schedulers.io()), observable8.subscribeOn(Schedulers.io()),
                        (zipResponse1, zipResponse2, zipResponse3, zipResponse4, zipResponse5, zipResponse6, zipResponse7, zipResponse8) ->
                                new EightResponse(zipResponse1, zipResponse2, zipResponse3, zipResponse4, zipResponse5, zipResponse6, zipResponse7,zipResponse8))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(successCallback, errorCallback);

    }

    /**
     * Seven-source form of the same zip. It has the same parallel start, the same all-or-error
     * delivery, and the same silent end if a source completes empty.
     */
    public static <T1, T2, T3, T4, T5, T6, T7> Subscription asyncZipTaskForSeven(Observable<T1> observable1, Observable<T2> observable2, Observable<T3> observable3, Observable<T4> observable4,
                                                                                 Observable<T5> observable5, Observable<T6> observable6, Observable<T7> observable7,
                                                                                 Action1<? super SevenResponse> successCallback, Action1<Throwable> errorCallback) {
        return
                Observable.zip(observable1.subscribeOn(Schedulers.io()), observable2.subscribeOn(Schedulers.io()),
                        observable3.subscribeOn(Schedulers.io()), observable4.subscribeOn(Schedulers.io()), observable5.subscribeOn(Schedulers.io()),
                        observable6.subscribeOn(Schedulers.io()), observable7.subscribeOn(Schedulers.io()),
                        (zipResponse1, zipResponse2, zipResponse3, zipResponse4, zipResponse5, zipResponse6, zipResponse7) ->
                                new SevenResponse(zipResponse1, zipResponse2, zipResponse3, zipResponse4, zipResponse5, zipResponse6, zipResponse7))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(successCallback, errorCallback);

    }

    /**
     * Six-source form. The holder is built only once every one of the six sources has emitted.
     */
    public static <T1, T2, T3, T4, T5, T6> Subscription asyncZipTaskForSix(Observable<T1> observable1, Observable<T2> observable2, Observable<T3> observable3, Observable<T4> observable4,
                                                                                 Observable<T5> observable5, Observable<T6> observable6,
                                                                                 Action1<? super SixResponse> successCallback, Action1<Throwable> errorCallback) {
        return
                Observable.zip(observable1.subscribeOn(Schedulers.io()), observable2.subscribeOn(Schedulers.io()),
                        observable3.subscribeOn(Schedulers.io()), observable4.subscribeOn(Schedulers.io()), observable5.subscribeOn(Schedulers.io()),
                        observable6.subscribeOn(Schedulers.io()),
                        (zipResponse1, zipResponse2, zipResponse3, zipResponse4, zipResponse5, zipResponse6) ->
                                new SixResponse(zipResponse1, zipResponse2, zipResponse3, zipResponse4, zipResponse5, zipResponse6))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(successCallback, errorCallback);

    }

    /**
     * Five-source form. Here too, one error from any source cancels the other four and reaches
     * errorCallback on the main thread.
     */
    public static <T1, T2, T3, T4, T5> Subscription asyncZipTaskForFive(Observable<T1> observable1, Observable<T2> observable2, Observable<T3> observable3, Observable<T4> observable4,
                                                                        Observable<T5> observable5, Action1<? super FiveResponse> successCallback, Action1<Throwable> errorCallback) {
        return
                Observable.zip(observable1.subscribeOn(Schedulers.io()), observable2.subscribeOn(Schedulers.io()),
                        observable3.subscribeOn(Schedulers.io()), observable4.subscribeOn(Schedulers.io()), observable5.subscribeOn(Schedulers.io()),
                        (zipResponse1, zipResponse2, zipResponse3, zipResponse4, zipResponse5) -> new FiveResponse(zipResponse1, zipResponse2, zipResponse3, zipResponse4, zipResponse5))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(successCallback, errorCallback);

    }

    /**
     * Four-source form of the zip, building a FourResponse from the four items in argument order.
     */
    public static <T1, T2, T3, T4> Subscription asyncZipTaskForFour(Observable<T1> observable1, Observable<T2> observable2, Observable<T3> observable3, Observable<T4> observable4,
                                                                    Action1<? super FourResponse> successCallback, Action1<Throwable> errorCallback) {
        return
                Observable.zip(observable1.subscribeOn(Schedulers.io()), observable2.subscribeOn(Schedulers.io()),
                        observable3.subscribeOn(Schedulers.io()), observable4.subscribeOn(Schedulers.io()),
                        (zipResponse1, zipResponse2, zipResponse3, zipResponse4) -> new FourResponse(zipResponse1, zipResponse2, zipResponse3, zipResponse4))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(successCallback, errorCallback);

    }

    /**
     * Unlike the other zip helpers, ThreeResponse is built with its type parameters. The success
     * callback therefore sees fields typed T1, T2 and T3 rather than a raw holder.
     */
    public static <T1, T2, T3> Subscription asyncZipTaskForThree(Observable<T1> observable1, Observable<T2> observable2, Observable<T3> observable3,
                                                                 Action1<? super ThreeResponse<T1, T2, T3>> successCallback, Action1<Throwable> errorCallback) {
        return
                Observable.zip(observable1.subscribeOn(Schedulers.io()), observable2.subscribeOn(Schedulers.io()), observable3.subscribeOn(Schedulers.io()),
                        (zipResponse1, zipResponse2, zipResponse3) -> new ThreeResponse<>(zipResponse1, zipResponse2, zipResponse3))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(successCallback, errorCallback);

    }

    /**
     * Smallest zip: both requests run in parallel on io threads, and the pair is delivered once
     * both have emitted.
     */
    public static <T1, T2> Subscription asyncZipTaskForTwo(Observable<T1> observable1, Observable<T2> observable2,
                                                           Action1<? super TwoResponse> successCallback, Action1<Throwable> errorCallback) {
        return Observable.zip(observable1.subscribeOn(Schedulers.io()), observable2.subscribeOn(Schedulers.io()), (zipResponse1, zipResponse2) -> new TwoResponse(zipResponse1, zipResponse2))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(successCallback, errorCallback);

    }

    /**
     * defer builds the chain again for each subscriber, so every subscription re-subscribes to the
     * source with its own threading. Work starts on a fresh thread from Schedulers.newThread()
     * rather than the shared io pool. The onErrorResumeNext step re-emits the original throwable
     * unchanged, so subscribers see the raw exception with no ResponseError translation. The
     * return type is the raw Observable, so callers cast items back to T themselves.
     */
    public static <T> Observable performAsyncRequestCustom(Observable<T> observable) {
        return Observable.defer(() ->
                observable
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(throwable -> Observable.error(throwable))
        );
    }

    /**
     * Has the same threading as performAsyncRequestCustom, but every error is replaced by a
     * ResponseError before it reaches the subscriber, so onError handlers can rely on that type.
     * Because onErrorResumeNext sits after observeOn, the classification below, including reading
     * the error body, runs on the main thread.
     */
    public static <T> Observable performAsyncRequest(Observable<T> observable) {


        return Observable.defer(() ->
                observable
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(throwable -> {
                            // The error to emit
                            ResponseError error = new ResponseError();
                            // These defaults are what gets emitted for a null throwable and for
                            // HTTP bodies that cannot be read or parsed. setErrorMessage fills the
                            // message text and setError the error string; setErrorCode stays unset
                            // here.
                            error.setErrorMessage("An unknown error has occurred");
                            error.setError("unknown_error");
                            // Only the non-HTTP branches below reassign this and copy it into
                            // their new error; the HTTP branch never reads it.
                            String errorMessage = "An unknown error has occurred";

                            // Determine the cause if possible
                            if (throwable == null) {
                                // Reached only for a null throwable. It writes the same values the
                                // defaults already hold and logs the message.
                                error.setErrorMessage(errorMessage);
                                error.setError("unknown_error");
                                Logger.e(error.getErrorMessage());
                            } else {
                                // Covers non-2xx responses. The server's error body is expected to
                                // be a JSON object whose fields map onto ResponseError.
                                if (throwable instanceof HttpException) {

                                    HttpException exception = (HttpException) throwable;
                                    Response<?> response = exception.response();
                                    Gson gson = new Gson();
                                    try {
                                        // string() reads the whole body. A read failure throws
                                        // IOException before any parsing, leaving the default
                                        // error in place for the handler below.
                                        String json = response.errorBody().string();
                                        // Parsing into a JSONObject first makes a body that is not
                                        // a JSON object, such as an HTML error page, throw
                                        // JSONException before Gson runs. The object is then
                                        // serialised again as Gson's input.
                                        JSONObject jsonObject = new JSONObject(json);
                                        // On success the default error is dropped entirely. Any
                                        // fields the body lacks stay at Gson's defaults, so code
                                        // or message may be null from here on.
                                        error = gson.fromJson(jsonObject.toString(), ResponseError.class);
                                        // Keeps the parsed JSON on the error, so subscribers can
                                        // read fields that ResponseError does not map.
                                        error.setBody(jsonObject);
                                        // Example: a body whose error code parses to
                                        // invalid_version and whose resolution has a non-empty
                                        // message gets that message as its error message. The
                                        // subscriber then shows the server's guidance instead of
                                        // the body's own message text.
                                        if (error != null && error.getErrorCode() != null && error.getErrorCode().equals("invalid_version") && error.getResolution() != null && !DataHelper.isNullOrEmpty(error.getResolution().getMessage())) {
                                             error.setErrorMessage(error.getResolution().getMessage());
                                            Logger.e(error.getErrorCode()+error.getResolution().getMessage());
                                        }
                                    } catch (JSONException | JsonParseException e) {
                                        Log.e("com.velrivel.consumer", "There was an error parsing the JSON " + e);
                                        Logger.e("com.velrivel.consumer"+"There was an error parsing the JSON " + e);
                                        // Both parse exceptions are thrown before error is
                                        // reassigned, so this is still the default object. It gets
                                        // the HttpException's own message, which Retrofit builds
                                        // from the status line, and the error string
                                        // http_exception.
                                        if (error != null){
                                            error.setErrorMessage(throwable.getMessage());
                                            error.setError("http_exception");
                                            Logger.e("http_exception");
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // A body that could not be read is reported the same way
                                        // as one that could not be parsed: http_exception with the
                                        // exception's message.
                                        if (error != null){
                                            error.setErrorMessage(throwable.getMessage());
                                            error.setError("http_exception");
                                            Logger.e("http_exception");
                                        }
                                    }
                                } else if (throwable instanceof ConnectException) {
                                    // ConnectException and the five cases after it, the app's own
                                    // offline exception among them, all map to code
                                    // app_no_internet_connection with the same fixed message; only
                                    // the log line differs, naming the exception type. Each one
                                    // starts from a new ResponseError, so the default
                                    // unknown_error string is not carried over.
                                    error = new ResponseError();
                                    error.setErrorCode("app_no_internet_connection");
                                    errorMessage = "No internet connectivity detected.";
                                    error.setErrorMessage(errorMessage);
                                    Logger.e("ConnectException - " + errorMessage);
                                }
                                else if (throwable instanceof SocketTimeoutException) {
                                    // Matching SocketTimeoutException by type means a read or
                                    // connect timeout is shown as lost connectivity rather than as
                                    // a generic api_error.
                                    error = new ResponseError();
                                    error.setErrorCode("app_no_internet_connection");
                                    errorMessage = "No internet connectivity detected.";
                                    error.setErrorMessage(errorMessage);
                                    Logger.e("SocketTimeoutException - " + errorMessage);
                                }
                                else if (throwable instanceof UnknownHostException) {
                                    // A failed DNS lookup gets the same treatment, since without a
                                    // network the host name cannot be resolved.
                                    error = new ResponseError();
                                    error.setErrorCode("app_no_internet_connection");
                                    errorMessage = "No internet connectivity detected.";
                                    error.setErrorMessage(errorMessage);
                                    Logger.e("UnknownHostException - " + errorMessage);
                                } else if (throwable instanceof ApiBuilder.OfflineException) {
                                    error = new ResponseError();
                                    error.setErrorCode("app_no_internet_connection");
                                    errorMessage = "No internet connectivity detected.";
                                    error.setErrorMessage(errorMessage);
                                    Logger.e(" ApiBuilder.OfflineException - " + errorMessage);
                                } else if (throwable instanceof SSLHandshakeException) {
                                    // A failed TLS handshake is also reported as no connectivity,
                                    // so certificate problems reach the user with the no-internet
                                    // message.
                                    error = new ResponseError();
                                    error.setErrorCode("app_no_internet_connection");
                                    errorMessage = "No internet connectivity detected.";
                                    error.setErrorMessage(errorMessage);
                                    Logger.e(" SSLHandshakeException - " + errorMessage);
                                } else if (throwable instanceof NoRouteToHostException) {
                                    error = new ResponseError();
                                    error.setErrorCode("app_no_internet_connection");
                                    errorMessage = "No internet connectivity detected.";
                                    error.setErrorMessage(errorMessage);
                                    Logger.e(" NoRouteToHostException - " + errorMessage);
                                } else {
                                    // Every other exception becomes api_error. Example: a
                                    // RuntimeException with the message "bad payload" is emitted
                                    // with code api_error and message "bad payload".
                                    error = new ResponseError();
                                    if (throwable != null && !DataHelper.isNullOrEmpty(throwable.getMessage())) {
                                        errorMessage = throwable.getMessage();
                                        error.setErrorCode("api_error");
                                        error.setErrorMessage(errorMessage);
                                        Logger.e(throwable.getMessage());
                                    } else {
                                        // Without a non-empty message, the fixed text Unknown
                                        // error is used instead, still under api_error.
                                        errorMessage = "Unknown error";
                                        error.setErrorCode("api_error");
                                        error.setErrorMessage(errorMessage);
                                        Logger.e(throwable.getMessage()+errorMessage);
                                    }


                                }
                            }

                            // Logs a summary only when both code and message are set. That holds
                            // for every exception-type branch after the HTTP one, while HTTP
                            // errors qualify only when the parsed body supplied both. The
                            // null-throwable path never sets a code, so it is not logged here.
                            if (error != null && error.getErrorCode() != null && error.getErrorMessage()!= null ) {
                                Logger.e(error.getCode()+error.getErrorMessage());
                            }


                            // Ends the stream with the ResponseError in place of the original
                            // throwable; the subscriber never receives the original exception
                            // object.
                            return Observable.error(error);
                        })
        );
    }




    /**
     * Has the same threading and error replacement as performAsyncRequest, but checks a shorter
     * list of network exceptions and uses its own fallback code. Its only logging is on body parse
     * or read failures.
     */
    public static <T> Observable performAsyncRequestPayeezy(Observable<T> observable) {
        return Observable.defer(() ->
                observable
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(throwable -> {
                            // The error to emit
                            ResponseError error = new ResponseError();
                            error.setErrorMessage("An unknown error has occurred");
                            error.setError("unknown_error");
                            // Only the final fallback branch uses this value, since every network
                            // branch overwrites it. Example: a SocketTimeoutException with the
                            // message timeout matches none of the branches below. It falls through
                            // to the last else and is emitted as payeezy_error with the text
                            // Connection Timeout; with any other message it gets the fixed
                            // transaction-failed text.
                            String errorMessage = throwable != null && throwable.getMessage()!=null && throwable.getMessage().equals("timeout")?
                                    "Connection Timeout":
                                    "Payeezy transaction failed";
                            // Determine the cause if possible
                            if (throwable == null) {
                                // A null throwable fails every instanceof check below, so it still
                                // reaches the final else and becomes payeezy_error; the values set
                                // here are then replaced.
                                error.setErrorMessage("An unknown error has occurred");
                                error.setError("unknown_error");
                            }

                            // Unlike performAsyncRequest, this branch attaches no body and logs no
                            // replacement message on failure. An unreadable or non-JSON body is
                            // therefore emitted with the generic unknown_error defaults.
                            if (throwable instanceof HttpException) {

                                HttpException exception = (HttpException) throwable;
                                Response<?> response = exception.response();
                                Gson gson = new Gson();
                                try {
                                    String json = response.errorBody().string();
                                    JSONObject jsonObject = new JSONObject(json);
                                    // A successful parse replaces the defaults with the server's
                                    // fields, including any nulls for fields the body omits.
                                    error = gson.fromJson(jsonObject.toString(), ResponseError.class);
                                    if (error != null && error.getErrorCode() != null && error.getErrorCode().equals("invalid_version") && error.getResolution() != null && !DataHelper.isNullOrEmpty(error.getResolution().getMessage())) {
                                        // Applies the same invalid_version rule as
                                        // performAsyncRequest: a non-empty resolution message
                                        // becomes the error message.
                                        error.setErrorMessage(error.getResolution().getMessage());
                                    }
                                } catch (JSONException | JsonParseException e) {
                                    Log.e("com.velrivel.consumer", "There was an error parsing the JSON " + e);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else if (throwable instanceof ConnectException) {
                                // SocketTimeoutException is not in this list, so timeouts reach
                                // the fallback branch, where the timeout message check above
                                // applies.
                                error = new ResponseError();
                                error.setErrorCode("app_no_internet_connection");
                                errorMessage = "No internet connectivity detected.";
                                error.setErrorMessage(errorMessage);
                            } else if (throwable instanceof UnknownHostException) {
                                error = new ResponseError();
                                error.setErrorCode("app_no_internet_connection");
                                errorMessage = "No internet connectivity detected.";
                                error.setErrorMessage(errorMessage);
                            } else if (throwable instanceof ApiBuilder.OfflineException) {
                                error = new ResponseError();
                                error.setErrorCode("app_no_internet_connection");
                                errorMessage = "No internet connectivity detected.";
                                error.setErrorMessage(errorMessage);
                            } else if (throwable instanceof SSLHandshakeException) {
                                error = new ResponseError();
                                error.setErrorCode("app_no_internet_connection");
                                errorMessage = "No internet connectivity detected.";
                                error.setErrorMessage(errorMessage);
                            } else if (throwable instanceof NoRouteToHostException) {
                                error = new ResponseError();
                                error.setErrorCode("app_no_internet_connection");
                                errorMessage = "No internet connectivity detected.";
                                error.setErrorMessage(errorMessage);
                            } else {
                                // This branch catches everything not matched above, including a
                                // null throwable, and gives it code payeezy_error with the message
                                // chosen at the top.
                                error = new ResponseError();
                                error.setErrorCode("payeezy_error");
                                error.setErrorMessage(errorMessage);
                            }
                            // The chosen ResponseError ends the stream; the subscriber's onError
                            // receives it instead of the original throwable.
                            return Observable.error(error);
                        })
        );
    }

    /**
     * Works like performAsyncRequestPayeezy, with securenet_error as the fallback code and no
     * invalid_version handling. A parsed server body is emitted exactly as Gson built it.
     */
    public static <T> Observable performAsyncRequestSecurenet(Observable<T> observable) {
        return Observable.defer(() ->
                observable
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(throwable -> {
                            // The error to emit
                            ResponseError error = new ResponseError();
                            error.setErrorMessage("An unknown error has occurred");
                            error.setError("unknown_error");
                            // Same timeout rule: a throwable whose message equals timeout gets
                            // Connection Timeout, and any other gets the fixed transaction-failed
                            // text. Only the final else reads this value.
                            String errorMessage = throwable != null && throwable.getMessage()!=null && throwable.getMessage().equals("timeout")?
                                    "Connection Timeout":
                                    "Securenet transaction failed";
                            // Determine the cause if possible
                            if (throwable == null) {
                                // Here too a null throwable falls through every instanceof check
                                // to the final else, so these values are overwritten with
                                // securenet_error.
                                error.setErrorMessage("An unknown error has occurred");
                                error.setError("unknown_error");
                            }

                            // If reading or parsing the body fails, the defaults stay, so the
                            // subscriber sees unknown_error with the generic message.
                            if (throwable instanceof HttpException) {

                                HttpException exception = (HttpException) throwable;
                                Response<?> response = exception.response();
                                Gson gson = new Gson();
                                try {
                                    String json = response.errorBody().string();
                                    JSONObject jsonObject = new JSONObject(json);
                                    // Replaces the default error entirely; fields missing from the
                                    // body stay at Gson's defaults.
                                    error = gson.fromJson(jsonObject.toString(), ResponseError.class);
                                } catch (JSONException | JsonParseException e) {
                                    Log.e("com.velrivel.consumer", "There was an error parsing the JSON " + e);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }else if (throwable instanceof ConnectException) {
                                // Connection refusal, DNS failure, the offline exception, TLS
                                // handshake failure and no route to host all give
                                // app_no_internet_connection with the fixed message.
                                error = new ResponseError();
                                error.setErrorCode("app_no_internet_connection");
                                errorMessage = "No internet connectivity detected.";
                                error.setErrorMessage(errorMessage);
                            } else if (throwable instanceof UnknownHostException) {
                                error = new ResponseError();
                                error.setErrorCode("app_no_internet_connection");
                                errorMessage = "No internet connectivity detected.";
                                error.setErrorMessage(errorMessage);
                            } else if (throwable instanceof ApiBuilder.OfflineException) {
                                error = new ResponseError();
                                error.setErrorCode("app_no_internet_connection");
                                errorMessage = "No internet connectivity detected.";
                                error.setErrorMessage(errorMessage);
                            } else if (throwable instanceof SSLHandshakeException) {
                                error = new ResponseError();
                                error.setErrorCode("app_no_internet_connection");
                                errorMessage = "No internet connectivity detected.";
                                error.setErrorMessage(errorMessage);
                            } else if (throwable instanceof NoRouteToHostException) {
                                error = new ResponseError();
                                error.setErrorCode("app_no_internet_connection");
                                errorMessage = "No internet connectivity detected.";
                                error.setErrorMessage(errorMessage);
                            } else {
                                // Any other exception, including a timeout not matched above,
                                // becomes securenet_error with the message chosen at the top.
                                error = new ResponseError();
                                error.setErrorCode("securenet_error");
                                error.setErrorMessage(errorMessage);
                            }
                            // Emits the ResponseError as the stream's terminal error in place of
                            // the original throwable.
                            return Observable.error(error);
                        })
        );
    }
}
