package com.fenridex.retailer.suppport.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.lorritra.library.utility.FileHelper;
import com.lorritra.library.utility.JSONHelper;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads code files, one request per file, as multipart part "idcodefile" with the file's operate
 * subtype and the bill fields that were set. User name, password and device id go into the URL
 * query as given, so the caller URL-encodes the password. Posts what 1 with the reply message when
 * every file is accepted, or what 0 with the first error text.
 */
public class UploadIdcodeRunnable implements Runnable {

    private Context mContext;
    private Handler mHandler;

    private String targetUrl;
    private String userName;
    private String password;
    private String[] operateSubTypes;
    private File[] files;
    private String organId;
    private String quantity;
    private String productId;
    private String billNo;

    public UploadIdcodeRunnable(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** One subtype per file, in the order of the files. */
    public void setOperateSubTypes(String[] operateSubTypes) {
        this.operateSubTypes = operateSubTypes;
    }

    public void setFiles(File[] files) {
        this.files = files;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    /** Planned quantities as a comma list, in the order of the product ids. */
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    /** Product ids as a comma list, e.g. "P1,P2,". */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    @Override
    public void run() {
        String url = String.format("%s?Username=%s&Password=%s&IMEI_number=%s", MyApp.getFullUrl(targetUrl),
                userName, password, MyApp.getIMEI());
        String message = "";
        for (int i = 0; i < files.length; i++) {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("operateSubType", operateSubTypes[i]);
            putIfSet(params, "organId", organId);
            putIfSet(params, "productId", productId);
            putIfSet(params, "quantity", quantity);
            putIfSet(params, "billNo", billNo);
            FileHelper.FormFile file = new FileHelper.FormFile(files[i].getName(), files[i], "idcodefile", "text/plain");
            String reply = FileHelper.uploadFileByHttp1(url, params, new FileHelper.FormFile[]{file});
            JSONObject json = JSONHelper.getJSONObject(reply);
            // No reply or one that is not JSON.
            if (json == null) {
                send(0, mContext.getString(R.string.toast_serverNoResponse));
                return;
            }
            message = JSONHelper.getString(json, "returnMsg");
            // Zero and positive codes are success, as everywhere in the backend's replies.
            if (JSONHelper.getInt(json, "returnCode") < 0) {
                send(0, message);
                return;
            }
        }
        send(1, message);
    }

    private static void putIfSet(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    private void send(int what, String text) {
        mHandler.sendMessage(Message.obtain(mHandler, what, text));
    }
}
