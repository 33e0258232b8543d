/*
 * Holds a response body as bytes, either given directly or drained from a stream, and decodes it
 * as UTF-8 text on request.
 */
package com.zenlalio.yljt.addgame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResponseData {

    byte[] data;

    public ResponseData(byte[] bytes) {
        this.data = bytes;
    }

    public ResponseData(InputStream in, Cancelable cancelable) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] temp = new byte[1024];
        int len = 0;
        // Cancellation is checked before each 1024-byte read, so a read that is already blocked
        // finishes first, and a cancelled copy keeps the bytes read so far.
        while (!cancelable.isCanceled() && (len = in.read(temp)) != -1) {
            buffer.write(temp, 0, len);
        }
         data = buffer.toByteArray();
         IoUtil.close(in);
         IoUtil.close(buffer);
    }


    public byte[] getData(){
        return data;
    }


    public String asString(){
        try {
            // Null data makes the String constructor throw; the exception is caught here, so
            // asString and toString return null instead.
            return new String(getData(),"UTF-8");
        }catch (Exception e){
            Logger.logError("byte can't change to utf-8 "+data);
        }
        return null;
    }

    @Override
    public String toString() {
        return asString();
    }
}
