/*
 * Holds string constants only: one top-level name, and three in the non-static nested
 * UploadConfigKeys, which are still reachable statically.
 */
package com.zenlalio.yljt.ara40lhg.xjt35f.prefkeys;

public class UploadKeys {
    public static final String SP_UPLOAD_APP = "spUploadApp";

    public class UploadConfigKeys {
        public static final String SERVER_UPLOAD_CONFIG = "server_upload_config";
        public static final String LOCAL_APP_INFO = "local_app_info";
        public static final String EMPTY_CACHE = "empty_cache";
    }
}
