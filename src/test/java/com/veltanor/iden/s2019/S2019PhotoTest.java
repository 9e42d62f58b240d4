/*
 * Tests the s2019 photo gallery, PhotoActivity, and the single-photo viewer, PhotoViewActivity.
 * uploads opens the gallery on its "-1" tab. sids, item and cell read the grid through its
 * adapter. uploadFromAlbum drives an album pick through a content URI that serves stubs/photo.png
 * and returns the sid of the photo it added. The tests rely on the newest upload sitting at grid
 * index 0. The viewer gets its data as index-aligned list extras, which
 * photoViewUnlikeAndDeleteLast builds by hand.
 */
package com.veltanor.iden.s2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.veltanor.iden.AppTestBase;
import com.veltanor.iden.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The s2019 photo gallery and photo view, against the stand-in server's photos. */
public class S2019PhotoTest extends AppTestBase {
    /**
     * Download URLs are this base plus the sid and ".png".
     */
    static final String PHOTO_URL = "https://voting-server.example:4447/voting/upload/photo/";

    /** The gallery on its "-1" tab (uploads), once the server's list for that tab is shown. */
    private static PhotoActivity uploads() {
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        // menu4 switches to the uploads tab; sid "2" showing up is taken as the sign that the
        // tab's list arrived.
        photo.findViewById(R.id.menu4).performClick();
        waitFor(() -> sids(photo).contains("2"));
        return photo;
    }

    private static List<String> sids(PhotoActivity photo) {
        List<String> sids = new ArrayList<>();
        ListAdapter grid = photo.gridView.getAdapter();
        for (int i = 0; i < grid.getCount(); i++) {
            // sids come back in grid order, which the viewer's "sidList" extra is compared
            // against.
            sids.add(((PhotoActivity.Photo) grid.getItem(i)).sid);
        }
        return sids;
    }

    private static PhotoActivity.Photo item(PhotoActivity photo, int i) {
        return (PhotoActivity.Photo) photo.gridView.getAdapter().getItem(i);
    }

    private static View cell(PhotoActivity photo, int i) {
        // Each call builds a new cell, so a test keeps one cell reference while clicking and
        // reading it.
        return photo.gridView.getAdapter().getView(i, null, photo.gridView);
    }

    /** Uploads stubs/photo.png picked from the album; returns the new photo's sid. */
    private String uploadFromAlbum(PhotoActivity photo) {
        // The count before the upload lets the wait require exactly one more photo.
        int before = photo.gridView.getAdapter().getCount();
        photo.findViewById(R.id.add).performClick();
        assertEquals(View.VISIBLE, photo.pic_layout.getVisibility());
        photo.findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The stream is registered before the result is delivered so that the activity can open
        // the picked URI when it reads it.
        shadowOf(photo.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream("stubs/photo.png");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        // receiveResult delivers RESULT_OK with the picked URI as if the gallery app had answered
        // the pick request.
        shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> photo.gridView.getAdapter().getCount() == before + 1);
        assertEquals(View.GONE, photo.pic_layout.getVisibility());
        // The new upload is first in the grid and tagged with this device's id.
        assertEquals(device, item(photo, 0).deviceid);
        return item(photo, 0).sid;
    }

