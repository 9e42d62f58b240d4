/*
 * Shows a full-screen, zoomable viewer for a list of server-hosted photos passed in by the
 * launching Intent, and lets the user step through them with wrap-around, like or unlike a photo,
 * download it, or delete one uploaded from this device. Five parallel lists indexed by the shared
 * position field hold each photo's file name, uploader device id, sid, like count and this user's
 * like flag. Every navigation or deletion repeats one refresh sequence: counter text, like count,
 * heart state, delete-button visibility, then a Glide load that attaches PhotoViewAttacher once
 * the bitmap is ready. Server calls go through HttpAsyncTask with HttpParam pairs whose first
 * entry carries the endpoint.
 */
package com.veltanor.iden.s2021;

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

public class PhotoViewActivity extends Activity implements View.OnClickListener {
    ImageView imgview, back, next, before, menu;
    TextView cnt;
    String url;
    int position;
    LinearLayout heart_icon;
    TextView heart_off, heart_on, fav_cnt, save, del, home;
    /**
     * sidList, cntList and myfavList, together with deviceList and imageList below, are parallel
     * lists read at the same index. The deletion path removes one element from all five, so any
     * code that adds or removes items must keep their lengths equal.
     */
    ArrayList<String> sidList = new ArrayList<String>();
    ArrayList<Integer> cntList = new ArrayList<Integer>();
    ArrayList<Integer> myfavList = new ArrayList<Integer>();
    private ArrayList<String> deviceList;
    private ArrayList<String> imageList;
    PhotoViewAttacher photoViewAttacher;
    /**
     * Index into the five parallel lists of the photo on screen; every handler reads and writes
     * it, and it stays within 0 to imageList.size() - 1 while any photo remains.
     */
    SharedPreferences prefs;

