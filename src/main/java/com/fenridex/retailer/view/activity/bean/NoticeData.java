/*
 * Wraps the notice list. Each ReturnDataBean gives a notice's title, publish date and body text,
 * all as strings. There are getters only, so the parser supplies the values.
 */
package com.fenridex.retailer.view.activity.bean;

import java.util.List;

/**
 * Reply of queryOrganAfficheAction.do: the notices.
 */
public class NoticeData {
    /**
     * Null when the reply lacks returnData.
     */
    private List<ReturnDataBean> returnData;

    public List<ReturnDataBean> getReturnData() {
        return returnData;
    }

    public static class ReturnDataBean {
        private String title;
        private String publishDate;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getPublishDate() {
            return publishDate;
        }

        public String getContent() {
            return content;
        }
    }
}
