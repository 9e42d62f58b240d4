/*
 * Shows a grid of photos fetched from the server for one of four tabs, lets the user like or
 * unlike each photo, and uploads new photos picked from the gallery or taken with the camera. Each
 * list request and each upload sends its reply to the handle Handler with what 1, where it is
 * parsed as a JSON array and loaded into GridAdapter, so the grid shows whatever the latest list
 * or upload reply holds. The tab field carries the selected tab from onClick to onResume.
 * mCurrentPhotoPath carries the camera's output Uri from the cam click to onActivityResult and is
 * kept across recreation through onSaveInstanceState. Picked or captured images are shrunk to 700
 * pixels wide, turned upright from their EXIF orientation on API 24 and up, and sent as a Base64
 * PNG string.
 */
package com.veltanor.iden.s2019;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
 * One onClick method serves every clickable view in the layout and branches on the view id.
 */
public class PhotoActivity extends Activity implements View.OnClickListener {

    ImageView home;

    /**
     * Created in onCreate, which runs before onResume and handle first use it.
     */
    GridAdapter gridAdapter;
    GridView gridView;
    TextView menu1, menu2, menu3, menu4,cancel;
    LinearLayout menu_line1, menu_line2, menu_line3, menu_line4,add,pic_layout;
    /**
     * Two color pairs: the _on pair marks the selected tab and the plain pair marks the other
     * three.
     */
    int menu_bg, menu_bg_on, menu_font, menu_font_on;
    TextView album, cam;

