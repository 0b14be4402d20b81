/*
 * Stand-in for androidx.core's FileProvider (no registry here serves androidx.core): serves the
 * app's files as content URIs named content://AUTHORITY/ROOT/PATH, where ROOT is "files",
 * "cache" or "external" (the app's files, cache and external files folders).
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {
    /**
     * These roots are fixed, and paths are compared as absolute paths. The real FileProvider reads
     * its roots and their names from the paths XML in the provider's meta-data and compares
     * canonical paths.
     */
    private static Map<String, File> roots(Context context) {
        Map<String, File> roots = new LinkedHashMap<>();
        roots.put("files", context.getFilesDir());
        roots.put("cache", context.getCacheDir());
        roots.put("external", context.getExternalFilesDir(null));
        return roots;
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = file.getAbsolutePath();
        for (Map.Entry<String, File> root : roots(context).entrySet()) {
            String dir = root.getValue() == null ? null : root.getValue().getAbsolutePath() + "/";
            if (dir != null && path.startsWith(dir)) {
                return new Uri.Builder().scheme("content").authority(authority)
                        .appendPath(root.getKey()).appendEncodedPath(Uri.encode(path.substring(dir.length()), "/")).build();
            }
        }
        throw new IllegalArgumentException("not in a shared folder: " + file);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String root = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        File dir = roots(getContext()).get(root);
        if (dir == null) {
            throw new FileNotFoundException("no root for " + uri);
        }
        File file = new File(dir, uri.getPath().substring(root.length() + 2));
        if (!file.getAbsolutePath().startsWith(dir.getAbsolutePath() + "/")) {
            throw new FileNotFoundException("outside its root: " + uri);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Gives null, where the real FileProvider answers a cursor with the file's display name
        // and size.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("no insert");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("no update");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Throws, whereas the real FileProvider deletes the file and answers 1 or 0.
        throw new UnsupportedOperationException("no delete");
    }
}
