/*
 * Asks an update endpoint whether a newer APK of this app exists. It collects the device IMEI, a
 * fixed app name, the installed version name and the platform type as request parameters. It then
 * hands them to AppUpdateNew with a save directory and file name built from the app name.
 */
package com.fenridex.retailer.suppport.common;

import android.content.Context;

import com.lorritra.library.application.AppUpdateNew;
import com.lorritra.library.utility.CommonHelper;

import java.util.HashMap;
import java.util.Map;

public class APKUpdate {
    public static void checkAPKVersion(Context context, boolean showMsg) {
        String savePath = CommonHelper.getExternalStoragePath() + "/" + CommonHelper.getAppPackageName(context);

        Map<String, String> params = new HashMap<>();
        params.put("IMEI_number", CommonHelper.getIMEI(context));
        params.put("appName", "RTCISCP");
        params.put("appVersion", CommonHelper.getAppVersionName(context));
        params.put("appType", "android");
        AppUpdateNew update = new AppUpdateNew(context, "https://update.example/RTCI/phone/checkVersionAction.do", params, savePath, "RTCISCP" + ".apk");
        update.setPakageName(CommonHelper.getAppPackageName(context));
        // The three strings name the response fields read for the result code, message and
        // download address. showMsg is passed through unchanged.
        update.checkUpdateInfo(showMsg, "returnCode", "returnMsg", "downloadUrl");
    }
}
