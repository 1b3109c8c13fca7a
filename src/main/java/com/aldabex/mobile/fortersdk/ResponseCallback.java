/*
 * Receives a request together with its response.
 */
package com.aldabex.mobile.fortersdk;

public interface ResponseCallback {

  void onResult(Request2 request, Response2 response);
}
