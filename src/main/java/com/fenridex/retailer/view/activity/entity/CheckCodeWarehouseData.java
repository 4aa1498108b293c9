/*
 * Holds a warehouse-check reply as read-only values: a return code and message, plus a nested bean
 * with one flag string. With no setters or constructors, every field stays null unless it is set
 * reflectively.
 */
package com.fenridex.retailer.view.activity.entity;

/**
 * Reply of checkCodeWarehouseAction.do: whether the code is in the user's warehouse ("1").
 */
public class CheckCodeWarehouseData {
    private String returnCode;
    private String returnMsg;
    private ReturnDataBean returnData;

    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public ReturnDataBean getReturnData() {
        return returnData;
    }

    public static class ReturnDataBean {
        /**
         * Kept as the String received; nothing here converts it to a boolean.
         */
        private String isInWarehouse;

        public String getIsInWarehouse() {
            return isInWarehouse;
        }
    }
}
