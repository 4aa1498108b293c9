package com.fenridex.retailer.view.activity.complaint;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.gyf.barlibrary.ImmersionBar;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;

/**
 * Shows one image full screen, from a local file path when one is passed and otherwise loaded from
 * a URL with Glide. Tapping the image closes the screen.
 */
public class PhotoViewActivity extends AppBaseActivity {
    PhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_photo_view);
        ImmersionBar.with(this)
                .statusBarColor(R.color.black)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    protected void initView() {
        String imageUrl = getIntent().getStringExtra("imageUrl");
        String imagePath = getIntent().getStringExtra("imagePath");
        photoView = findViewById(R.id.photoView);
        if (!TextUtils.isEmpty(imagePath)){
            photoView.setImageURI(Uri.parse("file://" + imagePath));
        }else {
            Glide.with(this).load(imageUrl).into(photoView);
        }


    }

    @Override
    protected void setListener() {
      // The click goes to onClick, where a tap on the photo finishes the activity.
      photoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.photoView:
                finish();
                break;
        }
    }
}
