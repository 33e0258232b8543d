package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.zenlalio.game.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClipImageActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A photo given by path is shown, OK crops the square frame and returns the saved file's path. */
    @Test
    public void okCropsSquareFrameAndReturnsPath() throws Exception {
        File photo = tmp.newFile("photo.png");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", photo);

        Intent intent = new Intent().putExtra("path", photo.getAbsolutePath());
        ClipImageActivity activity = Robolectric.buildActivity(ClipImageActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.okBtn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra(ClipImageActivity.CROP_IMAGE_EXTRA);
        assertEquals(Environment.getExternalStorageDirectory() + "/clip_temp.jpg", path);
        Bitmap cropped = BitmapFactory.decodeFile(path);
        // 360dp at xhdpi is 720px; the frame is inset 20dp (40px) on each side.
        assertEquals(640, cropped.getWidth());
        assertEquals(640, cropped.getHeight());
    }

    /** Started without the path extra, the screen closes without a result instead of crashing. */
    @Test
    public void withoutPathFinishesWithoutResult() {
        ClipImageActivity activity = Robolectric.buildActivity(ClipImageActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
