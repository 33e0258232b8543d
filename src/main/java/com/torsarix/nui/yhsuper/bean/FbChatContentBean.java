package com.torsarix.nui.yhsuper.bean;

/**
 * Feedback chat rows kept on the device.
 */
public class FbChatContentBean {

    public static class DataBean {
        private String type;
        private String content;
        private String time;
        private String messageTime;
        private String sendfbType;
        private String receiverfbType;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getMessageTime() {
            return messageTime;
        }

        public void setMessageTime(String messageTime) {
            this.messageTime = messageTime;
        }

        public String getSendfbType() {
            return sendfbType;
        }

        public void setSendfbType(String sendfbType) {
            this.sendfbType = sendfbType;
        }

        public String getReceiverfbType() {
            return receiverfbType;
        }

        public void setReceiverfbType(String receiverfbType) {
            this.receiverfbType = receiverfbType;
        }
    }
}
