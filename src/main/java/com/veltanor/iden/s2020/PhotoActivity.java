/*
 * Shows a grid of photos held on a server, filtered by one of four tabs, lets the user favourite
 * or unfavourite each photo, and uploads a new photo taken with the camera or picked from the
 * gallery. Every fetch or upload goes through HttpAsyncTask, and its string result is posted as
 * message 1 to handle, which rebuilds GridAdapter from a JSON array. onResume and each tab click
 * fetch again using the current tab field. Tapping a cell opens PhotoViewActivity with the
 * adapter's index-aligned lists. A camera capture is written to a FileProvider URI held in
 * mCurrentPhotoPath, and onActivityResult scales that image, rotates it by its EXIF tag,
 * Base64-encodes it and uploads it.
 */
package com.veltanor.iden.s2020;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltanor.iden.R;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity is its own click listener: onCreate registers every tab, menu and picker view with
 * this, and onClick dispatches on the view id.
 */
public class PhotoActivity extends Activity implements View.OnClickListener {
    GridView gridView;
    GridAdapter gridAdapter;
    SharedPreferences prefs;
    TextView menu1,menu2,menu3,menu4;
    LinearLayout menu_line1,menu_line2,menu_line3,menu_line4;
    int menu_bg,menu_font,menu_bg_on,menu_font_on;
    /**
     * Tab id sent with every get_photo request. It starts at "-1", the same value menu4 sets, and
     * the add button is visible only while the tab holds that value.
     */
    String tab = "-1";
    boolean check = false;
    ImageView home;
    LinearLayout add,pic_layout;
    /**
     * Content URI the camera writes into. It is set in the cam case, read for request 101 in
     * onActivityResult, and replaced by cropImage.
     */
    Uri mCurrentPhotoPath;
    TextView cam,album,cancel;
    String path_url;

