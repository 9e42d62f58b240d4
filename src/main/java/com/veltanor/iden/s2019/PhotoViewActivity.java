/*
 * Shows one server-hosted photo at a time from a list handed over in the launching Intent, with
 * pinch zoom, wrap-around paging, a like toggle, a download action and a delete action shown only
 * for this device's own uploads. onCreate reads five parallel lists that share one index (image
 * names, uploader device ids, sids, like counts and this device's like flags). It picks the
 * starting index by matching the "url" extra, fills the counter, like text, heart state and delete
 * button, and then loads the image with Glide. onClick moves position and repeats that same
 * refresh, sends like changes and deletions to server scripts through HttpAsyncTask, and queues
 * downloads with DownloadManager. All five lists must keep the same length and order, because
 * position indexes every one of them at once.
 */
package com.veltanor.iden.s2019;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veltanor.iden.R;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The activity is its own click listener, so every control set up in onCreate is routed through
 * the single onClick switch by view id.
 */
public class PhotoViewActivity extends Activity implements View.OnClickListener {
    ImageView imgview, back, menu, next, before;
    TextView home, save, del, cnt, fav_cnt;
    LinearLayout heart_icon;
    TextView heart_off, heart_on;
    PhotoViewAttacher photoViewAttacher;
    /**
     * imageList holds photo file names that are appended to the upload path to form image URLs.
     * deviceList holds the uploader's device id for each photo, which is compared with this
     * device's ANDROID_ID to decide whether delete is offered.
     */
    private ArrayList<String> imageList, deviceList;
    /**
     * sidList, cntList and myfavList are replaced by the Intent's lists in onCreate. sid values go
     * to the like script, cntList holds like counts, and a myfavList entry above zero means this
     * device has liked that photo.
     */
    ArrayList<String> sidList = new ArrayList<>();
    ArrayList<Integer> cntList = new ArrayList<>();
    ArrayList<Integer> myfavList = new ArrayList<>();
    /**
     * Index shared by all five lists; paging and deletion wrap it so it stays within 0 to size
     * minus one.
     */
    int position;
    String url, sid;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2019_photoview);

        // getStringArrayListExtra and getIntegerArrayListExtra return null for a missing key, so
        // the caller must supply every list extra, all with the same length.
        Intent intent = getIntent();
        imageList = new ArrayList<>();
        imageList = intent.getStringArrayListExtra("array");
        deviceList = new ArrayList<>();
        deviceList = intent.getStringArrayListExtra("device");
        sidList = intent.getStringArrayListExtra("sidList");
        cntList = intent.getIntegerArrayListExtra("cntList");
        myfavList = intent.getIntegerArrayListExtra("myfavList");
        // The passed position is only a fallback; the loop below overrides it with the index of
        // the first entry equal to url. For example, with array [a.jpg, b.jpg] and url b.jpg,
        // position becomes 1 and the counter reads "2 / 2".
        position = intent.getIntExtra("position", 0);
        url = intent.getStringExtra("url");

        for(int i=0; i<imageList.size(); i++){
            if(url.equals(imageList.get(i))){
                position = i;
                break;
            }
        }

        menu = findViewById(R.id.menu);
        menu.setOnClickListener(this);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        home = findViewById(R.id.home);
        home.setOnClickListener(this);

        imgview = findViewById(R.id.imageview);

        heart_icon = findViewById(R.id.heart_icon);
        heart_icon.setOnClickListener(this);
        heart_off = findViewById(R.id.heart_off);
        heart_on = findViewById(R.id.heart_on);
        fav_cnt = findViewById(R.id.fav_cnt);

        save = findViewById(R.id.save);
        save.setOnClickListener(this);
        del = findViewById(R.id.del);
        del.setOnClickListener(this);
        before = findViewById(R.id.before);
        before.setOnClickListener(this);
        next = findViewById(R.id.next);
        next.setOnClickListener(this);

        cnt = findViewById(R.id.cnt);

        cnt = findViewById(R.id.cnt);
        // The counter is one-based, so index 0 of 5 displays "1 / 5".
        cnt.setText((position+1) +" / "+ imageList.size());
        // Delete is offered only when the photo's recorded uploader id equals this device's
        // ANDROID_ID.
        if(deviceList.get(position).equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))){
            del.setVisibility(View.VISIBLE);
        }else{
            del.setVisibility(View.GONE);
        }
        fav_cnt.setText(String.valueOf(cntList.get(position))+" like");
        // The heart state comes from the stored flag rather than a server call, so it reflects the
        // list the caller passed in.
        if((myfavList.get(position))>0){
            heart_off.setVisibility(View.GONE);
            heart_on.setVisibility(View.VISIBLE);
        }else{
            heart_off.setVisibility(View.VISIBLE);
            heart_on.setVisibility(View.GONE);
        }
        // Image URL is the upload directory plus the file name. SOURCE disk caching keeps the
        // originally downloaded data, so revisiting a photo while paging can be served from disk.
        Glide.with(this).load("https://voting-server.example:4447/voting/upload/photo/"+url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The zoom attacher is built only after the drawable is ready, so it works
                        // on the loaded image; the scale limit allows zooming up to ten times.
                        photoViewAttacher = new PhotoViewAttacher(imgview);
                        photoViewAttacher.setMaximumScale(10.0f);
                        // Returning false lets Glide go on and set the drawable into imgview
                        // itself.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model,
                                               Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide's default behaviour,
                        // and no attacher is created for that image.
                        return false;
                    }

                })
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imgview);
    }

    /**
     * Passing 0, 0 removes the exit animation; back, home and deleting the last photo all end the
     * screen through this override.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // close shares the back branch and simply finishes.
            case R.id.close:
            case R.id.back:
                finish();
                break;
            case R.id.menu:
                // CLEAR_TOP reuses an existing side-menu instance and drops activities above it;
                // the menu slides in from the left while this screen stays in place.
                Intent intent1 = new Intent(PhotoViewActivity.this, SideMenuActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.home:
                // Returns to MainActivity with CLEAR_TOP and also finishes this screen so it is
                // not left on the back stack.
                Intent intent = new Intent(PhotoViewActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.heart_off:
                // Sends val 1 (like) with the photo's sid and this device's id; when the reply
                // arrives, it shows the filled heart and uses the returned text as the like count.
                // Only the views change here, not cntList or myfavList.
                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String value) {
                        heart_on.setVisibility(View.VISIBLE);
                        heart_off.setVisibility(View.GONE);
                        fav_cnt.setText(value+" like");
                    }
                }).execute(new HttpParam("url", "https://voting-server.example:4447/voting/php/photo/set_favor.php"),
                        new HttpParam("sid", ""+sidList.get(position)),
                        new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("val", "1"));
                break;
            case R.id.heart_on:
                // Same request with val 0 (unlike); on reply it shows the empty heart and the
                // returned count.
                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String value) {
                        heart_on.setVisibility(View.GONE);
                        heart_off.setVisibility(View.VISIBLE);
                        fav_cnt.setText(value+" like");
                    }
                }).execute(new HttpParam("url", "https://voting-server.example:4447/voting/php/photo/set_favor.php"),
                        new HttpParam("sid", ""+sidList.get(position)),
                        new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("val", "0"));
                break;
            // Chooses the direction from the heart currently on screen. The views and the stored
            // lists are flipped immediately, and the server reply later replaces only the count
            // text.
            case R.id.heart_icon:
                if(heart_on.getVisibility()==View.VISIBLE){
                    new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String value) {
                            fav_cnt.setText(value+" like");
                        }
                    }).execute(new HttpParam("url", "https://voting-server.example:4447/voting/php/photo/set_favor.php"),
                            new HttpParam("sid", ""+sidList.get(position)),
                            new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                            new HttpParam("val", "0"));
                    // The view change runs right after execute and does not wait for the reply, so
                    // the heart responds at once.
                    heart_on.setVisibility(View.GONE);
                    heart_off.setVisibility(View.VISIBLE);
                    // Updating the stored flag and count keeps paging consistent. For example, a
                    // liked photo with 5 likes becomes flag 0 and count 4, so returning to it
                    // later rebuilds "4 like" and the empty heart from the lists.
                    myfavList.set(position, 0);
                    cntList.set(position, cntList.get(position) - 1);
                }else{
                    new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String value) {
                            fav_cnt.setText(value+" like");
                        }
                    }).execute(new HttpParam("url", "https://voting-server.example:4447/voting/php/photo/set_favor.php"),
                            new HttpParam("sid", ""+sidList.get(position)),
                            new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                            new HttpParam("val", "1"));
                    heart_on.setVisibility(View.VISIBLE);
                    heart_off.setVisibility(View.GONE);
                    myfavList.set(position, 1);
                    // The mirror case: an unliked photo with 5 likes becomes flag 1 and count 6
                    // locally while val 1 is sent.
                    cntList.set(position, cntList.get(position) + 1);
                }
                break;
            case R.id.save:
                // The last path segment becomes the saved file name, so "dir/x.jpg" is saved as
                // x.jpg in the public Downloads folder.
                String filename=imageList.get(position);
                String fileUrl = "https://voting-server.example:4447/voting/upload/photo/"+filename;
                String[] name = fileUrl.split("/");
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
                // Media scanning lets gallery apps index the file, and VISIBILITY_VISIBLE shows a
                // notification while the download runs.
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name[name.length - 1]);
                request.setTitle(name[name.length - 1]);
                // DownloadManager is taken from the clicked view's context and runs the transfer
                // outside this activity, so leaving the screen does not cancel the download.
                DownloadManager dm = (DownloadManager)v.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);

                break;
            case R.id.del:
                // Deletion happens only after the user confirms in this dialog; cancel leaves
                // everything unchanged.
                new AlertDialog.Builder(this)
                        .setMessage("삭제하시겠습니까?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // continue with delete
                                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                                    @Override
                                    public void onResult(String value) {
                                    }
                                }).execute(new HttpParam("url", "https://voting-server.example:4447/voting/php/photo/del_photo.php"),
                                        new HttpParam("image", imageList.get(position)),
                                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                                // The entry is removed from all five lists at the same index, so
                                // they stay aligned for later lookups.
                                imageList.remove(position);
                                deviceList.remove(position);
                                sidList.remove(position);
                                cntList.remove(position);
                                myfavList.remove(position);
                                // Deleting the only photo closes the screen, since there is
                                // nothing left to index.
                                if(imageList.size()==0){
                                    finish();
                                }else{
                                    // After removal, the same index already names the following
                                    // photo; only when the last item was removed does it wrap to
                                    // 0. For example, with 3 photos, deleting index 2 leaves size
                                    // 2 and sets position to 0, while deleting index 1 shows the
                                    // former third photo at index 1.
                                    if(position==imageList.size()) {
                                        position = 0;
                                    }
                                    // Repeats the onCreate refresh for the new current photo:
                                    // counter, like count, heart state and delete visibility.
                                    cnt.setText((position+1) +" / "+ imageList.size());
                                    fav_cnt.setText(String.valueOf(cntList.get(position))+" like");
                                    if((myfavList.get(position))>0){
                                        heart_off.setVisibility(View.GONE);
                                        heart_on.setVisibility(View.VISIBLE);
                                    }else{
                                        heart_off.setVisibility(View.VISIBLE);
                                        heart_on.setVisibility(View.GONE);
                                    }
                                    if(deviceList.get(position).equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))){
                                        del.setVisibility(View.VISIBLE);
                                    }else{
                                        del.setVisibility(View.GONE);
                                    }

                                    // Reloads the new photo with a tenth-size thumbnail shown
                                    // first, and builds a new zoom attacher once the full image is
                                    // ready.
                                    Glide.with(PhotoViewActivity.this)
                                            .load("https://voting-server.example:4447/voting/upload/photo/"+imageList.get(position))
                                            .listener(new RequestListener<String, GlideDrawable>() {
                                                @Override
                                                public boolean onResourceReady(GlideDrawable resource, String model,
                                                                               Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                    photoViewAttacher = new PhotoViewAttacher(imgview);
                                                    photoViewAttacher.setMaximumScale(10.0f);
                                                    return false;
                                                }

                                                @Override
                                                public boolean onException(Exception e, String model,
                                                                           Target<GlideDrawable> target, boolean isFirstResource) {
                                                    return false;
                                                }

                                            })
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .thumbnail(0.1f)
                                            .into(imgview);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .create()
                        .show();
                break;
            case R.id.before:
                // Steps back with wrap-around. With 4 photos at index 0, position becomes -1 and
                // then 3, and the counter shows "4 / 4".
                position--;
                if(position<0){
                    position = imageList.size()-1;
                }
                // Each page change rebuilds every per-photo view from the lists, so the shared
                // lists are the only source of the page's state.
                cnt.setText((position+1) +" / "+ imageList.size());
                fav_cnt.setText(String.valueOf(cntList.get(position))+" like");
                if((myfavList.get(position))>0){
                    heart_off.setVisibility(View.GONE);
                    heart_on.setVisibility(View.VISIBLE);
                }else{
                    heart_off.setVisibility(View.VISIBLE);
                    heart_on.setVisibility(View.GONE);
                }
                if(deviceList.get(position).equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))){
                    del.setVisibility(View.VISIBLE);
                }else{
                    del.setVisibility(View.GONE);
                }
                // The reload creates a fresh PhotoViewAttacher for each new image when it is
                // ready; the thumbnail fills the view while the full image loads.
                Glide.with(this)
                        .load("https://voting-server.example:4447/voting/upload/photo/"+imageList.get(position))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model,
                                                           Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                photoViewAttacher = new PhotoViewAttacher(imgview);
                                photoViewAttacher.setMaximumScale(10.0f);
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model,
                                                       Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                        })
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .thumbnail(0.1f)
                        .into(imgview);
                break;
            case R.id.next:
                // Steps forward with wrap-around. With 4 photos at index 3, position becomes 4,
                // which is past the end, so it resets to 0 and the counter shows "1 / 4".
                position++;
                if(position>imageList.size()-1){
                    position=0;
                }
                cnt.setText((position+1) +" / "+ imageList.size());
                fav_cnt.setText(String.valueOf(cntList.get(position))+" like");
                if((myfavList.get(position))>0){
                    heart_off.setVisibility(View.GONE);
                    heart_on.setVisibility(View.VISIBLE);
                }else{
                    heart_off.setVisibility(View.VISIBLE);
                    heart_on.setVisibility(View.GONE);
                }
                if(deviceList.get(position).equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))){
                    del.setVisibility(View.VISIBLE);
                }else{
                    del.setVisibility(View.GONE);
                }
                // Same load as the before branch, using the cached source data and a tenth-size
                // preview.
                Glide.with(this)
                        .load("https://voting-server.example:4447/voting/upload/photo/"+imageList.get(position))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model,
                                                           Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                photoViewAttacher = new PhotoViewAttacher(imgview);
                                photoViewAttacher.setMaximumScale(10.0f);
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model,
                                                       Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                        })
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .thumbnail(0.1f)
                        .into(imgview);
                break;
        }
    }
}
