/*
 * Tests BitmapLoader's decodeFile and decodeStream on a real 800x400 PNG written to the cache
 * directory, and on a file that holds only text. Robolectric's native graphics mode makes decoding
 * and scaling actually run.
 */
package com.alterel.base.util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {

    @Test
    public void decodesScaledDownToMaxSideOrNull() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        write(png, bytes.toByteArray());

        // The longer side, 800, comes down to the limit of 200 and the 2:1 ratio is kept, so the
        // height becomes 100.
        Bitmap file = BitmapLoader.decodeFile(png, 200);
        assertEquals(200, file.getWidth());
        assertEquals(100, file.getHeight());
        // A limit of 500 gives a width of 400, not 500, while a limit equal to the width leaves
        // the size unchanged.
        assertEquals(400, BitmapLoader.decodeStream(new FileInputStream(png), 500).getWidth());
        assertEquals(800, BitmapLoader.decodeFile(png, 800).getWidth());

        File junk = new File(png.getParent(), "junk.jpg");
        write(junk, "not a picture".getBytes());
        // Bytes that are not a picture make both methods return null, not throw.
        assertNull(BitmapLoader.decodeFile(junk, 200));
        assertNull(BitmapLoader.decodeStream(new FileInputStream(junk), 200));
    }

    private static void write(File file, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }
}
