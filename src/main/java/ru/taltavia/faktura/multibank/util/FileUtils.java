/*
 * Writes a bitmap to a file as a PNG.
 */
package ru.taltavia.faktura.multibank.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileUtils {

    private FileUtils() {
    }

    public static void recordBitmapToFile(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // A false return from compress becomes an IOException, and try-with-resources closes
            // the stream either way. Quality 100 has no effect on lossless PNG.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Can't write " + file);
            }
        }
    }
}
