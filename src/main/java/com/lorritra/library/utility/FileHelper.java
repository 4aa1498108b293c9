package com.lorritra.library.utility;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Local files and HTTP file transfer. Network methods run on the calling thread.
 */
public class FileHelper {
    private static final String TAG = "FileHelper";

    /** One file part of a multipart upload. */
    public static class FormFile {
        private String fileName;
        private File file;
        private String paramName;
        private String contentType;

        public FormFile(String fileName, File file, String paramName, String contentType) {
            this.fileName = fileName;
            this.file = file;
            this.paramName = paramName;
            this.contentType = contentType;
        }
        public String getFileName() {
            return fileName;
        }
        public File getFile() {
            return file;
        }
        public String getParamName() {
            return paramName;
        }
        public String getContentType() {
            return contentType;
        }
    }

    /** GETs url and returns the body decoded with charset, or null on any failure. */
    public static String downloadFileContent(String url, String charset) {
        try {
            return OkHttpUtils.requestString(url, null, charset);
        } catch (Exception e) {
            Log.e(TAG, "get " + url + " failed", e);
            return null;
        }
    }

    /** Writes content as UTF-8 to filesDir/fileName, replacing the file. */
    public static void writeFile(Context context, String fileName, String content) throws IOException {
        OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName));
        try {
            out.write(StringHelper.nullValue(content, "").getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /** Copies src to dest, creating dest's folders. Failures are logged and give false. */
    public static boolean copyFile(String src, String dest) {
        try {
            File target = new File(dest);
            if (target.getParentFile() != null) target.getParentFile().mkdirs();
            InputStream in = new FileInputStream(src);
            try {
                copy(in, new FileOutputStream(target));
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy " + src + " failed", e);
            return false;
        }
    }

    /** Reads the whole stream as text in charset and closes it. */
    public static String readAllText(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), OkHttpUtils.charset(charset));
    }

    /** Deletes filesDir/fileName; false when it was not deleted. */
    public static boolean delFile(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).delete();
    }

    /**
     * Posts params and files as multipart/form-data and returns the UTF-8 reply, or null on any
     * failure (also when there is nothing to send).
     */
    public static String uploadFileByHttp1(String url, Map<String, String> params, FormFile[] files) {
        try {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() != null) body.addFormDataPart(entry.getKey(), StringHelper.nullValue(entry.getValue(), ""));
                }
            }
            if (files != null) {
                for (FormFile f : files) {
                    if (f == null) continue;
                    MediaType type = MediaType.parse(StringHelper.nullValue(f.getContentType(), "application/octet-stream"));
                    body.addFormDataPart(f.getParamName(), f.getFileName(), RequestBody.create(type, f.getFile()));
                }
            }
            return OkHttpUtils.requestString(url, body.build(), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "upload " + url + " failed", e);
            return null;
        }
    }

    /**
     * GETs url and saves the body bytes unchanged as dir/fileName (charset is not needed for
     * that). The body goes to a temporary file first, so a failed download leaves any existing
     * file untouched. False on any failure.
     */
    public static boolean downloadFile(String dir, String fileName, String url, String charset) {
        File folder = new File(dir);
        File target = new File(folder, fileName);
        File temp = new File(folder, fileName + ".tmp");
        try {
            folder.mkdirs();
            Request request = new Request.Builder().url(url).build();
            try (Response response = OkHttpUtils.CLIENT.newCall(request).execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + url);
                copy(response.body().byteStream(), new FileOutputStream(temp));
            }
            if (target.exists() && !target.delete()) throw new IOException("cannot replace " + target);
            if (!temp.renameTo(target)) throw new IOException("cannot rename " + temp);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "download " + url + " failed", e);
            temp.delete();
            return false;
        }
    }

    /** The last path segment of url without query or fragment, or "" for null. */
    public static String getFileName(String url) {
        if (url == null) return "";
        int end = url.length();
        int q = url.indexOf('?');
        if (q >= 0) end = q;
        int h = url.indexOf('#');
        if (h >= 0 && h < end) end = h;
        String path = url.substring(0, end);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Copies in to out and closes out. */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        } finally {
            out.close();
        }
    }
}
