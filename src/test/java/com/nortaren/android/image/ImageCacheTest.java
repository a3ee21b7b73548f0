/*
 * Two checks on the image code in AppTest's Robolectric app. The first is that ImageLoader puts a
 * picture back on the same ImageView after an empty path was displayed there. The second is that a
 * DiskImageCache opened again on an existing directory counts the files already there when it
 * trims.
 */
package com.nortaren.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nortaren.android.AppTest;
import com.nortaren.android.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The rules the screens' pictures rest on: a list row's view reused, and the disk cache's limit from one start to the next. */
public class ImageCacheTest extends AppTest {

    @Test
    public void aViewShownAgainWithItsPictureAfterNoneGetsThePicture() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(app.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The 3-pixel width is what the final assertion looks for, so it tells the decoded
            // file apart from the placeholder drawable.
            Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView row = new ImageView(screen);
        ImageLoader loader = ImageLoader.getInstance(screen);
        loader.display(row, picture.getPath(), R.drawable.logo);
        // Lets the first load finish before the empty path replaces it on the row.
        settle();
        loader.display(row, "", R.drawable.logo);
        // No settle follows this call: the assertion needs the picture on the row as soon as
        // display returns.
        loader.display(row, picture.getPath(), R.drawable.logo);
        assertEquals(3, ((BitmapDrawable) row.getDrawable()).getBitmap().getWidth());
        // the loader outlives the screen, and holds none
        assertSame(app, ReflectionHelpers.getStaticField(ImageLoader.class, "appContext"));
    }

    @Test
    public void picturesCachedBeforeARestartCountTowardsTheCacheLimit() throws Exception {
        String dir = new File(app.getCacheDir(), "images").getPath();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        DiskImageCache cache = DiskImageCache.create(app, dir, 10 * 1024 * 1024);
        // Sixty files of a 4x4 bitmap are far below the 10 MB limit.
        for (int i = 0; i < 60; i++) {
            cache.put("http://example/" + i + ".png", bitmap);
        }
        // Opening the cache again on the same directory acts as a restart; the 60 files are
        // already on disk before this instance writes anything.
        cache = DiskImageCache.create(app, dir, 10 * 1024 * 1024);
        for (int i = 60; i < 70; i++) {
            cache.put("http://example/" + i + ".png", bitmap);
        }
        // 70 pictures were written and 64 must remain. The 10 MB size limit alone would keep all
        // of these small files, so the trim has to count the 60 written before the restart.
        assertEquals(64, new File(dir).list().length);
    }
}
