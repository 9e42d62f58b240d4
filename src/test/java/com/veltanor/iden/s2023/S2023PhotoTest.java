/*
 * Tests the 2023 PhotoActivity gallery and PhotoViewActivity against seeded server data, logged in
 * through logIn. gallery() logs in, builds the activity and waits for the first list. The helpers
 * read items as PhotoActivity.Photo and build cells through the adapter's getView, so a cell
 * exists without layout. uploadFromAlbum detects a finished upload by the sid at position 0
 * changing, and returns the new sid so later steps can find or exclude it. The tests cover tab
 * switching and the add button, likes from cells and from the view, camera uploads to the app's
 * provider, paging with wrap-around, saving, the menu, and deletion allowed only on this device's
 * photo.
 */
package com.veltanor.iden.s2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.veltanor.iden.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/** Job 16: the photo gallery, and job 17: the photo view. */
public class S2023PhotoTest extends S2023Base {
    /**
     * The same image file feeds both the album pick and the camera output.
     */
    private static final File PICTURE = new File("stubs/photo.png");

    private static ActivityController<PhotoActivity> gallery() {
        // logIn runs before the build, so the activity starts with a stored s2023 login.
        logIn();
        ActivityController<PhotoActivity> c = Robolectric.buildActivity(PhotoActivity.class).setup();
        // Waits for the first tab to have items, so callers can read position 0 straight away.
        waitFor(() -> grid(c.get()).getCount() > 0);
        return c;
    }

    private static GridView grid(PhotoActivity p) {
        return p.findViewById(R.id.gridview);
    }

    private static PhotoActivity.Photo photo(PhotoActivity p, int i) {
        return (PhotoActivity.Photo) grid(p).getItemAtPosition(i);
    }

