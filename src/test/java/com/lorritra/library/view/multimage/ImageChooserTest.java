/*
 * Tests that drive the picture chooser through Robolectric from a plain host Activity. The
 * launched album, preview and camera screens are taken from `next` and opened with `open`, and
 * each screen's result is handed back by hand, either through `receiveResult` or through the
 * view's `onActivityResult_*` methods with the request code the view was opened with.
 * `MediaStoreStandIn` is registered under `MediaStore.AUTHORITY` and answers from its static
 * `rows`, so a test clears and refills `rows` before registering it. `picture` writes small real
 * PNG files, so every path used points at a file that can be decoded.
 */
package com.lorritra.library.view.multimage;

import static com.fenridex.retailer.AppTestSupport.await;
import static com.fenridex.retailer.AppTestSupport.deviceStorage;
import static com.fenridex.retailer.AppTestSupport.next;
import static com.fenridex.retailer.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lorritra.library.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * The picture chooser: ImageChooserView in a caller's screen, the album screen
 * (ImageChooserActivity) over the device's media store, the preview (GalleryImageActivity) and
 * the camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ImageChooserTest {

    /**
     * The device's media store: the pictures of two albums.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Shared by every query and every test in the run, which is why tests clear it first.
         * `MatrixCursor.addRow` throws when a row's value count differs from the projection, so
         * the chooser's query must ask for exactly two columns, matched here as the path and then
         * the album name.
         */
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, selection, arguments and order are all ignored: every query gets all rows
            // in insertion order, named by the caller's projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows)
                cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is ever stored: `insert` gives null, and `delete` and `update` report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String picture(String name) throws Exception {
        // A name maps to one fixed file in the cache dir, so calling `picture` twice with the same
        // name rewrites that file and returns the same path, which later asserts rely on.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * A caller's screen holding an ImageChooserView.
     */
    private static ImageChooserView chooserView(Activity host, int max) {
        ImageChooserView view = new ImageChooserView(host);
        // The limit is set before the view goes on screen.
        view.setImageMaxCount(max);
        host.setContentView(view);
        return view;
    }

    private static void tapCell(GridView grid, int position) {
        // `getChildAt` gives null for cells the grid has not built yet, so the tap waits until
        // more than `position` children exist.
        assertTrue(await(() -> grid.getChildCount() > position));
        grid.getChildAt(position).performClick();
    }

    @Before
    public void cameraWritesIntoTheDeviceStorage() {
        deviceStorage();
    }

    @Test
    public void picturesChosenInTheAlbumShowInTheView() throws Exception {
        MediaStoreStandIn.rows.clear();
        List<String> album = new ArrayList<>();
        for (String name : new String[] {"p1", "p2", "p3", "p4"}) {
            album.add(picture(name));
            MediaStoreStandIn.rows.add(new String[] {album.get(album.size() - 1), name.equals("p4") ? "Screens" : "Camera"});
        }
        // Registered after `rows` is filled, so the album's first query sees all four pictures.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageChooserView view = chooserView(host, 3);

        // Request code 1 is passed back to `onActivityResult_Album` below, and the view's limit of
        // 3 travels in the intent.
        view.openAlbum(host, 1, true, false);
        Intent albumIntent = next(host);
        assertEquals(3, albumIntent.getIntExtra(ImageChooserActivity.PARAM_MAX_COUNT, 0));
        ImageChooserActivity chooser = open(albumIntent);
        GridView grid = chooser.findViewById(R.id.myGrid);
        // Loading is asynchronous, so the check polls until all four rows, from both albums, are
        // in the grid.
        assertTrue(await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));

        // four taps, but the limit is three
        for (int i = 0; i < 4; i++)
            tapCell(grid, i);
        Button ok = chooser.findViewById(R.id.ok_button);
        assertEquals("完成(3/3)", ok.getText().toString());

        // the preview takes the selection and hands back what is left after a delete
        chooser.findViewById(R.id.preview).performClick();
        Intent previewIntent = next(chooser);
        // The preview gets the first three pictures in tap order, since the fourth tap was
        // refused.
        assertEquals(album.subList(0, 3), previewIntent.getStringArrayListExtra("PARAM_PATHS"));
        GalleryImageActivity preview = open(previewIntent);
        // The counter is the 1-based page over the page count.
        assertEquals("1/3", ((TextView) preview.findViewById(R.id.tvCount)).getText().toString());
        preview.findViewById(R.id.gallery_del).performClick();
        preview.findViewById(R.id.send_button).performClick();
        assertTrue(preview.isFinishing());
        // The preview's result reaches the chooser only through `receiveResult`. Deleting page 1
        // removed p1, so 3 selected becomes 2.
        shadowOf(chooser).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals("完成(2/3)", ok.getText().toString());

        ok.performClick();
        assertTrue(chooser.isFinishing());
        // The chooser's result carries p2 and p3, which are album indexes 1 and 2.
        view.onActivityResult_Album(1, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(album.subList(1, 3), view.getImagePaths());
        // two pictures and the add button
        assertEquals(3, view.getAdapter().getCount());
    }

    @Test
    public void galleryDeletesThePictureShownAndTheViewDropsIt() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageChooserView view = chooserView(host, 0);
        List<String> paths = Arrays.asList(picture("g1"), picture("g2"), picture("g3"));
        // After `addImages` and `refresh`, three pictures plus the add cell give the four children
        // awaited below.
        view.addImages(paths);
        view.refresh();
        int[] previewed = {-1};
        // The listener is given the tapped position and path, and it opens the gallery on that
        // position with request code 2.
        view.setOnImagePreviewActionListener((position, path) -> {
            previewed[0] = position;
            view.openGallery(host, 2, position, true);
        });
        assertTrue(await(() -> view.getChildCount() == 4));
        // Clicking child 1 reports position 1, so the gallery opens on the second of three
        // pictures and shows 2/3.
        view.performItemClick(view.getChildAt(1), 1, 0);
        assertEquals(1, previewed[0]);

        Intent galleryIntent = next(host);
        GalleryImageActivity gallery = open(galleryIntent);
        TextView count = gallery.findViewById(R.id.tvCount);
        assertEquals("2/3", count.getText().toString());
        gallery.findViewById(R.id.gallery_del).performClick();
        // Deleting page 2 of 3 leaves two pages. g3 moves into the current slot, so the counter
        // reads 2/2.
        assertEquals("2/2", count.getText().toString());
        // Leaving by the back button still returns the deletion, as the result read next shows g2
        // dropped.
        gallery.findViewById(R.id.gallery_back).performClick();

        view.onActivityResult_Gallery(2, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertEquals(Arrays.asList(paths.get(0), paths.get(2)), view.getImagePaths());
    }

    @Test
    public void cameraPictureJoinsTheViewAndTheAlbum() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageChooserView view = chooserView(host, 2);
        view.openCamera(host, 3);
        Intent camera = next(host);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes through the app's file provider, as a file URI is refused from Android 7 on
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // Without the write grant, the camera app could not write to the content URI.
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The test acts as the camera app, writing a PNG through the resolver into the URI the
        // view chose.
        try (OutputStream out = host.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The data intent is null, so the view finds the picture through the file it made before
        // launching the camera and returns that file.
        File shot = view.onActivityResult_Camera(3, Activity.RESULT_OK, null);
        assertTrue(shot.length() > 0);
        assertEquals(Arrays.asList(shot.getAbsolutePath()), view.getImagePaths());
        // The new file is passed to the media scanner so that the album can list it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(shot.getAbsolutePath()));

        // the album screen's camera button: the new picture comes first, already selected
        MediaStoreStandIn.rows.clear();
        MediaStoreStandIn.rows.add(new String[] {picture("a1"), "Camera"});
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ImageChooserActivity chooser = open(new Intent(host, ImageChooserActivity.class));
        GridView grid = chooser.findViewById(R.id.myGrid);
        assertTrue(await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
        chooser.findViewById(R.id.btnTakePic).performClick();
        Intent camera2 = next(chooser);
        // The URI's last segment is the picture's file name, and the selected path must end with
        // it under DCIM/Camera.
        String shot2 = ((Uri) camera2.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        shadowOf(chooser).receiveResult(camera2, Activity.RESULT_OK, null);
        assertEquals(1, chooser.getSelectedPaths().size());
        assertTrue(chooser.getSelectedPaths().get(0).endsWith("/DCIM/Camera/" + shot2));
        // Opened without a `PARAM_MAX_COUNT`, the label shows only the count, unlike 完成(3/3) under
        // a limit.
        assertEquals("完成(1)", ((Button) chooser.findViewById(R.id.ok_button)).getText().toString());
    }

    @Test
    public void limitsUnreadablePicturesAndClosing() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageChooserView view = chooserView(host, 2);
        // Of the four entries, the empty string and the null are both dropped, leaving l1 and l2.
        view.addImages(Arrays.asList(picture("l1"), "", null, picture("l2")));
        view.refresh();
        // empty paths are dropped, and at the limit the add button goes
        assertEquals(2, view.getImageCount());
        // Two pictures at a limit of two leave no add cell, so the adapter holds just the two.
        assertEquals(2, view.getAdapter().getCount());
        view.openCamera(host, 3);
        next(host);
        // At the limit, a camera result adds nothing.
        view.onActivityResult_Camera(3, Activity.RESULT_OK, null);
        assertEquals(2, view.getImageCount());
        // A cancelled album result with null data leaves the list unchanged.
        view.onActivityResult_Album(1, Activity.RESULT_CANCELED, null);
        assertEquals(2, view.getImageCount());

        // a picture that cannot be read keeps its page, so pages and paths stay in step
        Intent intent = new Intent(host, GalleryImageActivity.class)
                .putStringArrayListExtra(GalleryImageActivity.PARAM_PATHS,
                        new ArrayList<>(Arrays.asList(picture("u1"), "/missing/u2.png", picture("u3"))))
                .putExtra(GalleryImageActivity.PARAM_POSITION, 2);
        GalleryImageActivity gallery = open(intent);
        // The missing u2 still counts as one of the three pages.
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) gallery.findViewById(R.id.gallery01)).getAdapter().getCount());
        // deleting the last page moves to the new last one
        gallery.findViewById(R.id.gallery_del).performClick();
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.tvCount)).getText().toString());
        // Position 2 opened the last page, u3. After it was deleted, u2 is shown, so this second
        // delete removes u2 and leaves only u1.
        gallery.findViewById(R.id.gallery_del).performClick();
        // The result is read without pressing back or send, so the gallery sets it as each delete
        // happens.
        Intent result = shadowOf(gallery).getResultIntent();
        assertEquals(Arrays.asList(intent.getStringArrayListExtra(GalleryImageActivity.PARAM_PATHS).get(0)),
                result.getStringArrayListExtra(GalleryImageActivity.DATA_PATHS));
        // Deleted paths are listed in deletion order. `picture("u3")` returns the same path it
        // gave before.
        assertEquals(Arrays.asList(picture("u3"), "/missing/u2.png"), result.getStringArrayListExtra(GalleryImageActivity.DATA_DELETED_PATHS));

        // an empty album shows the no-picture text; closing the screen lets its receiver go
        MediaStoreStandIn.rows.clear();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ActivityController<ImageChooserActivity> controller =
                Robolectric.buildActivity(ImageChooserActivity.class,
                        new Intent(host, ImageChooserActivity.class).putExtra(ImageChooserActivity.PARAM_TEXT_NO_PICTURE, "相册为空")).setup();
        ImageChooserActivity chooser = controller.get();
        TextView empty = chooser.findViewById(R.id.myText);
        assertTrue(await(() -> "相册为空".equals(empty.getText().toString())));
        // With nothing selected, the ok button cannot be clicked.
        assertFalse(chooser.findViewById(R.id.ok_button).isClickable());
        // After destroy, no registered receiver may still listen for the chooser's broadcast
        // action.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getIntentFilter().hasAction("data.broadcast.action")));
    }
}
