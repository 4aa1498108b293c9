/*
 * Package-private response shape: a result code, a message and a data object that holds no fields.
 */
package com.fenridex.retailer.view.activity.entity;

class DemoData {


    /**
     * resultCode : 0
     * returnMsg : 执行成功
     * returnData : {}
     */

    private String resultCode;
    private String returnMsg;
    private ReturnDataBean returnData;

    public static class ReturnDataBean {
    }
}
