/*
 * Helpers that start system intents: share choosers for text alone or text with a PNG, a
 * FileProvider URI builder, and a guarded view action.
 */
package ru.taltavia.faktura.multibank.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

public final class ActionUtils {

    private ActionUtils() {
    }

    public static void sendText(Activity activity, String text, int titleRes) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(titleRes)));
    }

    public static void sendTextAndImage(Activity activity, String text, Uri image, int titleRes) {
        // The read-grant flag lets the receiving app open the image URI, such as one built by
        // getUriForFile.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_TEXT, text)
                .putExtra(Intent.EXTRA_STREAM, image)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(titleRes)));
    }

    public static Uri getUriForFile(Context context, File file) {
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared in the manifest. If the file lies outside the paths that provider exposes,
        // FileProvider throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void actionView(Context context, String url) {
        // A null context or a null or empty URL does nothing. No chooser is used, so if no app can
        // view the URI, startActivity throws ActivityNotFoundException.
        if (context != null && !TextUtils.isEmpty(url)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
