/*
 * Exercises PhotoActivity and PhotoViewActivity against the server: album and camera uploads,
 * gallery tabs through menu1, menu2 and menu4, likes from grid cells and from the full view,
 * paging with wrap-around, saving through DownloadManager and deleting this device's own photo.
 * Grid contents are read with getItemAtPosition as PhotoActivity.Photo, so checks look at sid,
 * deviceid, cnt, myfav and url rather than at drawn views. Asynchronous results are awaited with
 * waitFor conditions on counts, child counts or label text before anything is asserted.
 * uploadFromAlbum is shared by both tests and leaves the new photo at position 0.
 */
package com.veltanor.iden.s2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

public class S2021PhotoTest extends Base2021 {
    @Test
    public void galleryUploadsFromAlbumAndCameraListsTabsLikesAndOpensView() throws Exception {
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        GridView grid = photos.findViewById(R.id.gridview);
        // The first tab counts as loaded once its last item has sid "5". While the grid is empty,
        // getCount() - 1 is -1, and sidAt answers "" instead of reading that position.
        waitFor(() -> sidAt(grid, grid.getCount() - 1).equals("5"));
        // This count after the first load is the base: each upload should add exactly one item to
        // this tab.
        int before = grid.getCount();
        uploadFromAlbum(photos);
        assertEquals("Has been saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, photos.findViewById(R.id.pic_layout).getVisibility());

        photos.findViewById(R.id.cam).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(photos).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Writes stubs/photo.png to the capture intent's EXTRA_OUTPUT Uri before the result is
        // delivered, so the activity finds a picture there.
        try (OutputStream out = app().getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(new File("stubs/photo.png").toPath()));
        }
        shadowOf(photos).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The album and camera uploads together make two new items, before + 2.
        waitFor(() -> grid.getCount() == before + 2);
        assertEquals(device, photo(grid, 0).deviceid);

        photos.findViewById(R.id.menu1).performClick();
        // menu1's tab holds one photo, sid "6". Requiring getChildCount() == 1 waits until the
        // cell view exists, so getChildAt(0) below is not null.
        waitFor(() -> grid.getCount() == 1 && sidAt(grid, 0).equals("6") && grid.getChildCount() == 1);
        // This is the server's count before the tap; the heart_off tap should raise the cell's
        // label to likes + 1.
        int likes = photo(grid, 0).cnt;
        View cell = grid.getChildAt(0);
        TextView count = cell.findViewById(R.id.fav_cnt);
        cell.findViewById(R.id.heart_off).performClick();
        waitFor(() -> count.getText().toString().equals(String.valueOf(likes + 1)));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.heart_on).getVisibility());
        // Reselecting menu1 refetches the list, so myfav 1 and cnt likes + 1 come back from the
        // server rather than from the cell's local change. The heart_on tap then returns the label
        // to likes.
        photos.findViewById(R.id.menu1).performClick();
        waitFor(() -> photo(grid, 0).myfav == 1 && photo(grid, 0).cnt == likes + 1 && grid.getChildCount() == 1);
        View liked = grid.getChildAt(0);
        TextView likedCount = liked.findViewById(R.id.fav_cnt);
        liked.findViewById(R.id.heart_on).performClick();
        waitFor(() -> likedCount.getText().toString().equals(String.valueOf(likes)));
        assertEquals(View.VISIBLE, liked.findViewById(R.id.heart_off).getVisibility());

        // menu2's tab is expected to be empty.
        photos.findViewById(R.id.menu2).performClick();
        waitFor(() -> grid.getCount() == 0);

        // menu4 lists the same before + 2 photos as the first tab.
        photos.findViewById(R.id.menu4).performClick();
        waitFor(() -> grid.getCount() == before + 2 && grid.getChildCount() > 0);
        // Opens the second cell; the intent carries that photo's url and an "array" extra with one
        // entry per photo in the grid.
        grid.getChildAt(1).performClick();
        Intent view = nextStarted();
        assertEquals(PhotoViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(photo(grid, 1).url, view.getStringExtra("url"));
        assertEquals(before + 2, view.getStringArrayListExtra("array").size());

        // The grid of the PhotoActivity returned by shotAcrossRestart must reach before + 3, one
        // more than the two uploads above, with this device's photo first.
        GridView shot = shotAcrossRestart(PhotoActivity.class).findViewById(R.id.gridview);
        waitFor(() -> shot.getCount() == before + 3);
        assertEquals(device, photo(shot, 0).deviceid);
    }

    @Test
    public void photoViewCountsWrapsLikesSavesAndDeletesOwnPhoto() {
        // The controller is kept so gridWaitsForReload can drive the gallery again after the
        // deletion.
        ActivityController<PhotoActivity> gallery = Robolectric.buildActivity(PhotoActivity.class).setup();
        PhotoActivity photos = gallery.get();
        GridView grid = photos.findViewById(R.id.gridview);
        waitFor(() -> grid.getCount() > 0);
        uploadFromAlbum(photos);
        int total = grid.getCount();
        // This is the sid of the upload at position 0, the only photo whose del button is expected
        // to show.
        String own = photo(grid, 0).sid;
        waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        PhotoViewActivity view = Robolectric.buildActivity(PhotoViewActivity.class, nextStarted()).setup().get();
        TextView cnt = view.findViewById(R.id.cnt), likes = view.findViewById(R.id.fav_cnt);
        View del = view.findViewById(R.id.del), on = view.findViewById(R.id.heart_on);
        // The counter reads "position / total", counted from 1; for example "1 / 7" is the first
        // of seven.
        assertEquals("1 / " + total, cnt.getText().toString());
        assertEquals(View.VISIBLE, del.getVisibility());

        // Going back from the first photo wraps to the last one, "total / total". That photo is
        // not this device's upload, so del hides; next wraps back to 1.
        view.findViewById(R.id.before).performClick();
        assertEquals(total + " / " + total, cnt.getText().toString());
        assertEquals(View.GONE, del.getVisibility());
        view.findViewById(R.id.next).performClick();
        assertEquals("1 / " + total, cnt.getText().toString());
        // A fresh upload starts at "0 like".
        assertEquals("0 like", likes.getText().toString());

        // The heart flips at once, but the count label only changes once the reply arrives, which
        // is why it is awaited.
        view.findViewById(R.id.heart_icon).performClick();
        assertEquals(View.VISIBLE, on.getVisibility());
        waitFor(() -> likes.getText().toString().equals("1 like"));
        likeStaysWithPhoto(view);
        view.findViewById(R.id.heart_icon).performClick();
        assertEquals(View.GONE, on.getVisibility());
        waitFor(() -> likes.getText().toString().equals("0 like"));

        // Save queues one DownloadManager request whose Uri is the photo's sid plus ".png" under
        // the server's upload/photo path.
        view.findViewById(R.id.save).performClick();
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(Uri.parse("https://photo-server.example:4447/voting/upload/photo/" + own + ".png"),
                shadowOf(shadowOf(dm).getRequest(0)).getUri());

        opens(view, R.id.menu, SideMenuActivity.class, null);

        // Confirming the dialog deletes the photo. The counter drops to total - 1 and stays at
        // position 1, now on a photo from another device, so del hides again.
        del.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> cnt.getText().toString().equals("1 / " + (total - 1)));
        assertEquals(View.GONE, del.getVisibility());
        // the server no longer lists it: the gallery refetches on resume
        gridWaitsForReload(gallery, grid);
        waitFor(() -> grid.getCount() == total - 1 && !photo(grid, 0).sid.equals(own));
    }

    /** Picks stubs/photo.png from the album and waits for the server's new list. */
    private void uploadFromAlbum(PhotoActivity photos) {
        GridView grid = photos.findViewById(R.id.gridview);
        int before = grid.getCount();
        photos.findViewById(R.id.add).performClick();
        // Tapping add must reveal pic_layout before the album button is used.
        assertEquals(View.VISIBLE, photos.findViewById(R.id.pic_layout).getVisibility());
        photos.findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(photos).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick result carries an absolute file Uri to stubs/photo.png.
        shadowOf(photos).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("stubs/photo.png").getAbsoluteFile())));
        // Exactly one new item is expected, and position 0 must carry this device's id.
        waitFor(() -> grid.getCount() == before + 1);
        assertEquals(device, photo(grid, 0).deviceid);
    }

    /**
     * Reads the item at adapter position i as the activity's Photo object.
     */
    private static PhotoActivity.Photo photo(GridView grid, int i) {
        return (PhotoActivity.Photo) grid.getItemAtPosition(i);
    }

    /**
     * A negative index gives "", so a wait on the last item is safe while the grid is still empty.
     */
    private static String sidAt(GridView grid, int i) {
        return i < 0 ? "" : photo(grid, i).sid;
    }
}
