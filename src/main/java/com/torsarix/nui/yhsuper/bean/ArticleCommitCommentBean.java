package com.torsarix.nui.yhsuper.bean;

/**
 * Answer of posting a comment: data.e 0 is success.
 */
public class ArticleCommitCommentBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int e;

        public int getE() {
            return e;
        }
    }
}