    // Job 16: a tab lists the server's photos; like/unlike on a cell shows the server's count;
    // album and camera uploads reach the server and the grid shows its new list; a cell opens
    // the photo view.
    @Test
    public void galleryLikesAndUploads() throws Exception {
        ActivityController<PhotoActivity> shown = Robolectric.buildActivity(PhotoActivity.class).setup();
        PhotoActivity photo = shown.get();
        // The default tab shows only sid "1".
        waitFor(() -> sids(photo).equals(List.of("1")));
        gridWaitsForReload(shown, photo.gridView);
        int likes = item(photo, 0).cnt;
        View cell = cell(photo, 0);
        TextView count = cell.findViewById(R.id.fav_cnt);
        assertEquals("" + likes, count.getText().toString());
        cell.findViewById(R.id.heart_off).performClick();
        // Tapping the empty heart raises the shown count by one and shows the filled heart;
        // tapping that returns the count to its value before.
        waitFor(() -> count.getText().toString().equals("" + (likes + 1)));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.heart_on).getVisibility());
        cell.findViewById(R.id.heart_on).performClick();
        waitFor(() -> count.getText().toString().equals("" + likes));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.heart_off).getVisibility());

        PhotoActivity tab = uploads();
        assertEquals(View.VISIBLE, tab.add.getVisibility());
        String album = uploadFromAlbum(tab);

        int before = tab.gridView.getAdapter().getCount();
        tab.findViewById(R.id.add).performClick();
        tab.findViewById(R.id.cam).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera intent carries an output URI, and the PNG bytes are written there before the
        // result arrives, as a camera would.
        Uri file = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = tab.getContentResolver().openOutputStream(file)) {
            out.write(Files.readAllBytes(Paths.get("stubs/photo.png")));
        }
        shadowOf(tab).receiveResult(shot.intent, Activity.RESULT_OK, null);
        waitFor(() -> tab.gridView.getAdapter().getCount() == before + 1);
        assertEquals(device, item(tab, 0).deviceid);
        // The camera upload pushed the album upload down to index 1.
        assertEquals(album, item(tab, 1).sid);
        // A freshly opened uploads tab lists both new photos.
        assertTrue(sids(uploads()).containsAll(List.of(album, item(tab, 0).sid)));

        cell(tab, 1).performClick();
        Intent view = nextStarted();
        assertEquals(PhotoViewActivity.class.getName(), view.getComponent().getClassName());
        // The viewer gets the tapped photo as sid plus ".png", its grid index, and the grid's sids
        // in order.
        assertEquals(album + ".png", view.getStringExtra("url"));
        assertEquals(1, view.getIntExtra("position", -1));
        assertEquals(sids(tab), view.getStringArrayListExtra("sidList"));

        PhotoActivity back = shotAcrossRestart(PhotoActivity.class);
        waitFor(() -> back.gridView.getAdapter().getCount() > 0);
        assertEquals(device, item(back, 0).deviceid);
        // The first photo after the restart belongs to this device yet is not in tab's list, so it
        // was added after tab last loaded.
        assertFalse(sids(tab).contains(item(back, 0).sid));
    }

    private static void confirmDelete(PhotoViewActivity view) {
        view.del.performClick();
        // The positive button confirms the delete, and idling runs the main-thread work it queued
        // before the caller checks the result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 17: photo N of M with wrap-around both ways, delete only on the uploader's photo, like
    // with the server's count, save to DownloadManager, menu, delete on the server and move on.
    @Test
    public void photoViewPagesLikesSavesDeletes() {
        PhotoActivity tab = uploads();
        String mine = uploadFromAlbum(tab);
        int n = tab.gridView.getAdapter().getCount();
        cell(tab, 0).performClick();
        PhotoViewActivity view = Robolectric.buildActivity(PhotoViewActivity.class, nextStarted()).setup().get();
        // Position 0 shows "1 / n", and del is visible because that photo came from this device.
        assertEquals("1 / " + n, view.cnt.getText().toString());
        assertEquals(View.VISIBLE, view.del.getVisibility());
        // before on the first photo wraps to the last; that photo was not uploaded from this
        // device, so del hides.
        view.before.performClick();
        assertEquals(n + " / " + n, view.cnt.getText().toString());
        assertEquals(View.GONE, view.del.getVisibility());
        // next on the last photo wraps back to the first.
        view.next.performClick();
        assertEquals("1 / " + n, view.cnt.getText().toString());
        assertEquals(View.VISIBLE, view.del.getVisibility());

        view.heart_icon.performClick();
        // The count text comes from the server's reply, "1 like" after one like.
        waitFor(() -> view.fav_cnt.getText().toString().equals("1 like"));
        assertEquals(View.VISIBLE, view.heart_on.getVisibility());
        likeStaysWithPhoto(view);

        view.save.performClick();
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // Saving queues one DownloadManager request for PHOTO_URL + sid + ".png".
        assertEquals(PHOTO_URL + mine + ".png", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        view.menu.performClick();
        assertEquals(SideMenuActivity.class.getName(), nextStarted().getComponent().getClassName());

        confirmDelete(view);
        // After the delete the list is one shorter, the view stays open and it shows the photo now
        // in first place.
        assertEquals("1 / " + (n - 1), view.cnt.getText().toString());
        assertFalse(view.isFinishing());
        assertFalse(sids(uploads()).contains(mine));
    }

    // Like toggles off again; deleting the last photo wraps to the first, deleting the only one
    // closes the view.
    @Test
    public void photoViewUnlikeAndDeleteLast() {
        PhotoActivity tab = uploads();
        String a = uploadFromAlbum(tab);
        String b = uploadFromAlbum(tab);
        // The lists are index-aligned: entry i of each describes photo i. The "url" a.png sits at
        // index 1, so the view opens on "2 / 2".
        Intent intent = new Intent(app(), PhotoViewActivity.class).putExtra("url", a + ".png")
                .putStringArrayListExtra("array", new ArrayList<>(List.of(b + ".png", a + ".png")))
                .putStringArrayListExtra("device", new ArrayList<>(List.of(device, device)))
                .putStringArrayListExtra("sidList", new ArrayList<>(List.of(b, a)))
                .putIntegerArrayListExtra("cntList", new ArrayList<>(List.of(0, 0)))
                .putIntegerArrayListExtra("myfavList", new ArrayList<>(List.of(0, 0)));
        PhotoViewActivity view = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        assertEquals("2 / 2", view.cnt.getText().toString());
        view.heart_icon.performClick();
        waitFor(() -> view.fav_cnt.getText().toString().equals("1 like"));
        view.heart_icon.performClick();
        // A second tap on the heart takes the like back, returning the count to "0 like".
        waitFor(() -> view.fav_cnt.getText().toString().equals("0 like"));
        assertEquals(View.VISIBLE, view.heart_off.getVisibility());
        assertEquals(View.GONE, view.heart_on.getVisibility());

        // Deleting the last photo wraps to the remaining first one, "1 / 1"; deleting that only
        // photo finishes the view.
        confirmDelete(view);
        assertEquals("1 / 1", view.cnt.getText().toString());
        confirmDelete(view);
        assertTrue(view.isFinishing());
        List<String> left = sids(uploads());
        assertFalse(left.contains(a));
        assertFalse(left.contains(b));
    }
}
