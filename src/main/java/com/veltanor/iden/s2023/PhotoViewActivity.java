/*
 * Shows one photo at a time from a server-hosted set, with controls to page through it, like or
 * unlike it, save it to the device and delete it. The launching Intent supplies five parallel
 * lists (image names, uploader device ids, photo ids, like counts, this device's like flags) plus
 * the name of the photo to open first. Every list is read at the shared position index, so a
 * single index drives the counter, like state, delete button and loaded image. Each page change or
 * delete repeats the same refresh steps: update the counter, like count and heart icons, show or
 * hide delete, then reload the image with Glide. Likes and deletes go to the server through
 * HttpAsyncTask.
 */
package com.veltanor.iden.s2023;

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
 * All view state is rebuilt from the field lists at position, so each action ends by calling the
 * same refresh sequence for the new index.
 */
public class PhotoViewActivity extends Activity implements View.OnClickListener {

    ImageView back, menu;
    ImageView imgview;
    LinearLayout heart_icon;
    TextView heart_off, heart_on;
    TextView fav_cnt;
    TextView save, del, cnt;
    ImageView before, next;

    /**
     * Image name from the Intent, used only in onCreate to pick the starting index and load the
     * first image.
     */
    String url;
    /**
     * Same length and order as the other three lists below; one index names one photo in all five.
     */
    private ArrayList<String> imageList, deviceList;
    /**
     * Photo ids sent as "sid" to the like endpoint; cntList holds like counts and myfavList holds
     * 1 when this device likes the photo, else 0.
     */
    ArrayList<String> sidList = new ArrayList<>();
    ArrayList<Integer> cntList = new ArrayList<>();
    ArrayList<Integer> myfavList = new ArrayList<>();
    TextView home;
    String sid;

