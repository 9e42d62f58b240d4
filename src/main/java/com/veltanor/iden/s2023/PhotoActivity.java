/*
 * Shows server photos for a chosen tab in a grid, lets this device like or unlike each photo, and
 * uploads a new picture taken with the camera or picked from the album. onResume and the four tab
 * buttons request the list for the current tab value, and each reply is posted to the handler,
 * which clears GridAdapter's parallel lists, refills them from the JSON array and refreshes the
 * grid. A camera shot or album pick comes back through onActivityResult, where it is scaled to at
 * most 700 pixels wide, turned upright from its EXIF tag and sent as Base64 PNG; the server's
 * reply then goes to the same handler. The camera's output URI lives in mCurrentPhotoPath and
 * survives a recreate through the saved-instance bundle. Each request names the device by its
 * ANDROID_ID.
 */
package com.veltanor.iden.s2023;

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
import android.view.View.OnClickListener;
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

// 사진 갤러리: 탭별 사진 목록, 좋아요, 카메라/앨범 사진 업로드
public class PhotoActivity extends Activity implements OnClickListener{

    ImageView home;
    TextView cancel, cam, album;
    LinearLayout add;
    String path_url;
    GridAdapter gridAdapter;
    LinearLayout pic_layout;

    /**
     * Request codes that onActivityResult uses to tell the album result from the camera result;
     * the crop code is what cropImage starts its intent with.
     */
    private static final int REQUEST_TAKE_ALBUM = 100;
    private static final int REQUEST_TAKE_PHOTO = 101;
    private static final int REQUEST_IMAGE_CROP = 102;
    /**
     * FileProvider URI the camera app writes into; it is set on the camera click and read back in
     * onActivityResult, so it must outlive the camera screen, which is why onSaveInstanceState
     * stores it and onCreate restores it.
     */
    Uri mCurrentPhotoPath;

