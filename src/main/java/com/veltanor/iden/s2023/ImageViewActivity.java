/*
 * Full-screen image viewer that reads an image address from the "page" extra and loads it with
 * Glide into one ImageView. Once the image is in place, it attaches PhotoView for pinch zoom up to
 * ten times. A close button finishes the activity, and finish() is overridden so leaving has no
 * animation.
 */
package com.veltanor.iden.s2023;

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
    ImageView imgview;
    SharedPreferences prefs;

    PhotoViewAttacher photoViewAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2023_imageview);

        Intent i = getIntent();
        String page = i.getStringExtra("page");

        imgview=(ImageView)findViewById(R.id.imageview);



        ImageView close = (ImageView)findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               finish();
            }
        });



        // DiskCacheStrategy.SOURCE keeps the downloaded source data on disk, so reopening the same
        // address can skip the network.
        Glide.with(this)
                .load(page)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure itself instead of treating
                        // it as consumed.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Enable pinch zoom once the image is loaded
                        photoViewAttacher = new PhotoViewAttacher(imgview);
                        photoViewAttacher.setMaximumScale(10.0f);
                        // Returning false leaves Glide to set the drawable into imgview as usual.
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imgview);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }



}
