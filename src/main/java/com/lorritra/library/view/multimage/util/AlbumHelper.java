package com.lorritra.library.view.multimage.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's pictures grouped by album, read from the media store.
 */
public class AlbumHelper {
    private static AlbumHelper instance;
    private Context context;
    private final Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
    private boolean loaded = false;

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Reads the media store on the first call and whenever refresh is set; otherwise returns the
     * albums read before, with the pictures added since.
     */
    public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !loaded) {
            buckets.clear();
            String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
            try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    ImageItem item = new ImageItem();
                    item.imagePath = cursor.getString(0);
                    addImage(cursor.getString(1), item);
                }
            }
            loaded = true;
        }
        return new ArrayList<ImageBucket>(buckets.values());
    }

    /**
     * Adds a picture to the album of that name, making the album when it is new.
     */
    public synchronized void addImage(String bucketName, ImageItem item) {
        ImageBucket bucket = buckets.get(bucketName);
        if (bucket == null) {
            bucket = new ImageBucket();
            buckets.put(bucketName, bucket);
        }
        bucket.imageList.add(item);
    }
}