    LinearLayout menu_line1, menu_line2, menu_line3, menu_line4;
    TextView menu1, menu2, menu3, menu4;
    /**
     * Value sent as the "tab" parameter to get_photo.php; each tab button overwrites it and
     * onResume reuses it, so coming back to this screen reloads the last chosen tab.
     */
    String tab = "-1";
    SharedPreferences prefs;
    /**
     * Text and background colors for idle and selected tab buttons; a tab click paints the chosen
     * button with the "_on" pair and the other three with the plain pair.
     */
    int menu_bg, menu_bg_on, menu_font, menu_font_on;
    GridView gridView;
    boolean check = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's output address, kept across a restart while the camera is in front.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getParcelable("mCurrentPhotoPath");
        }
        setContentView(R.layout.s2023_photo);
        // Its "s2023_email" and "s2023_sid" entries go with each upload as title and id, sent as
        // empty strings when unset.
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

        findViewById(R.id.menu).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gridview);

        // Zero removes this window's open and close animations; the finish override does the same
        // for the exit transition.
        getWindow().setWindowAnimations(0);

        menu1 = (TextView)findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        menu2 = (TextView)findViewById(R.id.menu2);
        menu2.setOnClickListener(this);
        menu3 = (TextView)findViewById(R.id.menu3);
        menu3.setOnClickListener(this);
        menu4 = (TextView)findViewById(R.id.menu4);
        menu4.setOnClickListener(this);

        menu_line1 = (LinearLayout)findViewById(R.id.menu_line1);
        menu_line1.setOnClickListener(this);
        menu_line2 = (LinearLayout)findViewById(R.id.menu_line2);
        menu_line2.setOnClickListener(this);
        menu_line3 = (LinearLayout)findViewById(R.id.menu_line3);
        menu_line3.setOnClickListener(this);
        menu_line4 = (LinearLayout)findViewById(R.id.menu_line4);
        menu_line4.setOnClickListener(this);


        // pic pick
        pic_layout = (LinearLayout)findViewById(R.id.pic_layout);
        pic_layout.setOnClickListener(this);
        add = (LinearLayout)findViewById(R.id.add);
        add.setOnClickListener(this);
        cam = (TextView)findViewById(R.id.cam);
        cam.setOnClickListener(this);
        album = (TextView)findViewById(R.id.album);
        album.setOnClickListener(this);
        cancel = (TextView)findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        home = (ImageView)findViewById(R.id.home);
        home.setOnClickListener(this);

        // The adapter starts empty; onResume fills it by way of the handler.
        gridAdapter = new GridAdapter(this);

        gridView.setAdapter(gridAdapter);

        menu_bg = Color.parseColor("#4b619c");
        menu_bg_on = Color.parseColor("#ffffff");
        menu_font = Color.parseColor("#8b99c2");
        menu_font_on = Color.parseColor("#000000");

        // At start the first tab button is drawn as selected and the add button is shown.
        menu1.setTextColor(menu_font_on);
        menu1.setBackgroundColor(menu_bg_on);
        menu2.setTextColor(menu_font);
        menu2.setBackgroundColor(menu_bg);
        menu3.setTextColor(menu_font);
        menu3.setBackgroundColor(menu_bg);
        menu4.setTextColor(menu_font);
        menu4.setBackgroundColor(menu_bg);

        add.setVisibility(LinearLayout.VISIBLE);

        BottomMenu bottom = (BottomMenu) findViewById(R.id.bottom);
        bottom.setting(this);
    }

    /**
     * Built while the activity is constructed on the main thread, so it runs on the main looper
     * and is the one place grid data changes; only what == 1 is handled, with msg.obj holding the
     * raw server text.
     */
    public final Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Clearing first makes each reply replace the list rather than append to it.
                gridAdapter.reset();
                try {
                    // The reply must be a JSON array of objects with sid, url, cnt, deviceid and
                    // myfav; a missing key or non-array text throws JSONException, which is only
                    // logged, leaving the rows parsed before the failure, or none if the text is
                    // not an array.
                    JSONArray ja = new JSONArray((String) msg.obj);
                    for (int i = 0; i < ja.length(); i++)
                        gridAdapter.add(new Photo(ja.getJSONObject(i).getString("sid"), ja.getJSONObject(i).getString("url"), ja.getJSONObject(i).getInt("cnt"), ja.getJSONObject(i).getString("deviceid"), ja.getJSONObject(i).getInt("myfav")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse failure, so the grid shows whatever was added, possibly
                // nothing.
                gridAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * One grid entry as sent by the server: sid names the photo in like requests, url is the file
     * name under upload/photo/, cnt the like count, and myfav is above zero when this device
     * already likes it.
     */
    public class Photo {
        public String url;
        public String deviceid;
        public String sid;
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

    /**
     * Keeps the Photo list plus five lists of its fields in the same order, so index i in each
     * refers to the same photo; add and reset are the only writers and keep them aligned, which
     * matters because the detail screen receives them side by side with a position.
     */
    private class GridAdapter extends BaseAdapter {
        ArrayList<Photo> list = new ArrayList<>();
        ArrayList<String> imageList = new ArrayList<>();
        ArrayList<String> deviceList = new ArrayList<>();
        ArrayList<String> sidList = new ArrayList<>();
        ArrayList<Integer> cntList = new ArrayList<>();
        ArrayList<Integer> myfavList = new ArrayList<>();

        private final LayoutInflater inflater;

        public GridAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void add(Photo object) {
            list.add(object);
            imageList.add(object.url);
            deviceList.add(object.deviceid);
            sidList.add(object.sid);
            cntList.add(object.cnt);
            myfavList.add(object.myfav);
        }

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
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call, so the listeners and heart visibility below
            // are set from scratch for this position every time.
            View view = inflater.inflate(R.layout.s2019_photo_gridview, parent, false);
            final Photo item = getItem(position);
            ImageView img = (ImageView)view.findViewById(R.id.photo);

            final TextView heart_off = (TextView)view.findViewById(R.id.heart_off);
            final TextView heart_on = (TextView)view.findViewById(R.id.heart_on);
            final TextView fav_cnt = (TextView)view.findViewById(R.id.fav_cnt);
            fav_cnt.setText("" + getItem(position).cnt);
            // Liking sends val "1" to set_favor.php with the photo's sid and this device's
            // ANDROID_ID; the reply text is shown as the new count and the filled heart replaces
            // the empty one. The Photo item itself keeps its old cnt and myfav until the list is
            // loaded again.
            heart_off.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            heart_on.setVisibility(TextView.VISIBLE);
                            heart_off.setVisibility(TextView.GONE);
                            fav_cnt.setText(result);
                        }
                    }).execute(new HttpParam("url", Global.EZVURL + "php/photo/set_favor.php"), new HttpParam("sid", getItem(position).sid), new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)), new HttpParam("val", "1"));
                }
            });

            // Unliking mirrors the listener above with val "0" and swaps the hearts back.
            heart_on.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            heart_on.setVisibility(TextView.GONE);
                            heart_off.setVisibility(TextView.VISIBLE);
                            fav_cnt.setText(result);
                        }
                    }).execute(new HttpParam("url", Global.EZVURL + "php/photo/set_favor.php"), new HttpParam("sid", getItem(position).sid), new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)), new HttpParam("val", "0"));
                }
            });

            // Exactly one heart stays visible: with myfav 1 or 2 the filled heart shows, with 0
            // the empty one.
            if(getItem(position).myfav>0) {
                heart_off.setVisibility(TextView.GONE);
            }
            else {
                heart_on.setVisibility(TextView.GONE);
            }

            // thumbnail(0.1f) first shows a copy at a tenth of the size while the full image
            // loads; SOURCE caches the downloaded original on disk, and centerCrop fills the cell
            // by cutting off the overflow.
            Glide.with(PhotoActivity.this).load(Global.EZVURL + "upload/photo/" + item.url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .thumbnail(0.1f)
                .centerCrop().into(img);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 사진 상세 보기 화면으로 이동
                    Intent intent = new Intent(PhotoActivity.this, PhotoViewActivity.class);
                    // The detail screen gets all five field lists plus the tapped index, so it can
                    // move across every photo of the current load, not just this one.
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
            return view;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The grid is emptied at once so rows from an earlier load are not shown while the request
        // runs; the reply reaches the handler as a what == 1 message.
        gridAdapter.reset();
        gridAdapter.notifyDataSetChanged();
        new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = 1;
                handle.sendMessage(msg);
            }
        }).execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php"), new HttpParam("code", Global.CODE), new HttpParam("tab", "" + tab), new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0); // default 값
    }

    @Override
    public void onClick(View v) {
        // One task is built for every click, but only the four tab cases execute it; its reply
        // goes to the handler just like onResume's.
        HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = 1;
                Log.d("hgkim", result);
                handle.sendMessage(msg);
            }
        });

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.menu:
                // CLEAR_TOP reuses a SideMenuActivity already in this task by closing the screens
                // above it instead of stacking a second copy.
                Intent intent = new Intent(this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay); // 왼쪽으로 나오게
                break;
            // Each tab case repaints the four buttons so only the chosen one is highlighted,
            // stores its tab value and reloads the grid; the add button is shown only on the
            // fourth tab, whose value "-1" is also the starting one.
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
                add.setVisibility(LinearLayout.GONE);
                task.execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php"), new HttpParam("tab", "" + tab), new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)), new HttpParam("code", Global.CODE));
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
                add.setVisibility(LinearLayout.GONE);
                tab = "234";
                task.execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php"), new HttpParam("tab", "" + tab), new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)), new HttpParam("code", Global.CODE));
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
                add.setVisibility(LinearLayout.GONE);
                tab = "70";
                task.execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php"), new HttpParam("tab", "" + tab), new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)), new HttpParam("code", Global.CODE));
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
                add.setVisibility(LinearLayout.VISIBLE);
                tab = "-1";
                task.execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php"), new HttpParam("tab", "" + tab), new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)), new HttpParam("code", Global.CODE));
                break;
            case R.id.add: // 선택창 열기
                // pic_layout is the camera, album and cancel chooser; it is hidden again by cancel
                // or when a picture comes back with RESULT_OK.
                pic_layout.setVisibility(LinearLayout.VISIBLE);
                break;
            case R.id.cancel:
                pic_layout.setVisibility(LinearLayout.GONE);
                break;
            case R.id.home:
                // Returns to MainActivity, clearing any screens above it in the task, and closes
                // this one.
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.cam: // camera
                // The camera app writes the full picture to the URI given as EXTRA_OUTPUT instead
                // of returning it in the result intent.
                Intent camera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                File f = null;
                try {
                    f = createImageFile();
                } catch (IOException e) {
                    // If the file cannot be made, the whole screen closes after the toast; f stays
                    // null, so the camera is not started.
                    Toast.makeText(PhotoActivity.this, "이미지 처리 오류! 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                if (f != null) {
                    // The authority string must match a FileProvider declared for this app, or
                    // getUriForFile throws IllegalArgumentException.
                    mCurrentPhotoPath = FileProvider.getUriForFile(PhotoActivity.this, "com.veltanor.iden.provider", f);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                    startActivityForResult(camera, REQUEST_TAKE_PHOTO);
                }
                break;
            case R.id.album: // album
                // ACTION_PICK with the images content type lets the user choose one image, whose
                // content URI comes back as data.getData().
                Intent intent2 = new Intent(Intent.ACTION_PICK);
                intent2.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(intent2, REQUEST_TAKE_ALBUM);
                break;
        }
    }

    /**
     * Makes an empty .jpg in the KOA folder of external storage, creating the folder if missing.
     * The prefix is "KOA_" plus hour, minute and second and "_", for example KOA_142305_;
     * createTempFile adds a unique string before ".jpg", so two shots in the same second get
     * different files.
     */
    private File createImageFile() throws IOException {
        SimpleDateFormat timeStamp = new SimpleDateFormat("HHmmss");
        String currentDateandTime = timeStamp.format(new Date());
        String imageFileName = "KOA_" + currentDateandTime + "_";
        File imageFile;
        File storageDir = new File(Environment.getExternalStorageDirectory() + "/KOA/");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        path_url = Environment.getExternalStorageDirectory() + "/KOA/" + imageFileName + ".jpg";
        imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    /**
     * Returns src turned by degree degrees around its center, or src unchanged when degree is 0 or
     * src is null. createBitmap with the matrix sizes the result to the turned bounds, so 700x525
     * turned by 90 becomes 525x700.
     */
    public Bitmap rotate(Bitmap src, int degree) {
        // Matrix 객체 생성
        if (degree != 0 && src != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degree, ((float) src.getWidth() / 2), ((float) src.getHeight() / 2));
            try {
                Bitmap converted = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                // When a new bitmap was made the old one is recycled, so callers must use only the
                // returned bitmap afterwards.
                if (src != converted) {
                    try {
                        src.recycle();
                    } catch (OutOfMemoryError e) {
                    }
                    src = converted;
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory while turning gives back the unturned input.
                return src;
            }
        }
        return src;
    }

    /**
     * Writes the bitmap to path as JPEG at top quality, closing the stream in finally whether or
     * not the write succeeded.
     */
    public void saveExifFile(Bitmap bitmap, String path){
        FileOutputStream fos = null;
        try{
            File savefile = new File(path);
            fos = new FileOutputStream(savefile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }catch(FileNotFoundException e){
        }finally{
            try{
                if(fos != null) {
                    fos.close();
                }
            }catch(Exception e){
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the camera URI so onCreate can restore it if the activity is recreated while the
        // camera app is in front.
        outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches follow the same steps; a result other than RESULT_OK does nothing and
        // leaves the chooser open.
        if (requestCode == REQUEST_TAKE_ALBUM) {
            if (resultCode == RESULT_OK) {

                pic_layout.setVisibility(LinearLayout.GONE);
                Uri image = data.getData();

                Bitmap bitmap = null;
                try {
                    // Decoded at full size first; the scaling below then brings it down.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), image);

                    // 700 픽셀 너비로 조정하기
                    if (bitmap.getWidth() > 700) {
                        // Height keeps the aspect ratio with integer math: 4000x3000 gives
                        // 3000*700/4000 = 525, so 700x525; images 700 wide or narrower pass
                        // unchanged.
                        int height = bitmap.getHeight() * 700 / bitmap.getWidth();
                        bitmap = Bitmap.createScaledBitmap(bitmap, 700, height, true);
                    }

                    // A second stream of the same URI is opened only to read the EXIF tag, since
                    // the decoded bitmap carries no orientation.
                    InputStream inputStream = this.getContentResolver().openInputStream(image);

                    // The InputStream constructor of android.media.ExifInterface exists from API
                    // 24 on, so older devices upload the picture without turning it.
                    if (Build.VERSION.SDK_INT >= 24) {
                        ExifInterface exif = new ExifInterface(inputStream);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int exifDegree = exifOrientationToDegrees(orientation);
                        bitmap = rotate(bitmap, exifDegree);
                    }
                    inputStream.close();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value is ignored; NO_WRAP keeps the Base64
                    // text on one line for the form field.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    String img = Base64.encodeToString(byteArray, Base64.NO_WRAP);

                    // upload the modified bitmap
                    new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            Message msg = Message.obtain();
                            msg.obj = result;
                            msg.what = 1;
                            Toast.makeText(PhotoActivity.this, "Has been saved.", Toast.LENGTH_SHORT).show();
                            Log.d("hgkim", result);
                            handle.sendMessage(msg);

                        }
                    }).execute(new HttpParam("url", Global.EZVURL + "php/photo/photo_upload.php"), new HttpParam("img", img), new HttpParam("code", Global.CODE), new HttpParam("title", prefs.getString("s2023_email", "")), new HttpParam("id", prefs.getString("s2023_sid", "")), new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                pic_layout.setVisibility(LinearLayout.GONE);
                Bitmap bitmap = null;
                try {

                    // Reads the picture the camera wrote to mCurrentPhotoPath, which holds the URI
                    // from the camera click or the one restored in onCreate.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mCurrentPhotoPath);

                    // 700 픽셀
                    if (bitmap.getWidth() > 700) {
                        int height = bitmap.getHeight() * 700 / bitmap.getWidth();
                        bitmap = Bitmap.createScaledBitmap(bitmap, 700, height, true);
                    }

                    Log.d("hgkim", mCurrentPhotoPath.getPath());

                    // From here the steps match the album branch: EXIF turning on API 24 and up,
                    // PNG, Base64 and upload.
                    InputStream inputStream = this.getContentResolver().openInputStream(mCurrentPhotoPath);

                    if (Build.VERSION.SDK_INT >= 24) {
                        ExifInterface exif = new ExifInterface(inputStream);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int exifDegree = exifOrientationToDegrees(orientation);
                        bitmap = rotate(bitmap, exifDegree);
                    }
                    inputStream.close();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    String img = Base64.encodeToString(byteArray, Base64.NO_WRAP);

                    new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            Message msg = Message.obtain();
                            msg.obj = result;
                            msg.what = 1;
                            Toast.makeText(PhotoActivity.this, "Has been saved.", Toast.LENGTH_SHORT).show();
                            Log.d("hgkim", result);
                            handle.sendMessage(msg);


                        }
                    }).execute(new HttpParam("url", Global.EZVURL + "php/photo/photo_upload.php"), new HttpParam("img", img), new HttpParam("code", Global.CODE), new HttpParam("title", prefs.getString("s2023_email", "")), new HttpParam("id", prefs.getString("s2023_sid", "")), new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return;
            } else {
                return;
            }
        }
    }

    /**
     * Asks a crop app to cut the image at mCurrentPhotoPath to a 4:3 frame and write the result to
     * a new file URI, which replaces mCurrentPhotoPath, using REQUEST_IMAGE_CROP as the request
     * code.
     */
    public void cropImage(){
        grantUriPermission("com.android.camera", mCurrentPhotoPath, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent cropIntent = new Intent("com.android.camera.action.CROP");

        cropIntent.setDataAndType(mCurrentPhotoPath, "image/*");
        List<ResolveInfo> cropApps = getPackageManager().queryIntentActivities(cropIntent, 0);
        int size = cropApps.size();
        // With no app answering the crop action it shows a toast and returns without starting
        // anything.
        if (size == 0) {
            Toast.makeText(this, "취소 되었습니다.", Toast.LENGTH_SHORT).show();
            return;
        } else {
            grantUriPermission(cropApps.get(0).activityInfo.packageName, mCurrentPhotoPath, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Toast.makeText(this, "용량이 큰 사진의 경우 시간이 오래 걸릴 수 있습니다.", Toast.LENGTH_SHORT).show();
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            cropIntent.putExtra("crop", "true");

            // aspectX aspectY 는 출력 이미지의 비율
            cropIntent.putExtra("aspectX", 4);
            cropIntent.putExtra("aspectY", 3);

            cropIntent.putExtra("scale", true);
            File croppedFileName = null;

            try {
                croppedFileName = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            File folder = new File(Environment.getExternalStorageDirectory() + "/KOA/");
            File tempFile = new File(folder.toString(), croppedFileName.getName());
            mCurrentPhotoPath = FileProvider.getUriForFile(PhotoActivity.this, "com.veltanor.koa.provider", tempFile);

            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);

            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            Intent i = new Intent(cropIntent);
            ResolveInfo res = cropApps.get(0);

            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            grantUriPermission(res.activityInfo.packageName,  mCurrentPhotoPath, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Naming the first listed app explicitly sends the intent to the same package that
            // received the URI grants above.
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

            startActivityForResult(i, REQUEST_IMAGE_CROP);
        }
    }

    /**
     * Maps the EXIF orientation tag to the angle passed to rotate: ROTATE_90, ROTATE_180 and
     * ROTATE_270 give 90, 180 and 270, and every other value, NORMAL and the flips included, gives
     * 0.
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
