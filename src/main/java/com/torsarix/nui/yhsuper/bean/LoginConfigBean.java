package com.torsarix.nui.yhsuper.bean;

/**
 * Login configuration: the server's RSA public key (Base64 X.509) and an app token.
 */
public class LoginConfigBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String public_key;
        private String token;

        public String getPublic_key() {
            return public_key;
        }

        public String getToken() {
            return token;
        }
    }
}