    /**
     * Replaced after every successful image load, because the attacher wraps the ImageView's
     * current drawable.
     */
    PhotoViewAttacher photoViewAttacher;
    /**
     * Index into all five lists; next, before and delete keep it between 0 and size minus one by
     * wrapping.
     */
    int position = 0;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2021_photoview);
        Intent intent = getIntent();
        imageList = new ArrayList<String>();
        // Each list is read straight from the Intent extras, so the caller must pass all five with
        // matching lengths or the indexed reads below throw.
        imageList = intent.getStringArrayListExtra("array");
        deviceList = new ArrayList<String>();
        deviceList = intent.getStringArrayListExtra("device");
        sidList = intent.getStringArrayListExtra("sidList");
        cntList = intent.getIntegerArrayListExtra("cntList");
        myfavList = intent.getIntegerArrayListExtra("myfavList");
        // The position extra is only a fallback; the loop below replaces it with the first index
        // whose name equals the url extra. The url extra must be present, since url.equals would
        // throw on null.
        position = intent.getIntExtra("position", 0);
        this.url = intent.getStringExtra("url");

        for (int i = 0; i < imageList.size(); i++) {
            if (this.url.equals(imageList.get(i))) {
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
        // Counter is one-based: index 0 of 5 photos shows "1 / 5".
        cnt.setText((position+1) + " / " + imageList.size());
        // The device's ANDROID_ID is compared with the uploader id stored for each photo to decide
        // ownership.
        String device = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Delete is shown only for photos uploaded from this same device.
        if(deviceList.get(position).equals(device)) {
            del.setVisibility(View.VISIBLE);
        } else {
            del.setVisibility(View.GONE);
        }

        fav_cnt.setText(String.valueOf(cntList.get(position)) + " like");
        // Any positive flag counts as liked: the filled heart shows and the outline hides.
        if (myfavList.get(position) > 0) {
            heart_off.setVisibility(View.GONE);
            heart_on.setVisibility(View.VISIBLE);
        } else {
            heart_off.setVisibility(View.VISIBLE);
            heart_on.setVisibility(View.GONE);
        }

        // The stored image name is appended to the server's photo path to build the download URL.
        Glide.with(this).load("https://vote-server.example:4447/voting/upload/photo/"+this.url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        photoViewAttacher = new PhotoViewAttacher(imgview);
                        photoViewAttacher.setMaximumScale(10); // 최대 확대 크기를 10배까지 하겠다.
                        return false;
                    }
                }).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgview);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation ids close the screen without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save:
                // Save downloads the photo at the current index, not the one that was first
                // opened.
                String imgUrl = "https://vote-server.example:4447/voting/upload/photo/"+this.imageList.get(position);
                // The last path segment becomes the file name, e.g. a URL ending "/photo/a1.jpg"
                // gives "a1.jpg".
                String[] file = imgUrl.split("/");
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imgUrl));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                // The file goes to the public Downloads folder, and a notification stays visible
                // after completion.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file[file.length-1]);
                request.setTitle(file[file.length-1]);

                DownloadManager downloadManager = (DownloadManager) view.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                // enqueue returns at once; DownloadManager does the transfer in the background, so
                // nothing here waits on it.
                downloadManager.enqueue(request);
                break;
            case R.id.del:
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                // The delete request is sent only from the positive button; cancel closes the
                // dialog with no change.
                adb.setMessage("Are you sure you want to delete the photo?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String url = "https://vote-server.example:4447/voting/php/photo/del_photo.php";
                                // The endpoint is passed in the same array as the form fields
                                // "image" and "deviceid".
                                HttpParam[] param1 = new HttpParam[]{new HttpParam("url", url),
                                        new HttpParam("image", imageList.get(position)),
                                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))};
                                // The response is ignored; the local lists are changed right after
                                // execute, without waiting for the server.
                                HttpAsyncTask httpAsyncTask = new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                                    @Override
                                    public void onResult(String response) {
                                    }
                                });
                                httpAsyncTask.execute(param1);

                                // All five lists drop the same index, which keeps them aligned for
                                // every later read at position.
                                imageList.remove(position);
                                deviceList.remove(position);
                                sidList.remove(position);
                                cntList.remove(position);
                                myfavList.remove(position);
                                // Deleting the last remaining photo closes the screen, since there
                                // is nothing left to show.
                                if (imageList.size() == 0) {
                                    finish();
                                } else {
                                    // After removal the same index now points at the next photo;
                                    // if the last one was removed it wraps to the start, e.g. 3
                                    // photos at index 2 leave 2 photos and index 2 becomes 0.
                                    if (position == imageList.size())
                                        position = 0;
                                    cnt.setText((position + 1) + " / " + imageList.size());

                                    fav_cnt.setText(cntList.get(position) + " like");
                                    if (myfavList.get(position) > 0) {
                                        heart_off.setVisibility(View.GONE);
                                        heart_on.setVisibility(View.VISIBLE);
                                    } else {
                                        heart_off.setVisibility(View.VISIBLE);
                                        heart_on.setVisibility(View.GONE);
                                    }

                                    if (deviceList.get(position).equals(Settings.Secure.getString(PhotoViewActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
                                        del.setVisibility(View.VISIBLE);
                                    } else {
                                        del.setVisibility(View.GONE);
                                    }

                                    // Same refresh as paging; thumbnail(0.1f) first shows a
                                    // version at a tenth of the size while the full image loads.
                                    Glide.with(PhotoViewActivity.this).load("https://vote-server.example:4447/voting/upload/photo/"+imageList.get(position))
                                            .listener(new RequestListener<String, GlideDrawable>() {
                                                @Override
                                                public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                                    photoViewAttacher = new PhotoViewAttacher(imgview);
                                                    photoViewAttacher.setMaximumScale(10); // 최대 확대 크기를 10배까지 하겠다.
                                                    return false;
                                                }
                                            }).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(imgview);
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
                break;
            case R.id.heart_off :
                // Like request with val 1; the hearts swap only when the server replies, and the
                // reply text is shown as the new count.
                String url = "https://vote-server.example:4447/voting/php/photo/set_favor.php";
                HttpParam[] param1 = new HttpParam[]{new HttpParam("url", url),
                        new HttpParam("sid", sidList.get(position) + ""),
                        new HttpParam("deviceid", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID) + ""),
                        new HttpParam("val", "1")};
                HttpAsyncTask httpAsyncTask = new HttpAsyncTask(this, new HttpInterface() {
                    @Override
                    public void onResult(String response) {
                        heart_on.setVisibility(View.VISIBLE);
                        heart_off.setVisibility(View.GONE);

                        fav_cnt.setText(response + " like");
                    }
                });
                httpAsyncTask.execute(param1);

                break;
            // Next wraps past the end, e.g. with 3 photos index 2 moves to 0.
            case R.id.next:
                position++;
                if (position > imageList.size()-1) {
                    position = 0;
                }
                // The following steps repeat the onCreate refresh for the new index, in the same
                // order, so every view matches one photo.
                cnt.setText((position+1) + " / " + imageList.size());

                fav_cnt.setText(cntList.get(position) + " like");
                if (myfavList.get(position) > 0) {
                    heart_off.setVisibility(View.GONE);
                    heart_on.setVisibility(View.VISIBLE);
                } else {
                    heart_off.setVisibility(View.VISIBLE);
                    heart_on.setVisibility(View.GONE);
                }

                if (deviceList.get(position).equals(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
                    del.setVisibility(View.VISIBLE);
                } else {
                    del.setVisibility(View.GONE);
                }

                Glide.with(this).load("https://vote-server.example:4447/voting/upload/photo/"+imageList.get(position))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                photoViewAttacher = new PhotoViewAttacher(imgview);
                                photoViewAttacher.setMaximumScale(10); // 최대 확대 크기를 10배까지 하겠다.
                                return false;
                            }
                        }).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(imgview);

                break;
            case R.id.before:
                // Before wraps below zero to the last index, e.g. with 3 photos index 0 moves to
                // 2.
                position--;
                if (position < 0) {
                    position = imageList.size()-1;
                }
                cnt.setText((position+1) + " / " + imageList.size());

                fav_cnt.setText(cntList.get(position) + " like");
                if (myfavList.get(position) > 0) {
                    heart_off.setVisibility(View.GONE);
                    heart_on.setVisibility(View.VISIBLE);
                } else {
                    heart_off.setVisibility(View.VISIBLE);
                    heart_on.setVisibility(View.GONE);
                }

                if (deviceList.get(position).equals(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
                    del.setVisibility(View.VISIBLE);
                } else {
                    del.setVisibility(View.GONE);
                }

                Glide.with(this).load("https://vote-server.example:4447/voting/upload/photo/"+imageList.get(position))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                photoViewAttacher = new PhotoViewAttacher(imgview);
                                photoViewAttacher.setMaximumScale(10); // 최대 확대 크기를 10배까지 하겠다.
                                return false;
                            }
                        }).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(imgview);

                break;
            case R.id.heart_on :
                // Unlike request with val 0; as with the like case, the icons change only in the
                // server callback and the count shown is the server's reply.
                String url1 = "https://vote-server.example:4447/voting/php/photo/set_favor.php";
                HttpParam[] param2 = new HttpParam[]{new HttpParam("url", url1),
                        new HttpParam("sid", sidList.get(position) + ""),
                        new HttpParam("deviceid", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID) + ""),
                        new HttpParam("val", "0")};
                HttpAsyncTask httpAsyncTask2 = new HttpAsyncTask(this, new HttpInterface() {
                    @Override
                    public void onResult(String response) {
                        heart_on.setVisibility(View.GONE);
                        heart_off.setVisibility(View.VISIBLE);

                        fav_cnt.setText(response + " like");
                    }
                });
                httpAsyncTask2.execute(param2);

                break;
            // Both ids close the screen through the finish override, so no transition animation
            // plays.
            case R.id.back:
            case R.id.close:
                finish();
                break;
            case R.id.menu:
                Intent intent3 = new Intent(this, SideMenuActivity.class);
                // CLEAR_TOP makes the system remove activities above an existing SideMenuActivity
                // in the task and bring that instance forward instead of stacking a new one.
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent3);
                // The menu slides in from the left while this screen holds in place.
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.heart_icon :
                // toggle the like state and show the count returned by the server
                if (heart_on.getVisibility() == View.VISIBLE) {
                    url1 = "https://vote-server.example:4447/voting/php/photo/set_favor.php";
                    HttpParam[] param3 = new HttpParam[]{new HttpParam("url", url1),
                            new HttpParam("sid", sidList.get(position) + ""),
                            new HttpParam("deviceid", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID) + ""),
                            new HttpParam("val", "0")};
                    HttpAsyncTask httpAsyncTask3 = new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String response) {
                            fav_cnt.setText(response + " like");
                        }
                    });
                    // Unlike is applied locally right after sending: icons swap at once and the
                    // server's count replaces the text when the reply arrives.
                    httpAsyncTask3.execute(param3);

                    heart_on.setVisibility(View.GONE);
                    heart_off.setVisibility(View.VISIBLE);
                    // Local flag and count change too, so paging away and back shows the new
                    // state; e.g. 4 likes become 3 in cntList, though the text on screen shows
                    // whatever the server returns.
                    myfavList.set(position, 0);
                    cntList.set(position, cntList.get(position) - 1);
                } else {
                    //디비와 연결
                    url1 = "https://vote-server.example:4447/voting/php/photo/set_favor.php";
                    HttpParam[] param4 = new HttpParam[]{new HttpParam("url", url1),
                            new HttpParam("sid", sidList.get(position) + ""),
                            new HttpParam("deviceid", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID) + ""),
                            new HttpParam("val", "1")};
                    // Like mirrors the branch above with val 1; the reply only updates the count
                    // text.
                    HttpAsyncTask httpAsyncTask4 = new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String response) {
                            fav_cnt.setText(response + " like");
                        }
                    });
                    httpAsyncTask4.execute(param4);
                    heart_on.setVisibility(View.VISIBLE);
                    heart_off.setVisibility(View.GONE);
                    // Flag set to 1 and count raised by one, e.g. 4 becomes 5, so later refreshes
                    // from the lists match this like.
                    myfavList.set(position, 1);
                    cntList.set(position, cntList.get(position) + 1);
                }
                break;
        }
    }
}
