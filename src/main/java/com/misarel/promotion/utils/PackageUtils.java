/*
 * Starts the system installer on an APK file, handing it over as a content URI from the app's own
 * FileProvider so the installer can read the file.
 */
package com.misarel.promotion.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class PackageUtils {
    public static final String APK_TYPE = "application/vnd.android.package-archive";

    /** Asks the system installer to install the APK, handed over through the app's FileProvider. */
    public static void installApk(Context context, String path) {
        // The authority is the package name plus .fileprovider, which must match the provider
        // declared in the manifest; getUriForFile throws IllegalArgumentException for a file
        // outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_TYPE);
        // NEW_TASK lets a non-activity Context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