    /**
     * Created with the activity on the main thread, so handleMessage runs on that thread whichever
     * thread sends the message. Message what 1 carries a JSON array string of photos.
     */
    public final Handler handle = new Handler(){
        public void handleMessage(android.os.Message msg){
            if (msg.what == 1) {

                // Clearing first makes the grid show only the latest response instead of adding to
                // the old one.
                gridAdapter.reset();

                // A missing key or a malformed element throws, and the entries parsed before it
                // stay in the adapter.
                try {
                    JSONArray json = new JSONArray((String) msg.obj);
                    for(int i=0;i<json.length();i++){
                        // Each element must supply sid, url, cnt, deviceid and myfav. getInt also
                        // accepts numeric strings for cnt and myfav.
                        gridAdapter.add(new Photo(
                                json.getJSONObject(i).getString("sid"),
                                json.getJSONObject(i).getString("url"),
                                json.getJSONObject(i).getInt("cnt"),
                                json.getJSONObject(i).getString("deviceid"),
                                json.getJSONObject(i).getInt("myfav")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This runs after the catch as well, so a partly parsed or empty array still
                // redraws the grid.
                gridAdapter.notifyDataSetChanged();


            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's output address, kept across a restart while the camera is in front.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getParcelable("mCurrentPhotoPath");
        }
        setContentView(R.layout.s2020_photo);
        // These preferences supply the s2020_email and s2020_sid values sent with each upload.
        prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);
        ((ImageView) findViewById(R.id.menu)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gridview);

        // Zero turns off window animations, which matches finish, where the exit transition is
        // also cancelled.
        getWindow().setWindowAnimations(0);
        menu1 = (TextView) findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        menu2 = (TextView) findViewById(R.id.menu2);
        menu2.setOnClickListener(this);


        menu3 = (TextView) findViewById(R.id.menu3);
        menu3.setOnClickListener(this);
        menu4 = (TextView) findViewById(R.id.menu4);
        menu4.setOnClickListener(this);
        menu_line1 = (LinearLayout) findViewById(R.id.menu_line1);
        menu_line1.setOnClickListener(this);
        menu_line2 = (LinearLayout) findViewById(R.id.menu_line2);
        menu_line2.setOnClickListener(this);
        menu_line3 = (LinearLayout) findViewById(R.id.menu_line3);
        menu_line3.setOnClickListener(this);
        menu_line4 = (LinearLayout) findViewById(R.id.menu_line4);
        menu_line4.setOnClickListener(this);



        pic_layout = (LinearLayout) findViewById(R.id.pic_layout);
        pic_layout.setOnClickListener(this);
        add = (LinearLayout) findViewById(R.id.add);
        add.setOnClickListener(this);
        cam = (TextView) findViewById(R.id.cam);
        cam.setOnClickListener(this);
        album = (TextView) findViewById(R.id.album);
        album.setOnClickListener(this);

        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        home = (ImageView) findViewById(R.id.home);
        home.setOnClickListener(this);

        gridAdapter = new GridAdapter(this);
        gridView.setAdapter(gridAdapter);

        // The active tab is white with black text, and inactive tabs get the blue background with
        // lighter text. Each tab case in onClick reapplies these four pairs.
        menu_bg = Color.parseColor("#4b619c");
        menu_bg_on = Color.parseColor("#ffffff");
        menu_font = Color.parseColor("#8b99c2");
        menu_font_on = Color.parseColor("#000000");
        menu1.setTextColor(menu_font_on);
        menu1.setBackgroundColor(menu_bg_on);
        menu2.setTextColor(menu_font);
        menu2.setBackgroundColor(menu_bg);
        menu3.setTextColor(menu_font);
        menu3.setBackgroundColor(menu_bg);
        menu4.setTextColor(menu_font);
        menu4.setBackgroundColor(menu_bg);
        add.setVisibility(View.VISIBLE);

        BottomMenu bottomMenu = (BottomMenu) findViewById(R.id.bottom);
        bottomMenu.setting(this);


    }

    @Override
    public void onResume(){
        super.onResume();
        gridAdapter.reset();
        gridAdapter.notifyDataSetChanged();
        HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {

                Message msg = Message.obtain();
                msg.obj = result;
                msg.what=1;

                handle.sendMessage(msg);

            }
        });
        // Prefixing ANDROID_ID with "" turns a null into the string "null", so a non-null value is
        // always sent.
        task.execute(new HttpParam("url", Global.EZVURL+"php/photo/get_photo.php"),
                new HttpParam("code", Global.CODE),
                new HttpParam("tab", tab),
                new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

    }

    /**
     * Cancelling the transition here covers every close path, including back, home and the
     * camera-file error.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Holds a Photo list plus five lists that copy its fields by index. add and reset are the only
     * writers and keep all six lists the same length, so index i of each list describes the same
     * photo.
     */
    private class GridAdapter extends BaseAdapter {
        ArrayList<Photo> list = new ArrayList<Photo>();
        ArrayList<String> imageList = new ArrayList<String>();
        ArrayList<String> deviceList = new ArrayList<String>();
        ArrayList<String> sidList = new ArrayList<String>();
        ArrayList<Integer> cntList = new ArrayList<Integer>();
        ArrayList<Integer> myfavList = new ArrayList<Integer>();

        private final LayoutInflater inflater;


        public GridAdapter(Context context){
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Appends one photo to all six lists at the same index.
         */
        public void add(Photo object){
            list.add(object);
            imageList.add(object.url);
            deviceList.add(object.deviceid);
            sidList.add(object.sid);
            cntList.add(object.cnt);
            myfavList.add(object.myfav);


        }

        /**
         * Empties all six lists. Callers still have to call notifyDataSetChanged before the grid
         * redraws.
         */
        public void reset(){
            list.clear();
            imageList.clear();
            deviceList.clear();
            sidList.clear();
            cntList.clear();
            myfavList.clear();
        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Photo getItem(int position) {
            // Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh cell, and the listeners below capture this position and
            // these views.
            View v = inflater.inflate(R.layout.s2019_photo_gridview, parent, false);

            Photo item = getItem(position);

            ImageView photo = (ImageView) v.findViewById(R.id.photo);
            final TextView heart_off = (TextView) v.findViewById(R.id.heart_off);
            final TextView heart_on = (TextView) v.findViewById(R.id.heart_on);
            final TextView fav_cnt = (TextView) v.findViewById(R.id.fav_cnt);
            fav_cnt.setText(""+getItem(position).cnt);


            // Favouriting sends val 1 with this device id. The hearts swap, and the server's reply
            // text replaces the count, only once a result arrives.
            heart_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HttpAsyncTask task = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            heart_off.setVisibility(View.GONE);
                            heart_on.setVisibility(View.VISIBLE);
                            fav_cnt.setText(result);
                        }
                    });
                    task.execute(new HttpParam("url", Global.EZVURL +"php/photo/set_favor.php"),
                            new HttpParam("sid", getItem(position).sid),
                            new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                            new HttpParam("val", "1"));
                }
            });

            // Mirrors the favourite handler but sends val 0 to remove the favourite.
            heart_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HttpAsyncTask task = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            heart_on.setVisibility(View.GONE);
                            heart_off.setVisibility(View.VISIBLE);
                            fav_cnt.setText(result);
                        }
                    });
                    task.execute(new HttpParam("url", Global.EZVURL +"php/photo/set_favor.php"),
                            new HttpParam("sid", getItem(position).sid),
                            new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                            new HttpParam("val", "0"));

                }
            });


            // One of the two hearts is hidden: myfav above 0 keeps heart_on visible, and 0 or
            // below keeps heart_off visible.
            if(getItem(position).myfav > 0){
                heart_off.setVisibility(View.GONE);
            } else{
                heart_on.setVisibility(View.GONE);
            }

            // item.url is a file name under upload/photo/ on the server. thumbnail(0.1f) first
            // shows a tenth-size version while the full image loads, and SOURCE caching keeps the
            // original download on disk.
            Glide.with(PhotoActivity.this).load(Global.EZVURL+"upload/photo/"+item.url).
                    diskCacheStrategy(DiskCacheStrategy.SOURCE).
                    thumbnail(0.1f)
                    .centerCrop()
                    .into(photo);



            // Passes the adapter's own lists together with the tapped index, so the viewer
            // receives every photo currently in the grid, not just the tapped one.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(PhotoActivity.this, PhotoViewActivity.class);
                    intent.putExtra("url", getItem(position).url);
                    intent.putExtra("position", position);
                    intent.putExtra("array", imageList);
                    intent.putExtra("device", deviceList);
                    intent.putExtra("sidList", sidList);
                    intent.putExtra("cntList", cntList);
                    intent.putExtra("myfavList", myfavList);
                    startActivity(intent);
                }
            });



            return v;
        }
}


    /**
     * One grid entry as read from get_photo. sid is what set_favor receives, url is the file name
     * used for loading, cnt is the favourite count shown, and myfav above 0 marks the photo as
     * favourited by this device.
     */
    public class Photo {
        public String sid, url, deviceid;
        public int cnt;
        public int myfav;

        public Photo(String sid, String url, int cnt, String deviceid, int myfav) {
            this.sid = sid;
            this.url = url;
            this.cnt = cnt;
            this.deviceid = deviceid;
            this.myfav = myfav;
        }

    }


    @Override
    public void onClick(View v) {

        // The task is built before the switch, and only the four tab cases execute it. Its result
        // refreshes the grid through handle.
        HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = 1;
                Log.d("PhotoLog",result);
                handle.sendMessage(msg);
            }
        });

        Intent intent;
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.home:
                intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and drops the activities above
                // it, and finish also closes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.menu:
                intent = new Intent(this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);

                break;
            // Each tab case highlights its own label, dims the other three, stores its tab id and
            // refetches. Only menu4 makes the add button visible.
            case R.id.menu1:
                menu1.setTextColor(menu_font_on);
                menu1.setBackgroundColor(menu_bg_on);
                menu2.setTextColor(menu_font);
                menu2.setBackgroundColor(menu_bg);
                menu3.setTextColor(menu_font);
                menu3.setBackgroundColor(menu_bg);
                menu4.setTextColor(menu_font);
                menu4.setBackgroundColor(menu_bg);
                tab = "233";
                add.setVisibility(View.GONE);

                task.execute(new HttpParam("url", Global.EZVURL+"php/photo/get_photo.php"),
                        new HttpParam("tab", tab),
                        new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("code", Global.CODE)
                );
                break;
            case R.id.menu2:
                menu1.setTextColor(menu_font);
                menu1.setBackgroundColor(menu_bg);
                menu2.setTextColor(menu_font_on);
                menu2.setBackgroundColor(menu_bg_on);
                menu3.setTextColor(menu_font);
                menu3.setBackgroundColor(menu_bg);
                menu4.setTextColor(menu_font);
                menu4.setBackgroundColor(menu_bg);
                add.setVisibility(View.GONE);
                tab = "234";

                task.execute(new HttpParam("url", Global.EZVURL+"php/photo/get_photo.php"),
                        new HttpParam("tab", tab),
                        new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("code", Global.CODE)
                );
                break;
            case R.id.menu3:
                menu1.setTextColor(menu_font);
                menu1.setBackgroundColor(menu_bg);
                menu2.setTextColor(menu_font);
                menu2.setBackgroundColor(menu_bg);
                menu3.setTextColor(menu_font_on);
                menu3.setBackgroundColor(menu_bg_on);
                menu4.setTextColor(menu_font);
                menu4.setBackgroundColor(menu_bg);
                add.setVisibility(View.GONE);
                tab = "70";

                task.execute(new HttpParam("url", Global.EZVURL+"php/photo/get_photo.php"),
                        new HttpParam("tab", tab),
                        new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("code", Global.CODE)
                );
                break;
            case R.id.menu4:
                menu1.setTextColor(menu_font);
                menu1.setBackgroundColor(menu_bg);
                menu2.setTextColor(menu_font);
                menu2.setBackgroundColor(menu_bg);
                menu3.setTextColor(menu_font);
                menu3.setBackgroundColor(menu_bg);
                menu4.setTextColor(menu_font_on);
                menu4.setBackgroundColor(menu_bg_on);
                add.setVisibility(View.VISIBLE);
                tab = "-1";

                task.execute(new HttpParam("url", Global.EZVURL+"php/photo/get_photo.php"),
                        new HttpParam("tab", tab),
                        new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("code", Global.CODE)
                );
                break;

            // Opens the camera, album and cancel panel. cancel and a successful pick or capture
            // hide it again.
            case R.id.add:
                pic_layout.setVisibility(View.VISIBLE);
                break;

            case R.id.cam:

                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File f = null;

                // If the file cannot be created, the toast shows and the whole activity closes. f
                // stays null, so no camera is launched.
                try {
                    f = createImageFile();
                } catch (IOException e) {
                    Toast.makeText(this, "이미지 처리 오류! 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                    finish();
                }

                if (f != null) {
                    // The camera receives a FileProvider content URI, not a raw path. It is kept
                    // in the field because the 101 result is read from this URI, not from the
                    // returned intent.
                    mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.veltanor.iden.provider", f);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                    startActivityForResult(intent, 101);
                }
                break;
            case R.id.album:
                // ACTION_PICK over images returns the chosen image's URI in the result data under
                // request 100.
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(intent, 100);


                break;
            case R.id.cancel:
                pic_layout.setVisibility(View.GONE);
                break;

        }
    }


    /* 외부 저장소 /KOA/ 폴더에 임시 이미지 파일을 생성하는 메서드 */
    private File createImageFile() throws IOException {
        // Uses the time of day only: for example, 14:05:09 gives a prefix ending in _140509_.
        // createTempFile then adds a unique number before .jpg, so two shots in the same second
        // still get separate files.
        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        String imageFileName = "KOA_" + timeStamp + "_";
        // The result of mkdirs is not checked. If the folder is still missing, createTempFile
        // throws IOException to the caller.
        File storageDir = new File(Environment.getExternalStorageDirectory() + "/KOA/");
        if (!storageDir.exists())
            storageDir.mkdirs();
        path_url = Environment.getExternalStorageDirectory() + "/KOA/"
                + imageFileName + ".jpg";

        File image = File.createTempFile(imageFileName, /* 파일명 */
                ".jpg", /* 파일 확장자 */
                storageDir /* 디렉토리 */);
        return image;
    }


    /**
     * Rotates about the bitmap's centre with filtering. createBitmap sizes the result to fit the
     * turn, so a 700x525 bitmap rotated by 90 becomes 525x700. On success the input is recycled,
     * so callers must keep only the returned bitmap.
     */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        // A value of 0 degrees, or a null bitmap, returns the argument unchanged.
        if(degrees != 0 && null != bitmap) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                // An OutOfMemoryError here is swallowed, and the unrotated input is returned.
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap can hand back the same object, and recycling it in that case would
                // destroy the result itself.
                if (bitmap != converted) {
                    try {
                        bitmap.recycle();
                    } catch(OutOfMemoryError ex) {
                    }
                    bitmap = converted;
                }
            } catch(OutOfMemoryError ex) {
            }
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to storage_path, overwriting any existing file. A
     * path that cannot be opened is silently skipped, and the stream is closed in finally.
     */
    public void saveExifFile(Bitmap image_bitmap,String storage_path) {

        FileOutputStream fos = null;

        try {
            File saveFile = new File(storage_path);
            fos = new FileOutputStream(saveFile);
            image_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e1) {
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch(Exception e) {}
            }
        }
    }





    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Album path: the picked image's URI arrives in data.
        if (requestCode == 100) { // 앨범에서 선택

            if (resultCode == RESULT_OK) {

                pic_layout.setVisibility(View.GONE);

                Uri imageUri = data.getData();

                try {
                    // Decodes the full image, then caps the width at 700 and keeps the ratio with
                    // integer division. For example, 1080x1920 becomes 700x1244 because
                    // 1344000/1080 is truncated.
                    Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),imageUri);
                    if (imageBitmap.getWidth() > 700) {
                        imageBitmap = Bitmap.createScaledBitmap(imageBitmap, 700, (700 * imageBitmap.getHeight()) / imageBitmap.getWidth(), true);
                    }
                    // A second stream is opened because EXIF is read from the original file bytes,
                    // not from the decoded bitmap.
                    InputStream in2 = getContentResolver().openInputStream(imageUri);

                    // The InputStream constructor of ExifInterface needs API 24, so older devices
                    // upload the image unrotated. Scaling has already happened, so after a
                    // 90-degree turn the 700 cap ends up on the height.
                    if (Build.VERSION.SDK_INT >= 24)
                    {
                        ExifInterface ei = new ExifInterface(in2);
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        imageBitmap = rotate(imageBitmap, exifOrientationToDegrees(orientation));
                    }
                    in2.close();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless and ignores the quality of 100. The whole image is held in
                    // memory first as bytes and then as a Base64 string.
                    imageBitmap.compress( Bitmap.CompressFormat.PNG, 100, baos);
                    // Base64.NO_WRAP keeps the encoded string free of line breaks inside
                    // the form field.
                    final String img = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                    HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {

                            Message msg = Message.obtain();
                            msg.obj = result;
                            msg.what=1;
                            Toast.makeText(PhotoActivity.this, "Has been saved.", Toast.LENGTH_SHORT).show();
                            Log.d("PhotoLog",result);
                            handle.sendMessage(msg);

                        }
                    });
                    // title and id come from preferences and are sent as empty strings when unset.
                    // The server's reply goes to handle, which parses it as the photo list.
                    task.execute(new HttpParam("url", Global.EZVURL+"php/photo/photo_upload.php"),
                            new HttpParam("img", img),
                            new HttpParam("code", Global.CODE),
                            new HttpParam("title", prefs.getString("s2020_email", "")),
                            new HttpParam("id", prefs.getString("s2020_sid", "")),
                            new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                    );

                } catch (IOException e) {
                    // Only IOException is caught, and the panel is already hidden, so a failed
                    // read shows the user nothing.
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 101) { // 카메라로 촬영

            // mCurrentPhotoPath must still hold the URI set in the cam case, or the one restored
            // in onCreate, for the photo to be read.
            if (resultCode == RESULT_OK) {
                pic_layout.setVisibility(View.GONE);
                try {
                    Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mCurrentPhotoPath);
                    if (imageBitmap.getWidth() > 700) {
                        imageBitmap = Bitmap.createScaledBitmap(imageBitmap, 700, (700 * imageBitmap.getHeight()) / imageBitmap.getWidth(), true);
                    }

                    Log.d("PhotoLog", mCurrentPhotoPath.getPath());
                    // EXIF 방향 정보에 맞춰 bitmap 회전
                    InputStream in2 = getContentResolver().openInputStream(mCurrentPhotoPath);

                    // Same EXIF rotation step as the album path, applied to the camera's output
                    // file.
                    if (Build.VERSION.SDK_INT >= 24)
                    {
                        ExifInterface ei = new ExifInterface(in2);
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        imageBitmap = rotate(imageBitmap, exifOrientationToDegrees(orientation));
                    }
                    in2.close();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    imageBitmap.compress( Bitmap.CompressFormat.PNG, 100, baos);
                    final String img = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);



                    HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {

                            Message msg = Message.obtain();
                            msg.obj = result;
                            msg.what=1;
                            Toast.makeText(PhotoActivity.this, "Has been saved.", Toast.LENGTH_SHORT).show();
                            Log.d("PhotoLog",result);
                            handle.sendMessage(msg);

                        }
                    });
                    task.execute(new HttpParam("url", Global.EZVURL+"php/photo/photo_upload.php"),
                            new HttpParam("img", img),
                            new HttpParam("code", Global.CODE),
                            new HttpParam("title", prefs.getString("s2020_email", "")),
                            new HttpParam("id", prefs.getString("s2020_sid", "")),
                            new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                    );






                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    // mCurrentPhotoPath 이미지를 crop 액티비티로 4:3 비율로 자른다
    public void cropImage() {

        // Read and write access to the current image is granted to a fixed package name before the
        // query runs, and to the first matching activity after it.
        this.grantUriPermission("com.android.camera", mCurrentPhotoPath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mCurrentPhotoPath, "image/*");
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        int size = list.size();
        // When no crop activity is found, a toast shows and the method returns early, leaving
        // mCurrentPhotoPath unchanged.
        if (size == 0) {
            Toast.makeText(this, "취소 되었습니다.", Toast.LENGTH_SHORT).show();
            return;
        } else {
            this.grantUriPermission(list.get(0).activityInfo.packageName, mCurrentPhotoPath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Toast.makeText(this, "용량이 큰 사진의 경우 시간이 오래 걸릴 수 있습니다.", Toast.LENGTH_SHORT).show();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("crop", "true");
            // Asks the cropper for a 4:3 crop and allows scaling.
            intent.putExtra("aspectX", 4);
            intent.putExtra("aspectY", 3);
            intent.putExtra("scale", true);
            File croppedFileName = null;
            try {
                croppedFileName = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            File folder = new File(Environment.getExternalStorageDirectory() + "/KOA/");

            // The intent's data was already set to the old URI, so the cropper reads the old image
            // and writes into the new file that mCurrentPhotoPath now names.
            mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.veltanor.koa.provider", new File(folder.toString(), croppedFileName.getName()));

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            // The copy is pinned to the first resolved activity, so no chooser appears. Its result
            // returns under request code 102.
            Intent i = new Intent(intent);
            ResolveInfo res = list.get(0);


            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission(res.activityInfo.packageName, mCurrentPhotoPath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            startActivityForResult(i, 102);

        }
    }

    /**
     * Only the three plain rotations map to degrees. Normal, undefined and the mirrored or
     * transposed values all return 0, so those images are left unrotated.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

}
