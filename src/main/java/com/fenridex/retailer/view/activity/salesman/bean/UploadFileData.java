package com.fenridex.retailer.view.activity.salesman.bean;

/**
 * Reply of uploadVisitLogFile (Gson): on returnCode "0" returnMsg is the stored file's id.
 */
public class UploadFileData {
    private String returnCode;
    private String returnMsg;

    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }
}
