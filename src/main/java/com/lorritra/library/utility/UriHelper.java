/*
 * Turns a picked uri into a file path. File uris give their own path, and any other scheme is
 * looked up in the content resolver's DATA column.
 */
package com.lorritra.library.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path of a picked content or file uri.
 */
public class UriHelper {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            // A null cursor or a query with no rows falls through to null; the cursor is closed on
            // every return.
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
        return null;
    }
}