    private static View cell(PhotoActivity p, int i) {
        // A null convertView makes getView build a fresh cell bound to item i, separate from the
        // grid's children; the tests click on it directly.
        return grid(p).getAdapter().getView(i, null, grid(p));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Uploads the picture from the album; the grid then shows it first. */
    private String uploadFromAlbum(PhotoActivity p) {
        // A new upload is listed first, so a change of sid at position 0 marks completion and the
        // grid count is not used.
        String before = photo(p, 0).sid;
        p.findViewById(R.id.add).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.pic_layout).getVisibility());
        p.findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PICTURE)));
        waitFor(() -> !photo(p, 0).sid.equals(before));
        assertEquals(device, photo(p, 0).deviceid);
        assertEquals(View.GONE, p.findViewById(R.id.pic_layout).getVisibility());
        return photo(p, 0).sid;
    }

    @Test
    public void tabsListServerPhotosAndCellsLikeAndOpen() {
        PhotoActivity p = gallery().get();
        // tab -1 first: its oldest photo is the seeded sid 7
        assertEquals("7", photo(p, grid(p).getCount() - 1).sid);
        // add shows on tab -1, hides on menu1's tab, and is back after switching to menu4.
        assertEquals(View.VISIBLE, p.findViewById(R.id.add).getVisibility());
        p.findViewById(R.id.menu1).performClick();
        waitFor(() -> grid(p).getCount() == 1 && photo(p, 0).sid.equals("8"));
        assertEquals(View.GONE, p.findViewById(R.id.add).getVisibility());
        TextView first = p.findViewById(R.id.menu1), fourth = p.findViewById(R.id.menu4);
        // This is menu1's text colour while it is selected; after switching, menu4 must have it
        // and menu1 must not.
        int on = first.getCurrentTextColor();

        // The same cell is reused across taps, so its label shows each reply: likes + 1 after
        // heart_off, then likes again after heart_on.
        View cell = cell(p, 0);
        int likes = photo(p, 0).cnt;
        assertEquals("" + likes, text(cell, R.id.fav_cnt));
        cell.findViewById(R.id.heart_off).performClick();
        waitFor(() -> text(cell, R.id.fav_cnt).equals("" + (likes + 1)));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.heart_on).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.heart_off).getVisibility());
        cell.findViewById(R.id.heart_on).performClick();
        waitFor(() -> text(cell, R.id.fav_cnt).equals("" + likes));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.heart_off).getVisibility());

        // The view opened from the cell gets url "8.png" and a sidList starting with "8".
        cell.performClick();
        Intent view = next(PhotoViewActivity.class);
        assertEquals("8.png", view.getStringExtra("url"));
        assertEquals("8", view.getStringArrayListExtra("sidList").get(0));

        fourth.performClick();
        assertEquals(on, fourth.getCurrentTextColor());
        assertNotEquals(on, first.getCurrentTextColor());
        assertEquals(View.VISIBLE, p.findViewById(R.id.add).getVisibility());
    }

    @Test
    public void uploadsFromAlbumAndCamera() throws Exception {
        PhotoActivity p = gallery().get();
        String album = uploadFromAlbum(p);

        p.findViewById(R.id.add).performClick();
        p.findViewById(R.id.cam).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must use the app's provider authority. The picture is written there
        // before RESULT_OK is delivered.
        assertEquals("com.veltanor.iden.provider", out.getAuthority());
        try (OutputStream o = app().getContentResolver().openOutputStream(out)) {
            o.write(Files.readAllBytes(PICTURE.toPath()));
        }
        shadowOf(p).receiveResult(shot.intent, Activity.RESULT_OK, null);
        waitFor(() -> !photo(p, 0).sid.equals(album));
        assertEquals(device, photo(p, 0).deviceid);
        // The camera upload goes to the top and pushes the album upload to position 1.
        assertEquals(album, photo(p, 1).sid);

        // The activity from shotAcrossRestart must again list this device's photo first, with a
        // sid other than the camera upload above.
        PhotoActivity back = shotAcrossRestart(PhotoActivity.class);
        waitFor(() -> grid(back).getCount() > 0);
        assertEquals(device, photo(back, 0).deviceid);
        assertNotEquals(photo(p, 0).sid, photo(back, 0).sid);
    }

    @Test
    public void viewCountsWrapsLikesSavesAndOpensMenu() {
        PhotoActivity p = gallery().get();
        uploadFromAlbum(p);
        // m is the count after the upload, so the uploaded photo reads "1 / m", for example "1 /
        // 4" among four.
        int m = grid(p).getCount();
        int likes = photo(p, 0).cnt;
        cell(p, 0).performClick();
        PhotoViewActivity view = Robolectric.buildActivity(PhotoViewActivity.class, next(PhotoViewActivity.class)).setup().get();
        // Lookups go through the decor view, so the one v serves every id.
        View v = view.getWindow().getDecorView();
        assertEquals("1 / " + m, text(v, R.id.cnt));
        // Paging wraps: before from 1 gives m, and next from m gives 1.
        v.findViewById(R.id.before).performClick();
        assertEquals(m + " / " + m, text(v, R.id.cnt));
        v.findViewById(R.id.next).performClick();
        assertEquals("1 / " + m, text(v, R.id.cnt));

        // heart_on shows as soon as it is tapped, while the count waits for the reply, "(likes +
        // 1) like".
        v.findViewById(R.id.heart_icon).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.heart_on).getVisibility());
        waitFor(() -> text(v, R.id.fav_cnt).equals((likes + 1) + " like"));
        likeStaysWithPhoto(view);
        v.findViewById(R.id.heart_icon).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.heart_off).getVisibility());
        waitFor(() -> text(v, R.id.fav_cnt).equals(likes + " like"));

        v.findViewById(R.id.save).performClick();
        assertEquals(1, shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        v.findViewById(R.id.menu).performClick();
        next(SideMenuActivity.class);
    }

    @Test
    public void onlyTheUploaderDeletesAndTheViewMovesOn() {
        ActivityController<PhotoActivity> c = gallery();
        PhotoActivity p = c.get();
        String mine = uploadFromAlbum(p);
        int m = grid(p).getCount();
        cell(p, 0).performClick();
        PhotoViewActivity a = Robolectric.buildActivity(PhotoViewActivity.class, next(PhotoViewActivity.class)).setup().get();
        View v = a.getWindow().getDecorView();
        View del = v.findViewById(R.id.del);
        // del shows only while the photo on screen was uploaded by this device.
        assertEquals(View.VISIBLE, del.getVisibility());
        v.findViewById(R.id.before).performClick(); // the seeded photo of another device
        assertEquals(View.GONE, del.getVisibility());
        v.findViewById(R.id.next).performClick();
        assertEquals(View.VISIBLE, del.getVisibility());

        del.performClick();
        // After the deletion the view stays open and moves on, counting out of m - 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(v, R.id.cnt).equals("1 / " + (m - 1)));
        assertFalse(a.isFinishing());
        // back in the gallery, the server's list no longer has it
        gridWaitsForReload(c, grid(p));
        waitFor(() -> grid(p).getCount() == m - 1);
        // Every remaining position is checked, so the deleted sid cannot still be listed anywhere.
        for (int i = 0; i < m - 1; i++) {
            assertNotEquals(mine, photo(p, i).sid);
        }
    }
}