    /**
     * Sent as the tab parameter of every list request. The default matches menu1, which onCreate
     * highlights first; only the "-1" tab shows the add button.
     */
    String tab = "68";
    boolean check=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's output address, kept across a restart while the camera is in front.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getParcelable("mCurrentPhotoPath");
        }

        setContentView(R.layout.s2019_photo);
        ((ImageView) findViewById(R.id.menu)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.gridview);
        // Together with the overridden finish, this turns off the window's open and close
        // animations.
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

        add = (LinearLayout)findViewById(R.id.add);
        add.setOnClickListener(this);

        cam = (TextView)findViewById(R.id.cam);
        cam.setOnClickListener(this);
        album = (TextView)findViewById(R.id.album);
        album.setOnClickListener(this);
        cancel = (TextView)findViewById(R.id.cancel);
        cancel.setOnClickListener(this);


        home = (ImageView) findViewById(R.id.home);
        home.setOnClickListener(this);

        gridAdapter = new GridAdapter(this);
        gridView.setAdapter(gridAdapter);

        // Parsed once here so every tab switch reuses the same int color values.
        menu_bg = Color.parseColor("#4b619c");
        menu_bg_on = Color.parseColor("#ffffff");
        menu_font = Color.parseColor("#8b99c2");
        menu_font_on = Color.parseColor("#000000");

        // Starts with menu1 highlighted to match the default tab value.
        menu1.setTextColor(menu_font_on);
        menu1.setBackgroundColor(menu_bg_on);
        menu2.setTextColor(menu_font);
        menu2.setBackgroundColor(menu_bg);
        menu3.setTextColor(menu_font);
        menu3.setBackgroundColor(menu_bg);
        menu4.setTextColor(menu_font);
        menu4.setBackgroundColor(menu_bg);

        ((BottomMenu) findViewById(R.id.bottom)).setting(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the grid before the request is issued so the previous list is not left on screen.
        gridAdapter.reset();
        gridAdapter.notifyDataSetChanged();
        // The reply goes to handle as what 1, and handle rebuilds the adapter from it on the main
        // thread.
        HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String rst) {
                Message msg = Message.obtain();
                msg.obj = rst;
                msg.what = 1;
                handle.sendMessage(msg);
            }
        });
        // Uses the current tab field, so coming back to this screen reloads the tab that was last
        // chosen rather than always the first one.
        task.execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php"), new HttpParam("code", Global.CODE), new HttpParam("tab", tab),
                new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID)));


    }

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there and may touch the adapter and views.
     */
    final public Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Resets again here so the reply replaces the list instead of being appended to
                // it.
                gridAdapter.reset();
                try {
                    JSONArray title_array = new JSONArray((String) msg.obj);


                    for (int i = 0; i < title_array.length(); i++) {
                        // Each element must hold sid, url, cnt, deviceid and myfav; a missing key
                        // throws JSONException. For example,
                        // [{"sid":"7","url":"a.jpg","cnt":3,"deviceid":"x","myfav":1}] gives one
                        // cell showing a count of 3 with the filled heart.
                        gridAdapter.add(new Photo(title_array.getJSONObject(i).getString("sid"), title_array.getJSONObject(i).getString("url"), title_array.getJSONObject(i).getInt("cnt"),
                                title_array.getJSONObject(i).getString("deviceid"), title_array.getJSONObject(i).getInt("myfav")));

                    }


                } catch (JSONException e) {
                    // Elements added before the failure stay in the adapter. If the third element
                    // lacks "cnt", the first two are still shown.
                    e.printStackTrace();
                }
                // Outside the try, so the grid is redrawn even after a parse failure, possibly as
                // an empty list.
                gridAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations makes the close instant.
        overridePendingTransition(0, 0);

    }

    @Override
    public void onClick(View v) {
        // Built on every click, but only the four tab cases execute it. Its reply is logged and
        // passed to handle like the onResume request.
        final HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String rst) {
                Message msg = Message.obtain();
                msg.obj = rst;
                msg.what = 1;
                Log.d("photo_dbg", rst);
                handle.sendMessage(msg);
            }
        });
        switch (v.getId()) {
            case R.id.menu:
                Intent intent = new Intent(this, SideMenuActivity.class);
                // CLEAR_TOP brings an existing side menu instance forward and closes any
                // activities above it in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The side menu slides in from the left while this screen stays in place.
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);


                break;
            case R.id.back:
                finish();
                break;
            // Each tab case recolors all four tabs so exactly one is highlighted, sets tab, sets
            // the add button's visibility and requests that tab's list.
            case R.id.menu1:
                menu1.setTextColor(menu_font_on);
                menu1.setBackgroundColor(menu_bg_on);
                menu2.setTextColor(menu_font);
                menu2.setBackgroundColor(menu_bg);
                menu3.setTextColor(menu_font);
                menu3.setBackgroundColor(menu_bg);
                menu4.setTextColor(menu_font);
                menu4.setBackgroundColor(menu_bg);

                tab = "68";
                // Only the menu4 tab offers the add button, so it is hidden on the other tabs.
                add.setVisibility(View.GONE);
                task.execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php"), new HttpParam("tab", tab),
                        new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID)), new HttpParam("code", Global.CODE));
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
                tab = "69";
                task.execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php"), new HttpParam("tab", tab),
                        new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID)),new HttpParam("code", Global.CODE));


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
                task.execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php"), new HttpParam("tab", tab)
                        ,
                        new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID)),
                        new HttpParam("code", Global.CODE));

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
                // This is the one tab where the add button is shown; it opens the picker panel.
                add.setVisibility(View.VISIBLE);
                tab = "-1";
                task.execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php"), new HttpParam("tab", tab)
                        ,
                        new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID)),
                        new HttpParam("code", Global.CODE));

                break;
            case R.id.add:

                // Reveals the panel holding the cam, album and cancel choices.
                pic_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.home:
                intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity, and finish closes this screen as
                // well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.cam:
                // launch the camera, writing the shot to a new temp file
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = null;
                try {
                    // On IOException a toast is shown and the activity finishes. photoFile stays
                    // null, so the camera is not launched.
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    Toast.makeText(this, "이미지 처리 오류! 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                if (photoFile != null) {

                    // A content Uri from the FileProvider lets the camera app write into the file.
                    // It is kept in the field so the result with code 101 can read the same file.
                    mCurrentPhotoPath = FileProvider.getUriForFile(this,
                            "com.veltanor.iden.provider", photoFile);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                    // Request code 101 is handled by the camera branch of onActivityResult.
                    startActivityForResult(cameraIntent, 101);
                }

                break;
            case R.id.cancel:

                pic_layout.setVisibility(View.GONE);
                break;
            case R.id.album:

                // The gallery result comes back with request code 100, and its data Uri names the
                // picked image.
                Intent shot_control = new Intent(Intent.ACTION_PICK);
                shot_control.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(shot_control, 100);
                break;

        }

    }

    /**
     * Keeps a Photo list plus five parallel lists. add and reset touch all six together, so index
     * i in each list always refers to the same photo.
     */
    private class GridAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        ArrayList<Photo> list = new ArrayList<>();
        /**
         * These lists copy single Photo fields into ArrayLists so they can be passed as Intent
         * extras to PhotoViewActivity.
         */
        ArrayList<String> imageList = new ArrayList<>();
        ArrayList<String> deviceList = new ArrayList<>();
        ArrayList<String> sidList = new ArrayList<>();
        ArrayList<Integer> cntList = new ArrayList<>();
        ArrayList<Integer> myfavList = new ArrayList<>();


        public GridAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void add(Photo item) {
            list.add(item);
            imageList.add(item.url);
            deviceList.add(item.deviceid);
            sidList.add(item.sid);
            cntList.add(item.cnt);
            myfavList.add(item.myfav);
        }

        public void reset() {
            list.clear();
            imageList.clear();
            deviceList.clear();
            sidList.clear();
            cntList.clear();
            myfavList.clear();
        }

        @Override
        public int getCount() {
            // The count follows list, which handle fills through add.
            return list.size();
        }

        @Override
        public Photo getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, because the rows carry no separate numeric key.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Inflates a new cell on each call and wires its listeners to this position's item.
            View v = inflater.inflate(R.layout.s2019_photo_gridview, viewGroup, false);
            Photo item = getItem(position);
            ImageView photo = (ImageView) v.findViewById(R.id.photo);
            final TextView heart_off = (TextView) v.findViewById(R.id.heart_off);
            final TextView heart_on = (TextView) v.findViewById(R.id.heart_on);
            final TextView fav_cnt = (TextView) v.findViewById(R.id.fav_cnt);
            // The count starts from the cached item and is later replaced by the reply text of a
            // like or unlike request.
            fav_cnt.setText("" + getItem(position).cnt);
            // Tapping the empty heart sends val 1 for this sid and device. On reply the filled
            // heart is shown, and the raw reply text becomes the count, so the server is expected
            // to answer with the new count.
            heart_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HttpAsyncTask task = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String rst) {
                            heart_on.setVisibility(View.VISIBLE);
                            heart_off.setVisibility(View.GONE);
                            fav_cnt.setText(rst);
                        }
                    });
                    task.execute(new HttpParam("url", Global.EZVURL + "php/photo/set_favor.php"), new HttpParam("sid", getItem(position).sid),
                            new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID)), new HttpParam("val", "1"));
                }
            });
            // The reverse of the empty-heart tap: it sends val 0 and, on reply, shows the empty
            // heart with the returned count.
            heart_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HttpAsyncTask task = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String rst) {
                            heart_on.setVisibility(View.GONE);
                            heart_off.setVisibility(View.VISIBLE);
                            fav_cnt.setText(rst);
                        }
                    });
                    task.execute(new HttpParam("url", Global.EZVURL + "php/photo/set_favor.php"),
                            new HttpParam("sid", getItem(position).sid), new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID)), new HttpParam("val", "0"));

                }
            });
            // A myfav greater than 0 means the photo is liked by this device. Exactly one of the
            // two hearts stays visible.
            if (getItem(position).myfav > 0) {
                heart_off.setVisibility(View.GONE);
            } else {
                heart_on.setVisibility(View.GONE);
            }
            // url is a name relative to the upload/photo folder. thumbnail(0.1f) first shows a
            // version at a tenth of the size, and SOURCE caches the downloaded original on disk.
            Glide.with(PhotoActivity.this).load(Global.EZVURL + "upload/photo/" + item.url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).centerCrop().into(photo);

            // Tapping the cell opens the viewer with the tapped position and all parallel lists,
            // so the viewer can move through the same set that the grid shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PhotoActivity.this, PhotoViewActivity.class);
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
     * Holds one grid entry exactly as parsed from one JSON element in handle.
     */
    public class Photo {
        public String url;
        public String deviceid;
        public String sid;
        public int cnt;
        public int myfav;


        /**
         * Parameters come in the order sid, url, cnt, deviceid, myfav, which differs from the
         * field order; handle passes them in this order.
         */
        public Photo(String sid, String url, int cnt, String deviceid, int myfav) {
            this.sid = sid;
            this.url = url;
            this.cnt = cnt;
            this.deviceid = deviceid;
            this.myfav = myfav;
        }
    }

    /**
     * Set by the cam click and by cropImage, read in the camera branch of onActivityResult, and
     * saved in onSaveInstanceState.
     */
    Uri mCurrentPhotoPath;
    String path_url;

    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "KOA_" + new SimpleDateFormat("HHmmss").format(new Date()) + "_";

        File storageDir = new File(Environment.getExternalStorageDirectory() + "/KOA/");
        // The result of mkdirs is not checked. If the folder cannot be created, createTempFile
        // throws an IOException, which the caller handles.
        if (!storageDir.exists()) storageDir.mkdirs();
        path_url = Environment.getExternalStorageDirectory() + "/KOA/" + imageFileName + ".jpg";
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        return image;
    }

    /**
     * Returns the image turned by degree about its centre. A degree of 0 or a null bitmap returns
     * the input as is.
     */
    public Bitmap rotate(Bitmap src, int degree) {         //사진 회전을 위해 필요

        if (degree == 0 || src == null) {
            return src;
        }
        // Matrix 객체 생성
        Matrix matrix = new Matrix();
        // 회전 각도 셋팅
        matrix.setRotate(degree, (float) src.getWidth() / 2,
                (float) src.getHeight() / 2);
        // 이미지 회전시키기
        Bitmap dest = null;
        try {
            // Filtering smooths the turned pixels. createBitmap can return src itself when nothing
            // changes, which is why the next check exists.
            dest = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                    src.getHeight(), matrix, true);
            // src is recycled only when a separate bitmap was made, so the caller must not use the
            // bitmap it passed in after a rotation.
            if (src != dest)
                try {
                    src.recycle();
                    src = null;
                } catch (OutOfMemoryError e) {

                }
        } catch (OutOfMemoryError e) {
            // If memory runs out while building the turned copy, the unrotated original is
            // returned.
            return src;
        }
        return dest;
    }

    /**
     * Writes bmp as a JPEG at quality 100 to filePath, replacing any existing file. A missing
     * folder is ignored, and the stream is closed in finally.
     */
    public void saveExifFile(Bitmap bmp, String filePath) {
        FileOutputStream out = null;
        try {
            File exif_file = new File(filePath);
            out = new FileOutputStream(exif_file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {

        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A Uri is Parcelable. Saving it lets the camera result find its file if the activity is
        // recreated while the camera app is in front.
        outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Gallery pick; any result other than RESULT_OK is ignored.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {

                pic_layout.setVisibility(View.GONE);
                Uri iImage = data.getData();
                Bitmap bitmap = null;

                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), iImage);

                    // Shrinks wide images to 700 pixels, keeping the aspect ratio. For 4000x3000,
                    // re_height is 3000*700/4000 = 525, giving 700x525. Multiplying first keeps
                    // the ratio, because 3000/4000 alone would be 0 in integer math.
                    if (bitmap.getWidth() > 700) {
                        int s_height = bitmap.getHeight();
                        int s_width = bitmap.getWidth();
                        int re_height = s_height * 700 / s_width;

                        bitmap = bitmap.createScaledBitmap(bitmap, 700, re_height, true);

                    }


                    // A second stream is read from the source because the scaled bitmap carries no
                    // EXIF data.
                    InputStream in = getContentResolver().openInputStream(iImage);
                    Bitmap img = bitmap;

                    // ExifInterface(InputStream) exists from API 24. On older devices the image is
                    // uploaded without rotation.
                    if (Build.VERSION.SDK_INT >= 24) {
                        ExifInterface exif = new ExifInterface(in);     //회전을 위해 필요

                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        // For example, ORIENTATION_ROTATE_90 maps to 90, and rotate turns the
                        // scaled bitmap 90 degrees about its centre.
                        int exifDegree = exifOrientationToDegrees(orientation);
                        img = rotate(bitmap, exifDegree);


                    }
                    // This close is reached only when nothing above it threw.
                    in.close();


                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value has no effect. NO_WRAP keeps the
                    // Base64 text on one line without line breaks.
                    img.compress(Bitmap.CompressFormat.PNG, 100, baos); //bitmap 압축 Bitmap -> 스트림
                    byte[] bytes = baos.toByteArray(); //스트림 -> 바이트배열
                    String strBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP); //바이트배열 값을 Base64로 인코딩하여 String처리
                    // The upload reply goes through handle as what 1, so it is parsed as a photo
                    // list and replaces the grid. A toast is shown on every reply.
                    HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String rst) {
                            Message msg = Message.obtain();
                            msg.obj = rst;
                            msg.what = 1;
                            Toast.makeText(PhotoActivity.this, "저장되었습니다.", Toast.LENGTH_SHORT).show();
                            Log.d("photo_dbg", rst);
                            handle.sendMessage(msg);

                        }
                    });
                    // Sends the image with code and deviceid; unlike the list requests, no tab
                    // parameter is included.
                    task.execute(new HttpParam("url", Global.EZVURL + "php/photo/photo_upload.php"), new HttpParam("img", strBase64)
                            ,
                            new HttpParam("code", Global.CODE),
                            new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID)));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 101) {
            // Camera result; the image is read from mCurrentPhotoPath, which was set by the cam
            // click or restored in onCreate.
            if (resultCode == RESULT_OK) {
                pic_layout.setVisibility(View.GONE);

                try {
                    // Decodes the whole captured file through the FileProvider content Uri before
                    // scaling it down with the same 700-pixel rule as the gallery branch.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mCurrentPhotoPath);

                    if (bitmap.getWidth() > 700) {
                        int s_height = bitmap.getHeight();
                        int s_width = bitmap.getWidth();
                        int re_height = s_height * 700 / s_width;

                        bitmap = bitmap.createScaledBitmap(bitmap, 700, re_height, true);

                    }

                    ExifInterface exif;
                    Bitmap img = bitmap;

                    Log.d("photo_dbg", mCurrentPhotoPath.getPath());

                    // The stream is opened again on the original file to read its EXIF
                    // orientation, because the scaled bitmap carries none.
                    InputStream in = getContentResolver().openInputStream(mCurrentPhotoPath);
                    if (Build.VERSION.SDK_INT >= 24) {

                        exif = new ExifInterface(in);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int exifDegree = exifOrientationToDegrees(orientation);
                        img = rotate(bitmap, exifDegree);
                    }
                    in.close();


                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Like the gallery branch, this encodes the upright bitmap as PNG, then
                    // Base64, and uploads it.
                    img.compress(Bitmap.CompressFormat.PNG, 100, baos); //bitmap 압축 Bitmap -> 스트림
                    byte[] bytes = baos.toByteArray(); //스트림 -> 바이트배열
                    String strBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP); //바이트배열 값을 Base64로 인코딩하여 String처리
                    HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String rst) {
                            Message msg = Message.obtain();
                            msg.obj = rst;
                            msg.what = 1;
                            Toast.makeText(PhotoActivity.this, "저장되었습니다.", Toast.LENGTH_SHORT).show();
                            Log.d("photo_dbg", rst);
                            handle.sendMessage(msg);

                        }
                    });
                    task.execute(new HttpParam("url", Global.EZVURL + "php/photo/photo_upload.php"), new HttpParam("img", strBase64)
                            ,
                            new HttpParam("code", Global.CODE),
                            new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID)));


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the first app that handles the crop action to crop mCurrentPhotoPath at 4:3 into a new
     * file, with request code 102.
     */
    public void cropImage() {
        // Grants read and write on the current image Uri to the named camera package before the
        // query.
        grantUriPermission("com.android.camera", mCurrentPhotoPath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(mCurrentPhotoPath, "image/*");
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent, 0);
        int size = list.size();
        // With no crop app available, a toast is shown and nothing else changes, including
        // mCurrentPhotoPath.
        if (size == 0) {
            Toast.makeText(this, "취소 되었습니다.", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The first resolver is the app that is later started, so it receives read and write
            // access to the source image.
            grantUriPermission(list.get(0).activityInfo.packageName, mCurrentPhotoPath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Toast.makeText(this, "용량이 큰 사진의 경우 시간이 오래 걸릴 수 있습니다.", Toast.LENGTH_SHORT)
                    .show();

            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            cropIntent.putExtra("crop", "true");

            //비율
            cropIntent.putExtra("aspectX", 4);
            // The aspect extras ask for a 4:3 crop frame, and scale lets the crop app resize the
            // selection.
            cropIntent.putExtra("aspectY", 3);
            cropIntent.putExtra("scale", true);

            File croppedFileName = null;
            try {
                // A new file receives the cropped output. An IOException here is only printed.
                croppedFileName = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            File folder = new File(Environment.getExternalStorageDirectory() + "/KOA/");

            // mCurrentPhotoPath now points to the crop output file, not the source image, through
            // the given FileProvider authority.
            mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.veltanor.koa.provider", new File(folder.toString(), croppedFileName.getName()));

            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


            // The crop output target is the new Uri; return-data false together with this extra
            // asks for the result to be written to the file.
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);

            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            // The copy is pinned to the first resolver's component, so that app opens directly
            // without a chooser.
            Intent i = new Intent(cropIntent);
            ResolveInfo res = list.get(0);

            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Granted again because the new output Uri was not covered by the earlier grants,
            // which were made for the source Uri.
            grantUriPermission(res.activityInfo.packageName, mCurrentPhotoPath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);


            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            startActivityForResult(i, 102);
        }


    }

    /**
     * Maps the three rotation values to 90, 180 or 270 degrees. Any other value, including flips
     * and undefined, gives 0, so rotate returns the bitmap unchanged.
     */
    public int exifOrientationToDegrees(int exifOrientation) {          //회전을 위해 필요
        int degree = 0;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degree = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degree = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degree = 270;
        }
        return degree;
    }
}
