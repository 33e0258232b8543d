package com.zenlalio.yljt.addgame;

public interface Cache {

    void cancel(Request request);

    void cancelAll();

    /**
     * Blocking call that returns the response for the request on the calling thread.
     */
    HttpResponse2 execute(Request request);

    void deliver(Request request, HttpResponse2 response);

}
