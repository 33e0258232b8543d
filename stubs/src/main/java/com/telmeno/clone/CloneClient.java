// Stand-in for the client of a companion cloning engine (arm64/arm32 host program, not available).
package com.telmeno.clone;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Hands a clone's settings to a companion engine. The stand-in companion keeps them in
 * files/clone_engine/<companion>.json ("uid/package" -> enabled).
 */
public class CloneClient {

    private final Context context;
    private final String companion;

    public CloneClient(Context context, String companion) {
        this.context = context;
        this.companion = companion;
    }

    public void sync(String packageName, int userId, CustomizeAppData data) {
        synchronized (CloneClient.class) {
            File f = new File(context.getFilesDir(), "clone_engine/" + companion + ".json");
            try {
                JSONObject root = new JSONObject();
                if (f.exists()) {
                    FileInputStream in = new FileInputStream(f);
                    byte[] buf = new byte[(int) f.length()];
                    int n = 0;
                    while (n < buf.length) {
                        int r = in.read(buf, n, buf.length - n);
                        if (r < 0) {
                            break;
                        }
                        n += r;
                    }
                    in.close();
                    root = new JSONObject(new String(buf, 0, n, "UTF-8"));
                }
                root.put(userId + "/" + packageName, data.enabled);
                f.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(f);
                out.write(root.toString().getBytes("UTF-8"));
                out.close();
            } catch (Exception e) {
                // the companion keeps its earlier settings
            }
        }
    }
}
