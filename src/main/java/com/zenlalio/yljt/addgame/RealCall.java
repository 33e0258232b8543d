/*
 * Represents one request bound to a client configuration, executed by an HttpEngine either
 * synchronously or as a queued task. execute runs the engine through the Dispatcher and waits for
 * the result, while executeInline runs it on the calling thread. enqueue and enqueueDirect hand a
 * TaskRunnable to the Dispatcher for callback delivery. The canceled flag set here is the one
 * HttpEngine reads before and after the exchange.
 */
package com.zenlalio.yljt.addgame;

import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class RealCall implements Call2 {

    final HttpClient.Config options;
    final Request request;
    private Engine engine= new HttpEngine();
    private boolean canceled=false;

    public RealCall(HttpClient.Config options, Request request) {
        this.options = options;
        this.request = request;
    }

    @Override
    public HttpResponse2 execute() {

        ExecuteCallable executeCallable=new ExecuteCallable();

        try {
            // Submits to the Dispatcher's shared instance and returns its result; the two caught
            // exceptions fall through to the fallback response.
            return Dispatcher.getInstance().submit(executeCallable);

        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The fallback reply carries code 400, a fixed message and a ResponseData built from null,
        // so callers get an object instead of an exception.
        return new HttpResponse2.HttpResponseBuilder().setCode(HttpURLConnection.HTTP_BAD_REQUEST).setMessage("\u7efe\u8de8\u25bc\u5bee\u509a\u7236\u6d93\ue15f\u67c7").setBody(new ResponseData(null)).build();
    }

    @Override
    public HttpResponse2 executeInline() {

        try {
            // Runs on the current thread. Any exception, including the IOException HttpEngine
            // throws for codes outside 200–399, becomes the fallback response below.
            return engine.execute(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new HttpResponse2.HttpResponseBuilder().setCode(HttpURLConnection.HTTP_BAD_REQUEST).setMessage("\u7efe\u8de8\u25bc\u5bee\u509a\u7236\u6d93\ue15f\u67c7").setBody(new ResponseData(null)).build();
    }

    @Override
    public void enqueue(Callback2 callback2) {
        TaskRunnable runnable=new TaskRunnable(this,callback2,engine);
        // The task is wrapped in a FutureTask with a null result, since the outcome reaches the
        // caller through the callback.
        FutureTask futureTask = new FutureTask<>(runnable,null);

        Dispatcher.getInstance().execute(futureTask);
    }

    @Override
    public void enqueueDirect(Callback2 callback2) {
        // Works like enqueue but passes Delivery.DIRECT to TaskRunnable.
        TaskRunnable runnable=new TaskRunnable(this,callback2,engine,Delivery.DIRECT);
        FutureTask futureTask = new FutureTask<>(runnable,null);

        Dispatcher.getInstance().execute(futureTask);
    }

    /**
     * Only records the flag. A request already in progress sees it when HttpEngine checks again
     * after reading the status code.
     */
    public void setCanceled(boolean b) {
        this.canceled=b;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }


    /**
     * This Callable adapter lets the Dispatcher run the engine for this call and return its
     * HttpResponse2.
     */
    class ExecuteCallable implements Callable{

        @Override
        public Object call() throws Exception {
            return runEngine();
        }

        public HttpResponse2 runEngine() throws Exception {
            return engine.execute(RealCall.this);
        }
    }
}
