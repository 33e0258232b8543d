package com.torsarix.nui.yhsuper.bean;

import java.util.List;

/**
 * Message list; each entry's type is news, feedback or text.
 */
public class MessageBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String type;
        private String create_time;
        private List<NewsBean> news;
        private FeedbackBean feedback;
        private TextBean text;

        public String getType() {
            return type;
        }

        public String getCreate_time() {
            return create_time;
        }

        public List<NewsBean> getNews() {
            return news;
        }

        public FeedbackBean getFeedback() {
            return feedback;
        }

        public TextBean getText() {
            return text;
        }

        public static class NewsBean {
            private String title;
            private String pic;
            private String url;

            public String getTitle() {
                return title;
            }

            public String getPic() {
                return pic;
            }

            public String getUrl() {
                return url;
            }
        }

        public static class FeedbackBean {
            private String title;
            private String content;
            private String feedback_type;
            private String feedback_title;

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getFeedback_type() {
                return feedback_type;
            }

            public String getFeedback_title() {
                return feedback_title;
            }
        }

        public static class TextBean {
            private String title;
            private String content;
            private String url;

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
