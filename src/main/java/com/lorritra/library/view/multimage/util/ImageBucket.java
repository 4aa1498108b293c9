package com.lorritra.library.view.multimage.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one album (a media-store bucket).
 */
public class ImageBucket {
    public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
