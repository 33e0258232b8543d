/*
 * Base for payloads that name their content type and stream their own bytes.
 */
package com.zenlalio.yljt.addgame;

import java.io.IOException;
import java.io.OutputStream;

public abstract class RequestBody {

    protected abstract String contentType();

    protected abstract void writeTo(OutputStream outputStream) throws IOException;

}
