/*
 * Wraps the banner list. Each ReturnDataBean pairs an image address with a content address. There
 * are getters only, so the values come from the parser.
 */
package com.fenridex.retailer.view.activity.bean;

import java.util.List;

/**
 * Reply of queryBannerAction.do.
 */
public class BannerData {
    private List<ReturnDataBean> returnData;

    public List<ReturnDataBean> getReturnData() {
        return returnData;
    }

    public static class ReturnDataBean {
        private String picUrl;
        private String contentUrl;

        public String getPicUrl() {
            return picUrl;
        }

        public String getContentUrl() {
            return contentUrl;
        }
    }
}
