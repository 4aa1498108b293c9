package com.fenridex.retailer.view.activity.complaint.bean;

/**
 * Reply of qr/complaint/upload-image (the id of the stored photo) and of qr/complaint/add.
 */
public class UploadImageData {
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
        private String imageId;

        public String getImageId() {
            return imageId;
        }
    }
}
