package com.fenridex.retailer.view.activity.entity;

/**
 * Reply of queryNotReadOrganAfficheAction.do: the count of unread notices.
 */
public class NotReadData {
    private ReturnDataBean returnData;

    public ReturnDataBean getReturnData() {
        return returnData;
    }

    public static class ReturnDataBean {
        private int count;

        public int getCount() {
            return count;
        }
    }
}