    String sid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2021_photoview);

        Intent intent = getIntent();
        imageList = new ArrayList<>();
        // The lists come straight from the Intent extras. The launcher must supply all five with
        // the same length, or the get(position) calls below fail.
        imageList = intent.getStringArrayListExtra("array");
        deviceList = new ArrayList<>();
        deviceList = intent.getStringArrayListExtra("device");
        sidList = intent.getStringArrayListExtra("sidList");
        cntList = intent.getIntegerArrayListExtra("cntList");
        myfavList = intent.getIntegerArrayListExtra("myfavList");
        // position from the extra is only a fallback. The loop below replaces it with the index of
        // the first entry equal to url, and it is kept only if url is not in the list.
        position = intent.getIntExtra("position", 0);
        url = intent.getStringExtra("url");

        // Start at the image matching the given url
        for(int i=0;i<imageList.size();i++)
        {
            // Calling equals on url requires the "url" extra to be present; a missing extra gives
            // null here and this comparison throws NullPointerException.
            if(url.equals(imageList.get(i)))
            {
                position = i;
                break;
            }
        }

        menu = findViewById(R.id.menu);
        menu.setOnClickListener(this);

        back = findViewById(R.id.back);
        back.setOnClickListener(this);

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
        // The counter is one-based for display. For example, position 0 in a five-photo list shows
        // "1 / 5".
        cnt.setText((position+1) + " / " + imageList.size());

        // The delete button appears only when the photo's recorded uploader id equals this
        // device's ANDROID_ID, so users can remove only photos sent from their own device.
        if(deviceList.get(position).equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))) {
            del.setVisibility(View.VISIBLE);
        }
        else {
            del.setVisibility(View.GONE);
        }

        fav_cnt.setText(cntList.get(position) + " like");
        // Any positive flag counts as liked and shows the filled heart; zero shows the empty
        // heart. Only one of the two views is visible at a time.
        if(myfavList.get(position) > 0) {
            heart_off.setVisibility(View.GONE);
            heart_on.setVisibility(View.VISIBLE);
        }
        else {
            heart_off.setVisibility(View.VISIBLE);
            heart_on.setVisibility(View.GONE);
        }

        // The image path is the server's photo directory plus the file name. Unlike the later
        // loads, this first load has no thumbnail step.
        Glide.with(this)
                .load("https://photo-server.example:4447/voting/upload/photo/" + url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        // Returning false lets Glide go on with its default failure handling
                        // instead of treating the error as handled here.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        // The zoom attacher is created only after the drawable arrives, so it
                        // wraps the image that is actually shown. A new attacher is built on each
                        // load. Returning false still lets Glide put the drawable into imgview.
                        photoViewAttacher = new PhotoViewAttacher(imgview);
                        photoViewAttacher.setMaximumScale(10);
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imgview);
    }

    @Override
    public void finish() {
        // overridePendingTransition must follow super.finish() to replace the close animation.
        // Passing 0, 0 closes the viewer with no animation.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // A single listener handles every clickable view, switching on the view id. The delete,
        // save, previous, next, back, heart and menu views register it in onCreate.
        switch (v.getId()) {
            case R.id.del:
                new AlertDialog.Builder(this)
                        .setMessage("Are you sure you want to delete the photo?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The delete request runs in the background and its result is
                                // ignored. The local lists are changed at once, without waiting
                                // for the server.
                                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                                    @Override
                                    public void onResult(String result) {

                                    }
                                }).execute(new HttpParam("url", "https://photo-server.example:4447/voting/php/photo/del_photo.php"),
                                        new HttpParam("image", imageList.get(position)),
                                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                                // position is a primitive int, so remove selects the by-index
                                // overload on the Integer lists too, rather than removing a
                                // matching value. All five lists shrink together to keep their
                                // indexes aligned.
                                imageList.remove(position);
                                deviceList.remove(position);
                                sidList.remove(position);
                                cntList.remove(position);
                                myfavList.remove(position);
                                // When the last remaining photo is deleted there is nothing left
                                // to show, so the viewer closes.
                                if(imageList.size() == 0) {
                                    finish();
                                } else {
                                    // Removal shifts later items down, so the same index now holds
                                    // the next photo. Only when the deleted photo was last does
                                    // the index fall off the end and wrap to 0. For example,
                                    // deleting index 2 from three photos leaves size 2, so
                                    // position becomes 0.
                                    if(position == imageList.size()) {
                                        position = 0;
                                    }
                                    cnt.setText((position+1) + " / " + imageList.size());
                                    fav_cnt.setText(cntList.get(position) + " like");
                                    if(myfavList.get(position) > 0) {
                                        heart_off.setVisibility(View.GONE);
                                        heart_on.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        heart_off.setVisibility(View.VISIBLE);
                                        heart_on.setVisibility(View.GONE);
                                    }

                                    if(deviceList.get(position).equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))) {
                                        del.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        del.setVisibility(View.GONE);
                                    }

                                    // This repeats the onCreate refresh for the new current photo.
                                    // The 0.1f thumbnail request shows a one-tenth-size version
                                    // first, until the full image replaces it.
                                    Glide.with(PhotoViewActivity.this)
                                            .load("https://photo-server.example:4447/voting/upload/photo/" + imageList.get(position))
                                            .listener(new RequestListener<String, GlideDrawable>() {
                                                @Override
                                                public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                                    photoViewAttacher = new PhotoViewAttacher(imgview);
                                                    photoViewAttacher.setMaximumScale(10);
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
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .create()
                        .show();
                break;

            case R.id.save:
                // The download source is built from the same server path used for display. The
                // last segment after splitting on "/" becomes both the saved file name and the
                // notification title.
                String imageUrl = "https://photo-server.example:4447/voting/upload/photo/" + imageList.get(position);
                String[] splits = imageUrl.split("/");
                DownloadManager.Request req = new DownloadManager.Request(Uri.parse(imageUrl));
                // The file lands in the public Downloads directory and is offered to the media
                // scanner, so it can appear in gallery apps. A notification stays visible after
                // the download completes.
                req.allowScanningByMediaScanner();
                req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, splits[splits.length - 1]);
                req.setTitle(splits[splits.length - 1]);
                DownloadManager dm = (DownloadManager)v.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                // enqueue hands the transfer to the system DownloadManager, which runs it outside
                // this activity. Its returned id is not kept.
                dm.enqueue(req);
                break;

            case R.id.before:
                // Stepping back from the first photo wraps to the last. For example, with four
                // photos, position 0 becomes -1 and is reset to 3.
                position--;
                if(position < 0) {
                    position = imageList.size() - 1;
                }
                // This block repeats the onCreate refresh for the new index, from the counter
                // through the Glide load.
                cnt.setText((position+1) + " / " + imageList.size());
                fav_cnt.setText(cntList.get(position) + " like");
                if(myfavList.get(position) > 0) {
                    heart_off.setVisibility(View.GONE);
                    heart_on.setVisibility(View.VISIBLE);
                }
                else {
                    heart_off.setVisibility(View.VISIBLE);
                    heart_on.setVisibility(View.GONE);
                }

                if(deviceList.get(position).equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))) {
                    del.setVisibility(View.VISIBLE);
                }
                else {
                    del.setVisibility(View.GONE);
                }

                Glide.with(this)
                        .load("https://photo-server.example:4447/voting/upload/photo/" + imageList.get(position))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                photoViewAttacher = new PhotoViewAttacher(imgview);
                                photoViewAttacher.setMaximumScale(10);
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .thumbnail(0.1f)
                        .into(imgview);
                break;

            case R.id.next:
                // Stepping past the last photo wraps to the first. For example, with four photos,
                // position 3 becomes 4, which is more than 3, so it is reset to 0.
                position++;
                if(position > (imageList.size() - 1)) {
                    position = 0;
                }
                cnt.setText((position+1) + " / " + imageList.size());
                fav_cnt.setText(cntList.get(position) + " like");
                if(myfavList.get(position) > 0) {
                    heart_off.setVisibility(View.GONE);
                    heart_on.setVisibility(View.VISIBLE);
                }
                else {
                    heart_off.setVisibility(View.VISIBLE);
                    heart_on.setVisibility(View.GONE);
                }

                if(deviceList.get(position).equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))) {
                    del.setVisibility(View.VISIBLE);
                }
                else {
                    del.setVisibility(View.GONE);
                }

                Glide.with(this)
                        .load("https://photo-server.example:4447/voting/upload/photo/" + imageList.get(position))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                photoViewAttacher = new PhotoViewAttacher(imgview);
                                photoViewAttacher.setMaximumScale(10);
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .thumbnail(0.1f)
                        .into(imgview);
                break;

            case R.id.back:
                finish();
                break;

            // This case finishes the viewer in the same way as the back button.
            case R.id.close:
                finish();
                break;

            case R.id.heart_on:
                // Sends val "0" to the favour endpoint for this photo's sid and device. The reply
                // text, used as the new count, updates the label and the heart views once the
                // request completes.
                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String result) {
                        heart_on.setVisibility(View.GONE);
                        heart_off.setVisibility(View.VISIBLE);
                        fav_cnt.setText(result + " like");
                    }
                }).execute(new HttpParam("url", "https://photo-server.example:4447/voting/php/photo/set_favor.php"),
                        new HttpParam("sid", "" + sidList.get(position)),
                        new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("val", "0"));
                break;

            case R.id.heart_off:
                // Sends val "1" in the same request shape as the unlike case. On reply it switches
                // the heart to its filled state and shows the returned count.
                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String result) {
                        heart_on.setVisibility(View.VISIBLE);
                        heart_off.setVisibility(View.GONE);
                        fav_cnt.setText(result + " like");
                    }
                }).execute(new HttpParam("url", "https://photo-server.example:4447/voting/php/photo/set_favor.php"),
                        new HttpParam("sid", "" + sidList.get(position)),
                        new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("val", "1"));
                break;

            case R.id.heart_icon:
                // The heart's visible state decides the direction of the toggle. A visible filled
                // heart means the photo is currently liked, so the click removes the like.
                if(heart_on.getVisibility() == View.VISIBLE) {
                    new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            // fav_cnt is not changed locally in this case. It shows the server's
                            // count string only when the reply arrives.
                            fav_cnt.setText(result + " like");
                        }
                    }).execute(new HttpParam("url", "https://photo-server.example:4447/voting/php/photo/set_favor.php"),
                            new HttpParam("sid", "" + sidList.get(position)),
                            new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                            new HttpParam("val", "0"));
                    // The heart views and the local lists are updated right away, without waiting
                    // for the reply. cntList is changed locally so that navigating away and back
                    // shows the new count. For example, a count of 4 becomes 3.
                    heart_on.setVisibility(View.GONE);
                    heart_off.setVisibility(View.VISIBLE);
                    myfavList.set(position, 0);
                    cntList.set(position, cntList.get(position) - 1);
                }
                else {
                    new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            fav_cnt.setText(result + " like");
                        }
                    }).execute(new HttpParam("url", "https://photo-server.example:4447/voting/php/photo/set_favor.php"),
                            new HttpParam("sid", "" + sidList.get(position)),
                            new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                            new HttpParam("val", "1"));
                    // Mirrors the unlike branch: the flag becomes 1 and the local count goes up by
                    // one. For example, 4 becomes 5, while the label waits for the server's reply.
                    heart_on.setVisibility(View.VISIBLE);
                    heart_off.setVisibility(View.GONE);
                    myfavList.set(position, 1);
                    cntList.set(position, cntList.get(position) + 1);
                }
                break;

            case R.id.menu:
                Intent i_menu = new Intent(this, SideMenuActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing SideMenuActivity in the task and
                // closes the activities above it, instead of stacking a second copy. The menu
                // slides in from the left while this screen stays in place.
                i_menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i_menu);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
        }
    }
}
