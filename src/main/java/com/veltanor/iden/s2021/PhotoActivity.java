/*
 * Shows a grid of photos the server returns for the selected tab, lets the user toggle a favourite
 * heart on each photo, and uploads new photos taken with the camera or picked from the gallery.
 * Every list request and every upload reply goes through HttpAsyncTask into an onResult callback.
 * That callback wraps the text in a Message with what 1 and posts it to handle, which rebuilds
 * GridAdapter from the JSON array. An upload first shows pic_layout, starts the camera (request
 * code 101) or the gallery (100), and onActivityResult then shrinks, rotates, PNG-encodes and
 * Base64-encodes the image before posting it. The camera's output Uri lives in mCurrentPhotoPath,
 * which onSaveInstanceState and onCreate carry across recreation.
 */
package com.veltanor.iden.s2021;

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

public class PhotoActivity extends Activity implements View.OnClickListener {

    GridView gridView;
    GridAdapter gridAdapter;
    ImageView home;
    TextView menu1, menu2, menu3, menu4;
    LinearLayout pic_layout, add;
    TextView cam, album, cancel;
    LinearLayout menu_line1, menu_line2, menu_line3, menu_line4;
    /**
     * Set by createImageFile to a path that has no reader in this class.
     */
    String path_url;
    /**
     * Sent as the "tab" parameter with every list request; it starts at "-1", the same value the
     * menu4 case sets.
     */
    String tab = "-1";
    boolean check = false;
    /**
     * Colours parsed once in onCreate; the "_on" pair marks the highlighted tab and the plain pair
     * marks the other three.
     */
    int menu_bg, menu_bg_on, menu_font, menu_font_on;

    /**
     * Read only when uploading, for the "title" and "id" parameters.
     */
    SharedPreferences prefs;

    /**
     * Content Uri for the camera output file, set just before the camera starts and read again
     * when request code 101 returns.
     */
    Uri mCurrentPhotoPath;

