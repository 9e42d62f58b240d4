/*
 * Full-screen image viewer. onCreate reads the image address from the "page" extra, loads it with
 * Glide into the image view, and attaches PhotoView once the image is ready so it can be
 * pinch-zoomed. Both the close button and finish() end the screen without a transition animation.
 */
package com.veltanor.iden.s2021;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veltanor.iden.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends Activity {
    SharedPreferences prefs;
    PhotoViewAttacher photoViewAttacher;
    ImageView imgview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2019_imageview);
        Intent intent = getIntent();
        String path = intent.getStringExtra("page");
        imgview = (ImageView) findViewById(R.id.imageview);


        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Returning false from both callbacks leaves Glide's normal handling in place, so on
        // success the loaded drawable is still set into imgview after the attacher is created.
        Glide.with(this).load(path).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The attacher is created only after a successful load, so photoViewAttacher stays
                // null if the image fails. The value 10 allows up to ten-times zoom.
                photoViewAttacher = new PhotoViewAttacher(imgview);
                photoViewAttacher.setMaximumScale(10);
                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgview);
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
