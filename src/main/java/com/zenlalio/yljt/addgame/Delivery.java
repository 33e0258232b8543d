/*
 * Chooses the thread on which a Callback2 hears of a request's outcome. MAIN_THREAD wraps each
 * call in a Runnable posted to a Handler on the main looper, so the callback runs later on the UI
 * thread, in the order posted. DIRECT invokes the callback at once on the calling thread.
 */
package com.zenlalio.yljt.addgame;

import android.os.Handler;
import android.os.Looper;

public interface Delivery {

    void deliverFailure(Callback2 callback2, Request request,Exception exception);

    void deliverSuccess(Callback2 callback2, HttpResponse2 response);

    // 运作在主线程
    public static final Delivery MAIN_THREAD = new Delivery() {
        // Created once, on the main looper, so every delivery made through MAIN_THREAD, from any
        // thread, goes through this one handler.
        Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void deliverSuccess(final Callback2 callback, final HttpResponse2 response) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The parameters are declared final so this posted Runnable can capture them.
                    callback.onSuccess(response);
                }
            });

        }

        @Override
        public void deliverFailure(final Callback2 callback, final Request request,  final Exception e) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(request,e);
                }
            });
        }

        public void cancelAll(){
            handler.removeCallbacksAndMessages(null);
        }

        private void post(Runnable runnable){
            handler.post(runnable);
        }
    };

    // 在当前线程直接回调
    public static final Delivery DIRECT = new Delivery() {
        @Override
        public void deliverSuccess(Callback2 callback, HttpResponse2 response) {
            // Runs synchronously inside the caller, so a callback delivered from a worker thread
            // also runs on that worker thread.
            callback.onSuccess(response);
        }

        @Override
        public void deliverFailure(Callback2 callback, Request request, Exception e) {
            callback.onFailure(request,e);
        }
    };
}
