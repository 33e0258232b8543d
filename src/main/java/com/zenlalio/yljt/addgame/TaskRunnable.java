/*
 * Runs one request through an Engine on whichever thread executes this runnable, then hands the
 * outcome to a Delivery, which defaults to MAIN_THREAD. Any exception from execute, or from
 * deliverSuccess itself, is routed to deliverFailure together with request.request.
 */
package com.zenlalio.yljt.addgame;

public class TaskRunnable implements Runnable {
    private RealCall request;
    private Callback2 callback;
    private Engine fetcher;
    private Delivery dispatcher = Delivery.MAIN_THREAD;

    public TaskRunnable(RealCall request, Callback2 callback, Engine fetcher) {
        this.request = request;
        this.callback = callback;
        this.fetcher = fetcher;
    }

    public TaskRunnable(RealCall request, Callback2 callback, Engine fetcher,Delivery dispatcher) {
        this.request = request;
        this.callback = callback;
        this.fetcher = fetcher;
        this.dispatcher = dispatcher;
    }
    @Override
    public void run() {
        try {
            HttpResponse2 response = fetcher.execute(request);
            dispatcher.deliverSuccess(callback,response);
        } catch (Exception e) {
            dispatcher.deliverFailure(callback,request.request,e);
        }
    }

}
