/*
 * Holds WX_APP_ID, WX_APP_SECRET and a nested ShareScene.SCENE_TYPE value as static constants.
 */
package com.zenlalio.yljt.addgame;

public class WxConstants {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    public static class ShareScene{
        public static final int SCENE_TYPE = 3;
    }
}
