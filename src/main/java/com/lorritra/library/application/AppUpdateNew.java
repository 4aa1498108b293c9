package com.lorritra.library.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.lorritra.library.R;
import com.lorritra.library.utility.CloudHelper;
import com.lorritra.library.utility.FileHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server whether a newer APK exists. If so it offers it in a dialog, downloads it to
 * saveDir/apkFileName and hands it to the system installer.
 */
public class AppUpdateNew {
    private final Context context;
    private final String url;
    private final Map<String, String> params;
    private final String saveDir;
    private final String apkFileName;
    private String packageName;
    private final Handler main = new Handler(Looper.getMainLooper());

    public AppUpdateNew(Context context, String url, Map<String, String> params, String saveDir, String apkFileName) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.saveDir = saveDir;
        this.apkFileName = apkFileName;
        this.packageName = context.getPackageName();
    }

    /** The package whose file provider, "<package>.fileprovider", lends the APK to the installer. */
    public void setPakageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Posts the params in the background. A reply whose codeField is 0 and whose urlField is set
     * offers the update, with msgField as the text. Any other reply is only toasted (msgField, or
     * "latest version" when empty), and only when showMsg is set.
     */
    public void checkUpdateInfo(final boolean showMsg, final String codeField, final String msgField, final String urlField) {
        ThreadUtils.getExecutorInstance().execute(() -> {
            final String reply = CloudHelper.getStringDataOfCloudByPostMap(url, params, "UTF-8");
            main.post(() -> onReply(reply, showMsg, codeField, msgField, urlField));
        });
    }

    private void onReply(String reply, boolean showMsg, String codeField, String msgField, String urlField) {
        JSONObject json = JSONHelper.getJSONObject(reply);
        if (json == null) {
            if (showMsg)
                MyDialog.showToast(context, context.getString(R.string.server_noreponse));
            return;
        }
        String msg = JSONHelper.getString(json, msgField);
        String apkUrl = JSONHelper.getString(json, urlField);
        if (JSONHelper.getInt(json, codeField) != 0 || StringHelper.isNullOrEmpty(apkUrl)) {
            if (showMsg)
                MyDialog.showToast(context, StringHelper.isNullOrEmpty(msg) ? context.getString(R.string.update_latest) : msg);
            return;
        }
        // the screen may have closed while the check ran
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;
        new AlertDialog.Builder(context)
                .setTitle(R.string.update_title)
                .setMessage(msg)
                .setPositiveButton(R.string.update_now, (dialog, which) -> download(apkUrl))
                .setNegativeButton(R.string.update_later, null)
                .show();
    }

    private void download(final String apkUrl) {
        MyDialog.showProgressDialog(context, "", context.getString(R.string.update_downloading));
        ThreadUtils.getExecutorInstance().execute(() -> {
            final boolean ok = FileHelper.downloadFile(saveDir, apkFileName, apkUrl, null);
            main.post(() -> {
                MyDialog.dismissProgressDialog();
                if (ok)
                    install(new File(saveDir, apkFileName));
                else
                    MyDialog.showToast(context, context.getString(R.string.update_download_failed));
            });
        });
    }

    private void install(File apk) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, packageName + ".fileprovider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
