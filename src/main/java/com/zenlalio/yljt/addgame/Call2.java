package com.zenlalio.yljt.addgame;

/**
 * An HTTP call: run on the dispatcher (execute, enqueue) or on the calling thread (executeInline).
 */
public interface Call2 extends Cancelable {

    HttpResponse2 execute();

    HttpResponse2 executeInline();

    void enqueue(Callback2 callback2);

    void enqueueDirect(Callback2 callback2);
}
