package com.alterel.base.util.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures scaled down by a power of two until neither side is larger than maxSide.
 */
public class BitmapLoader {

    /**
     * Null when the file can't be read or decoded.
     */
    public static Bitmap decodeFile(File file, int maxSide) {
        try {
            return decodeStream(new FileInputStream(file), maxSide);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Reads and closes the stream. Null when it can't be read or decoded.
     */
    public static Bitmap decodeStream(InputStream stream, int maxSide) {
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options, maxSide);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    // Example: 800x600 with maxSide 200 gives 4 (200x150).
    private static int sampleSize(BitmapFactory.Options options, int maxSide) {
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        return sample;
    }
}
