/*
 * Receives a request's outcome: its response, or the request and the failure cause.
 */
package com.zenlalio.yljt.addgame;

public interface Callback2 {

    void onSuccess(HttpResponse2 response);
    void onFailure(Request request,Exception cause);

}
