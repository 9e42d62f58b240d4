/*
 * Robolectric tests for the photo gallery screen and the single-photo viewer, driven against
 * server replies. gallery() builds a PhotoActivity and hands back its grid once cells exist, and
 * uploadFromAlbum() drives the add panel and the album pick result until the grid grows by one.
 * Lists and like counts change only after a reply, so the tests wait on grid counts and cell texts
 * instead of asserting right after a click. Uploaded files are read back from PHOTOS to check
 * their first bytes. The photo view is built from the very intent a grid tap starts.
 */
package com.veltanor.iden.s2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.veltanor.iden.AppTestBase;
import com.veltanor.iden.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** s2020 photo gallery (job 16) and photo view (job 17). */
public class S2020PhotoTest extends AppTestBase {
    /**
     * Photo url fields are bare names appended to this base, both when a file is read back and
     * when the download request URI is checked.
     */
    static final String PHOTOS = "https://photo-host.example:4447/voting/upload/photo/";

    /** The gallery once its first list has arrived and been laid out. */
    static GridView gallery(Activity[] out) {
        // setup() runs the activity through its start-up lifecycle so its views exist; the
        // activity goes back through the one-element array because the method's return value is
        // the grid.
        PhotoActivity p = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        out[0] = p;
        GridView grid = p.findViewById(R.id.gridview);
        // A nonzero child count means the adapter has data and at least one cell is laid out,
        // which later getChildAt calls need.
        waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    static PhotoActivity.Photo item(GridView grid, int i) {
        // The adapter item is cast to the activity's Photo type so tests can read url, cnt, myfav
        // and deviceid directly.
        return (PhotoActivity.Photo) grid.getItemAtPosition(i);
    }

    static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    static void writeImage(OutputStream out) throws Exception {
        // A 30 by 20 bitmap is written as PNG, where the quality argument has no effect; the
        // stream is closed here, so callers pass a fresh stream and do not close it.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Picks a new image from the album and waits for the upload's list to show it first. */
    static void uploadFromAlbum(Activity p, GridView grid) throws Exception {
        // The count is taken before the click so the wait below can demand exactly one new entry.
        int before = grid.getCount();
        p.findViewById(R.id.add).performClick();
        // The add button opens the pic_layout panel that holds the album and camera choices.
        assertTrue(p.findViewById(R.id.pic_layout).isShown());
        p.findViewById(R.id.album).performClick();
        // The pick intent is taken from the shadow because receiveResult needs that same intent to
        // route the result back to the activity.
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = File.createTempFile("album", ".png", app().getCacheDir());
        writeImage(new FileOutputStream(file));
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Both parts matter: the count must grow by exactly one and every item must have a
        // laid-out child, so later clicks find real cell views.
        waitFor(() -> grid.getCount() == before + 1 && grid.getChildCount() == grid.getCount());
        assertFalse(p.findViewById(R.id.pic_layout).isShown());
    }

    @Test
    public void tabsListServerPhotosAndLikesFollowReplies() {
        Activity[] p = new Activity[1];
        GridView grid = gallery(p);
        // The last item of the first tab is the server's seed photo 3.png, not liked by this
        // device, and its cell must show its cnt value.
        PhotoActivity.Photo seed = item(grid, grid.getCount() - 1);
        assertEquals("3.png", seed.url);
        assertEquals(0, seed.myfav);
        assertEquals("" + seed.cnt, text(grid.getChildAt(grid.getCount() - 1), R.id.fav_cnt));

        // menu2 leaves the grid empty here; menu1 then lists only 4.png, hides the add button and
        // turns its tab text black.
        p[0].findViewById(R.id.menu2).performClick();
        waitFor(() -> grid.getCount() == 0);
        p[0].findViewById(R.id.menu1).performClick();
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals("4.png", item(grid, 0).url);
        assertFalse(p[0].findViewById(R.id.add).isShown());
        assertEquals(Color.BLACK, ((TextView) p[0].findViewById(R.id.menu1)).getCurrentTextColor());
        // The count before liking is kept so the expected text can be derived, e.g. 5 becomes "6"
        // after the heart is tapped.
        int likes = item(grid, 0).cnt;
        View cell = grid.getChildAt(0);
        assertFalse(cell.findViewById(R.id.heart_on).isShown());
        cell.findViewById(R.id.heart_off).performClick();
        // The number changes only after the server answers, so the test waits on the text and only
        // then checks the filled heart.
        waitFor(() -> text(cell, R.id.fav_cnt).equals("" + (likes + 1)));
        assertTrue(cell.findViewById(R.id.heart_on).isShown());

        p[0].findViewById(R.id.menu1).performClick();
        // Waiting for a different child view makes sure the cell comes from the reloaded list,
        // proving the like survived a fresh fetch.
        waitFor(() -> grid.getChildCount() == 1 && grid.getChildAt(0) != cell);
        View liked = grid.getChildAt(0);
        assertEquals("" + (likes + 1), text(liked, R.id.fav_cnt));
        assertTrue(liked.findViewById(R.id.heart_on).isShown());
        assertFalse(liked.findViewById(R.id.heart_off).isShown());
        // Tapping the filled heart undoes the like, bringing the text back to the original count.
        liked.findViewById(R.id.heart_on).performClick();
        waitFor(() -> text(liked, R.id.fav_cnt).equals("" + likes));
        assertTrue(liked.findViewById(R.id.heart_off).isShown());

        // A second, separate activity is built with its controller so gridWaitsForReload can work
        // on its lifecycle.
        ActivityController<PhotoActivity> shown = Robolectric.buildActivity(PhotoActivity.class).setup();
        GridView again = shown.get().findViewById(R.id.gridview);
        waitFor(() -> again.getChildCount() > 0);
        gridWaitsForReload(shown, again);
    }

    @Test
    public void uploadsFromAlbumAndCamera() throws Exception {
        Activity[] p = new Activity[1];
        GridView grid = gallery(p);
        // The album upload runs first, so after the camera one the two newest entries at indices 0
        // and 1 are both this device's.
        uploadFromAlbum(p[0], grid);
        int before = grid.getCount();
        p[0].findViewById(R.id.add).performClick();
        p[0].findViewById(R.id.cam).performClick();
        Intent cam = shadowOf(p[0]).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // The capture intent must carry an output content Uri under the app's provider authority;
        // the test writes the image through that Uri itself.
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.veltanor.iden.provider", out.getAuthority());
        writeImage(app().getContentResolver().openOutputStream(out));
        // RESULT_OK comes back with no data because the picture is already at the output Uri the
        // app supplied.
        shadowOf(p[0]).receiveResult(cam, Activity.RESULT_OK, null);
        waitFor(() -> grid.getCount() == before + 1);
        for (int i = 0; i < 2; i++) {
            assertEquals(device, item(grid, i).deviceid);
            // Each uploaded name is fetched from PHOTOS and its first four bytes, read as one
            // big-endian int, must match the header value writeImage produced.
            try (DataInputStream in = new DataInputStream(new URL(PHOTOS + item(grid, i).url).openStream())) {
                assertEquals(0x89504E47, in.readInt());
            }
        }

        GridView shot = shotAcrossRestart(PhotoActivity.class).findViewById(R.id.gridview);
        // The grid returned by shotAcrossRestart must reach one more entry than after the camera
        // upload, with this device's photo on top.
        waitFor(() -> shot.getCount() == before + 2);
        assertEquals(device, item(shot, 0).deviceid);
    }

    @Test
    public void photoViewWrapsLikesSavesAndDeletesOwnPhoto() throws Exception {
        Activity[] p = new Activity[1];
        GridView grid = gallery(p);
        uploadFromAlbum(p[0], grid);
        // The new upload sits at index 0, so its name and the total are saved for the counter and
        // delete checks.
        int count = grid.getCount();
        String mine = item(grid, 0).url;
        // Tapping the first cell starts PhotoViewActivity, and building it from that intent gives
        // it the same extras.
        grid.getChildAt(0).performClick();
        Intent it = nextStarted();
        assertEquals(PhotoViewActivity.class.getName(), it.getComponent().getClassName());
        PhotoViewActivity view = Robolectric.buildActivity(PhotoViewActivity.class, it).setup().get();
        TextView cnt = view.findViewById(R.id.cnt);
        TextView favCnt = view.findViewById(R.id.fav_cnt);
        // The counter reads one-based position over total, and del shows only for this device's
        // own photo.
        assertEquals("1 / " + count, cnt.getText().toString());
        assertTrue(view.findViewById(R.id.del).isShown());

        // Navigation wraps: with 5 photos, before on "1 / 5" gives "5 / 5" (not own, so del hides)
        // and next returns to "1 / 5".
        view.findViewById(R.id.before).performClick();
        assertEquals(count + " / " + count, cnt.getText().toString());
        assertFalse(view.findViewById(R.id.del).isShown());
        view.findViewById(R.id.next).performClick();
        assertEquals("1 / " + count, cnt.getText().toString());
        assertTrue(view.findViewById(R.id.del).isShown());

        // The label keeps the word "like" at zero and one; the filled heart shows at once while
        // the count waits for the reply.
        assertEquals("0 like", favCnt.getText().toString());
        view.findViewById(R.id.heart_icon).performClick();
        assertTrue(view.findViewById(R.id.heart_on).isShown());
        waitFor(() -> favCnt.getText().toString().equals("1 like"));
        likeStaysWithPhoto(view);
        view.findViewById(R.id.heart_icon).performClick();
        waitFor(() -> favCnt.getText().toString().equals("0 like"));
        assertTrue(view.findViewById(R.id.heart_off).isShown());

        // Save must queue exactly one DownloadManager request whose URI is PHOTOS plus the own
        // photo's name.
        view.findViewById(R.id.save).performClick();
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(Uri.parse(PHOTOS + mine), shadowOf(shadowOf(dm).getRequest(0)).getUri());
        view.findViewById(R.id.menu).performClick();
        assertEquals(SideMenuActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Delete asks for confirmation; the positive button removes the photo, and the counter
        // drops to "1 / " with count minus one.
        view.findViewById(R.id.del).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> cnt.getText().toString().equals("1 / " + (count - 1)));
        // A new gallery refetches the list, where the total is one lower and the deleted name is
        // no longer first.
        GridView after = gallery(p);
        waitFor(() -> after.getCount() == count - 1);
        assertFalse(mine.equals(item(after, 0).url));
    }
}