    /**
     * The no-argument Handler binds to the thread that builds the activity, so grid updates run on
     * the main thread whatever thread onResult is called on.
     */
    public final Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what==1) {
                // The reset comes before parsing, so a reply that is not a JSON array leaves the
                // grid empty once it is notified.
                gridAdapter.reset();
                try {
                    JSONArray arr = new JSONArray((String) msg.obj);

                    for(int i=0; i<arr.length(); i++) {
                        // getString and getInt throw JSONException when sid, url, cnt, deviceid or
                        // myfav is missing; the loop then stops, and the rows added so far stay in
                        // the grid.
                        gridAdapter.add(new Photo(
                                arr.getJSONObject(i).getString("sid"),
                                arr.getJSONObject(i).getString("url"),
                                arr.getJSONObject(i).getInt("cnt"),
                                arr.getJSONObject(i).getString("deviceid"),
                                arr.getJSONObject(i).getInt("myfav")));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs whether or not parsing succeeded, so the grid always redraws to match the
                // adapter after a reply.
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

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.s2021_photo);

        prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);

        final ImageView menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(this);

        final ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gridview);

        // A zero animation resource turns off window animations, matching the zero transition that
        // finish() applies.
        getWindow().setWindowAnimations(0);

        menu1 = findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        menu2 = findViewById(R.id.menu2);
        menu2.setOnClickListener(this);
        menu3 = findViewById(R.id.menu3);
        menu3.setOnClickListener(this);
        menu4 = (TextView)findViewById(R.id.menu4);
        menu4.setOnClickListener(this);

        menu_line1 = findViewById(R.id.menu_line1);
        menu_line1.setOnClickListener(this);
        menu_line2 = findViewById(R.id.menu_line2);
        menu_line2.setOnClickListener(this);
        menu_line3 = findViewById(R.id.menu_line3);
        menu_line3.setOnClickListener(this);
        menu_line4 = findViewById(R.id.menu_line4);
        menu_line4.setOnClickListener(this);

        pic_layout = (LinearLayout) findViewById(R.id.pic_layout);
        pic_layout.setOnClickListener(this);
        add = findViewById(R.id.add);
        add.setOnClickListener(this);
        cam = (TextView) findViewById(R.id.cam);
        cam.setOnClickListener(this);
        album = (TextView) findViewById(R.id.album);
        album.setOnClickListener(this);
        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        home = findViewById(R.id.home);
        home.setOnClickListener(this);



        // The adapter starts empty; onResume fills it once the first reply arrives.
        gridAdapter = new GridAdapter(this);

        gridView.setAdapter(gridAdapter);


        // Selects menu1 on start while tab still holds "-1", and leaves the add button visible.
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


        BottomMenu bm = findViewById(R.id.bottom);
        // Hands this activity to the BottomMenu view found in the layout.
        bm.setting(this);



    }




    /**
     * Runs after onCreate and again on each return from the camera, gallery, side menu or
     * PhotoViewActivity, so the list is always reloaded for the current tab.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Clears the old rows first so they are not shown while the new request is in flight.
        gridAdapter.reset();
        gridAdapter.notifyDataSetChanged();

        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = 1;
                handle.sendMessage(msg);
            }
        }).execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php"),
                new HttpParam("code", Global.CODE),
                new HttpParam("tab", tab),
                new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+"")
        );

    }

    /**
     * Placing the zero transition after super.finish removes the exit animation for every finish
     * call, including back, home and the camera error path.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, 0);
    }


    @Override
    public void onClick(View v) {

        // Built on every click, but only the four tab cases execute it; the other cases leave it
        // unused.
        HttpAsyncTask asyncTask = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = 1;
                Log.d("devtag", result);
                handle.sendMessage(msg);
            }
        });

        switch (v.getId()) {
            case R.id.menu: {
                Intent intent = new Intent(this, SideMenuActivity.class);


                // CLEAR_TOP finishes any activities above an existing SideMenuActivity in the task
                // instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
            }
            break;

            case R.id.add: {
                // Reveals the layout holding the cam, album and cancel choices; each upload path
                // hides it again once its result is OK.
                pic_layout.setVisibility(View.VISIBLE);
            }
            break;

            case R.id.cam: {

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Stays null when the file cannot be created, which skips the camera launch below.
                File photoFile = null;
                try {
                    photoFile =  createImageFile();
                } catch (IOException ex) {
                    Toast.makeText(this, "이미지 처리 오류! 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                    // The toast is queued before finish(), so the message still appears after the
                    // activity closes.
                    finish();
                }
                if(photoFile!=null) {

                    // The authority must match a FileProvider declared for this app, or
                    // getUriForFile throws IllegalArgumentException.
                    Uri pUri = FileProvider.getUriForFile(this, "com.veltanor.iden.provider", photoFile);


                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,  pUri);
                    // Stored before the launch because the camera's result intent does not carry
                    // the output location back; onActivityResult reads it from this field.
                    mCurrentPhotoPath = pUri;



                    startActivityForResult(cameraIntent, 101);
                }
            }
            break;

            case R.id.album: {
                Intent intent = new Intent(Intent.ACTION_PICK);
                // The directory-of-images type asks the picker for a single image; the chosen Uri
                // returns under request code 100.
                intent.setType("vnd.android.cursor.dir/image");
                startActivityForResult(intent, 100);
            }
            break;

            case R.id.home: {
                Intent intent = new Intent(this, MainActivity.class);
                // Clears activities above MainActivity, then finishes this one so it does not
                // remain behind.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
            break;

            case R.id.cancel: {
                pic_layout.setVisibility(View.GONE);
            }
            break;

            case R.id.back: {
                finish();
            }
            break;


            // Each tab case highlights its own TextView, resets the other three, stores its tab
            // value and requests that tab's list; only menu4 shows the add button.
            case R.id.menu1: {
                menu1.setTextColor(menu_font_on);
                menu1.setBackgroundColor(menu_bg_on);
                menu2.setTextColor(menu_font);
                menu2.setBackgroundColor(menu_bg);
                menu3.setTextColor(menu_font);
                menu3.setBackgroundColor(menu_bg);
                menu4.setTextColor(menu_font);
                menu4.setBackgroundColor(menu_bg);

                // The tab value is stored before the request so a later onResume reloads the same
                // tab.
                tab = "233";

                add.setVisibility(View.GONE);

                asyncTask.execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php"),
                        new HttpParam("tab", tab),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""),
                        new HttpParam("code", Global.CODE));
            }
            break;
            case R.id.menu2: {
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
                asyncTask.execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php"),
                        new HttpParam("tab", tab),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""),
                        new HttpParam("code", Global.CODE));
            }
            break;
            case R.id.menu3: {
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
                asyncTask.execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php"),
                        new HttpParam("tab", tab),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""),
                        new HttpParam("code", Global.CODE));
            }
            break;
            case R.id.menu4: {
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
                asyncTask.execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php"),
                        new HttpParam("tab", tab),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""),
                        new HttpParam("code", Global.CODE));
            }
            break;
        }
    }

    /**
     * Creates a new empty JPEG file under external storage /KOA/ for the camera to write into. At
     * 14:05:09 the prefix is "KOA_140509_", and createTempFile adds its own random digits before
     * ".jpg", so two shots in the same second still get different files.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());

        String fname = "KOA_"+ timeStamp+"_" ;
        File mydir = new File(Environment.getExternalStorageDirectory() + "/KOA/");
        if(!mydir.exists()) {
            // The result of mkdirs is ignored; if the folder is still missing, createTempFile
            // below throws IOException.
            mydir.mkdirs();
        }
        path_url = Environment.getExternalStorageDirectory() + "/KOA/"+fname+".jpg";
        File image = File.createTempFile(fname, ".jpg", mydir );

        return image;
    }

    /**
     * Holds one row of the list reply; cnt is the count shown under the photo, and a myfav above
     * zero selects the filled heart.
     */
    public class Photo {
        public String sid, url, deviceid;
        public int cnt, myfav;

        public Photo(String sid, String url, int cnt, String deviceid, int myfav) {
            this.sid = sid;
            this.url = url;
            this.cnt = cnt;
            this.deviceid = deviceid;
            this.myfav = myfav;
        }
    }

    /**
     * Keeps the Photo rows plus five parallel lists of their fields; add and reset change all six
     * together, so index i refers to the same photo in each, which PhotoViewActivity depends on
     * when it receives the lists.
     */
    private class GridAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        ArrayList<Photo> list = new ArrayList<>();
        ArrayList<String> imageList = new ArrayList<>();
        ArrayList<String> deviceList = new ArrayList<>();
        ArrayList<String> sidList = new ArrayList<>();
        ArrayList<Integer> cntList = new ArrayList<>();
        ArrayList<Integer> myfavList = new ArrayList<>();

        /**
         * Only the inflater is taken from the context; the rows come later through add.
         */
        public GridAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Appends to all six lists in one step so their sizes and indices stay equal.
         */
        public void add(Photo object) {
            list.add(object);
            imageList.add(object.url);
            deviceList.add(object.deviceid);
            sidList.add(object.sid);
            cntList.add(object.cnt);
            myfavList.add(object.myfav);
        }

        /**
         * Clears all six lists together; the caller must call notifyDataSetChanged for the grid to
         * show the change.
         */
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
            return this.list.size();
        }

        @Override
        public Photo getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so the ids are renumbered whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new cell is inflated on every call, so the listeners and visibilities set below
            // always start from the layout's own state.
            View view = this.inflater.inflate(R.layout.s2019_photo_gridview, parent, false);

            final Photo item = getItem(position);
            ImageView photo = view.findViewById(R.id.photo);
            final TextView heart_off = view.findViewById(R.id.heart_off);
            final TextView heart_on = view.findViewById(R.id.heart_on);
            final TextView fav_cnt = view.findViewById(R.id.fav_cnt);
            // Adding "" converts the int count to text, for example 12 becomes "12".
            fav_cnt.setText(getItem(position).cnt+"");

            // Tapping the empty heart posts val 1 for this row's sid and this device; only after
            // the reply does the cell switch to the filled heart and show the reply text as the
            // count.
            heart_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //하트 on

                    new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            heart_on.setVisibility(View.VISIBLE);
                            heart_off.setVisibility(View.GONE);
                            // Only this cell changes; the Photo's cnt and myfav and the parallel
                            // lists keep their old values until the next reload.
                            fav_cnt.setText(result);
                        }
                    }).execute(new HttpParam("url", Global.EZVURL + "php/photo/set_favor.php"),
                            new HttpParam("sid", getItem(position).sid),
                            new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""),
                            new HttpParam("val", "1")

                    );

                }
            });

            // The mirror of the handler above: it posts val 0, then switches back to the empty
            // heart and shows the reply text as the count.
            heart_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            heart_on.setVisibility(View.GONE);
                            heart_off.setVisibility(View.VISIBLE);
                            fav_cnt.setText(result);
                        }
                    }).execute(new HttpParam("url", Global.EZVURL + "php/photo/set_favor.php"),
                            new HttpParam("sid", getItem(position).sid),
                            new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+""),
                    new HttpParam("val", "0"));



                }
            });

            // Exactly one heart is hidden, chosen by myfav; the other keeps the visibility it has
            // in the inflated layout.
            if(getItem(position).myfav>0) {
                heart_off.setVisibility(View.GONE);
            } else {
                heart_on.setVisibility(View.GONE);
            }






            // Loads the file named by url from the server's upload folder. SOURCE caches the
            // downloaded original on disk, thumbnail(0.1f) shows a tenth-size version first, and
            // centerCrop fills the cell.
            Glide.with(PhotoActivity.this)
                    .load(Global.EZVURL+"upload/photo/"+item.url)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .thumbnail(0.1f)
                    .centerCrop()
                    .into(photo);





            // Opens the viewer at this position and passes the full parallel lists so it can page
            // across every photo in the current grid.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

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



            return view;
        }



    }

    /**
     * Keeps the camera Uri so that, if the activity is recreated while the camera is in front, the
     * request code 101 result still knows which file was written.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    /**
     * Both OK branches follow the same pipeline: decode, limit the width to 700, correct the EXIF
     * rotation, encode as PNG and then Base64, and post it to photo_upload.php. The branches
     * differ only in where the Uri comes from. Cancelled results and other request codes change
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 100) {

            if (resultCode == Activity.RESULT_OK) {

                pic_layout.setVisibility(View.GONE);

                // For the gallery the image Uri comes from the result intent; the camera branch
                // uses mCurrentPhotoPath instead.
                Uri selectImageUri = data.getData();


                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectImageUri);
                    // Scales wider images down to 700 pixels and keeps the aspect ratio with
                    // integer maths. For example, 4000x3000 becomes 700 by 3000*700/4000 = 525.
                    if(bitmap.getWidth()>700) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 700, bitmap.getHeight() * 700 / bitmap.getWidth(), true);
                    }

                    // A second stream is opened because the bitmap decode above has already
                    // consumed its own stream.
                    InputStream inputStream = getContentResolver().openInputStream(selectImageUri);
                    // The ExifInterface constructor that takes an InputStream exists only from API
                    // 24, so older devices upload the image unrotated.
                    if(Build.VERSION.SDK_INT>=24) {
                        ExifInterface exif = new ExifInterface(inputStream);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int degree = exifOrientationToDegrees(orientation);

                        // Rotation happens after scaling, so a 4000x3000 photo tagged ROTATE_90
                        // becomes 700x525 and then 525x700.
                        bitmap = rotate(bitmap, degree);
                    }
                    inputStream.close();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos );
                    byte[] imageBytes = baos.toByteArray();
                    // NO_WRAP keeps the Base64 text on a single line, without the line breaks that
                    // DEFAULT inserts.
                    String img = Base64.encodeToString(imageBytes, Base64.NO_WRAP);


                    new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            Message msg = Message.obtain();
                            msg.obj = result;
                            msg.what = 1;
                            // The reply is posted to handle like a list reply, so the grid is
                            // rebuilt only if the upload reply parses as a JSON array.
                            Toast.makeText(PhotoActivity.this, "Has been saved.", Toast.LENGTH_SHORT).show();
                            Log.d("devtag", result);
                            handle.sendMessage(msg);
                        }
                    }).execute(new HttpParam("url", Global.EZVURL + "php/photo/photo_upload.php"),
                            new HttpParam("img", img),
                            new HttpParam("code", Global.CODE),
                            new HttpParam("title", prefs.getString("s2021_email", "")),
                            new HttpParam("id", prefs.getString("s2021_sid", "")),
                            new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+"")

                    );


                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else if (requestCode == 101) {

            if (resultCode == Activity.RESULT_OK) {
                pic_layout.setVisibility(View.GONE);

                try {
                    // Reads the file the camera wrote through the FileProvider Uri saved before
                    // launch.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mCurrentPhotoPath);

                    if(bitmap.getWidth()>700) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 700, bitmap.getHeight() * 700 / bitmap.getWidth(), true);
                    }

                    Log.d("devtag", mCurrentPhotoPath.getPath());

                    InputStream inputStream = getContentResolver().openInputStream(mCurrentPhotoPath);
                    if(Build.VERSION.SDK_INT>=24) {
                        ExifInterface exif = new ExifInterface(inputStream);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int degree = exifOrientationToDegrees(orientation);
                        bitmap = rotate(bitmap, degree);
                    }
                    inputStream.close();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos );
                    byte[] imageBytes = baos.toByteArray();
                    String img = Base64.encodeToString(imageBytes, Base64.NO_WRAP);

                    new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            Message msg = Message.obtain();
                            msg.obj = result;
                            msg.what = 1;
                            Toast.makeText(PhotoActivity.this, "Has been saved.", Toast.LENGTH_SHORT).show();
                            Log.d("devtag", result);
                            handle.sendMessage(msg);
                        }
                    }).execute(new HttpParam("url", Global.EZVURL + "php/photo/photo_upload.php"),
                            new HttpParam("img", img),
                            new HttpParam("code", Global.CODE),
                            new HttpParam("title", prefs.getString("s2021_email", "")),
                            new HttpParam("id", prefs.getString("s2021_sid", "")),
                            new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+"")

                    );



                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        }


    }

    /**
     * Asks the first activity that handles "com.android.camera.action.CROP" to crop
     * mCurrentPhotoPath at 4:3 into a new file under /KOA/, and returns under request code 102. If
     * no activity resolves the intent, it shows a toast and returns without launching.
     */
    public void cropImage() {
        // Use existing crop activity.
        this.grantUriPermission( "com.android.camera", mCurrentPhotoPath,  Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );

        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(mCurrentPhotoPath, "image/*");

        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

        if (list.size() == 0) {

            Toast.makeText(this, "취소 되었습니다.", Toast.LENGTH_SHORT).show();

            return;
        } else {
            this.grantUriPermission(list.get(0).activityInfo.packageName, mCurrentPhotoPath, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Toast.makeText(this, "용량이 큰 사진의 경우 시간이 오래 걸릴 수 있습니다.", Toast.LENGTH_SHORT).show();

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent.putExtra("crop", "true");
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
            File tempFile = new File(folder.toString(), croppedFileName.getName());

            // From this point the field points at the crop output instead of the source photo, so
            // anything that reads it later sees the cropped file.
            mCurrentPhotoPath = FileProvider.getUriForFile(PhotoActivity.this,
                    "com.veltanor.koa.provider", tempFile);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // With return-data false, the crop result is written to the EXTRA_OUTPUT Uri instead
            // of coming back as a bitmap extra.
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            // The copy gets an explicit component, so it reaches only list.get(0), the package
            // that was just granted access.
            Intent i = new Intent(intent);
            ResolveInfo res = list.get(0);

            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            PhotoActivity.this.grantUriPermission(res.activityInfo.packageName, mCurrentPhotoPath, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));


            startActivityForResult(i, 102);
        }
    }

    /**
     * Returns the input unchanged when degrees is 0 or the bitmap is null. Otherwise it rotates
     * about the centre, and createBitmap sizes the result to the rotated bounds, so 700x525 turned
     * by 90 becomes 525x700.
     */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate((float) degrees, (float) bitmap.getWidth() / 2,
                    (float) bitmap.getHeight() / 2);
            try {
                Bitmap b = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != b) {
                    // The source is recycled once a new bitmap exists, so callers must use only
                    // the returned bitmap afterwards.
                    bitmap.recycle();
                    bitmap = b;
                }
            } catch (OutOfMemoryError ex) {
                // We have no memory to rotate. Return the original bitmap.
            }
        }

        return bitmap;
    }


    /**
     * Writes only the bitmap's pixels as a quality-100 JPEG to savePath; no EXIF tags are copied,
     * and a missing path or a close failure is silently swallowed.
     */
    public void saveExifFile(Bitmap imageBitmap, String savePath) {
        FileOutputStream out = null;
        try{
            File f = new File(savePath);
            out = new FileOutputStream(f);
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch(FileNotFoundException fnfe) {
        } finally {
            try {
                // Closing in finally releases the file even when compress throws.
                if(out != null)
                    out.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Maps only the three plain rotation tags to degrees. Every other value, including the flip
     * and transpose tags and an absent tag read as NORMAL, gives 0, so such images go through
     * rotate unchanged.
     */
    public int exifOrientationToDegrees(int exifOrientation)
    {
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
        {
            return 90;
        }
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
        {
            return 180;
        }
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
        {
            return 270;
        }
        return 0;
    }

}
