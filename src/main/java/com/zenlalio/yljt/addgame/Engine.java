package com.zenlalio.yljt.addgame;

/**
 * Performs one call on the calling thread and returns its response.
 */
public interface Engine {

    HttpResponse2 execute(RealCall call) throws Exception;
}
