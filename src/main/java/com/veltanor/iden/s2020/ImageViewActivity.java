/*
 * Shows one image full screen with pinch zoom and a close button. onCreate reads the address from
 * the "page" extra and has Glide load it into the image view. A PhotoViewAttacher is attached only
 * once the image is ready, so zooming works on the loaded drawable. finish is overridden so that
 * leaving plays no animation.
 */
package com.veltanor.iden.s2020;

import android.app.Activity;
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
    ImageView imgview;
    PhotoViewAttacher photoViewAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2019_imageview);
        String url = getIntent().getStringExtra("page");
        imgview = (ImageView) findViewById(R.id.imageview);

        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Returning false from both callbacks lets Glide carry on with its default handling, so
        // the image is still set on the view and failures follow the normal error path. SOURCE
        // caches the downloaded original data on disk.
        Glide.with(this).load(url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Created after the load rather than in onCreate, so the attacher works with the
                // drawn image. A maximum scale of 10 allows zooming up to ten times.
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
