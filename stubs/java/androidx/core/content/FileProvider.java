/*
 * Stand-in for androidx.core's FileProvider (no registry here serves androidx.core): serves the
 * app's files as content URIs named content://AUTHORITY/ROOT/PATH, where ROOT is "files",
 * "cache" or "external" (the app's files, cache and external files folders).
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

public class FileProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        String root = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        File dir;
        switch (root) {
            case "files": dir = getContext().getFilesDir(); break;
            case "cache": dir = getContext().getCacheDir(); break;
            case "external": dir = getContext().getExternalFilesDir(null); break;
            default: throw new FileNotFoundException("no root for " + uri);
        }
        File file = new File(dir, uri.getPath().substring(root.length() + 2));
        if (!file.getAbsolutePath().startsWith(dir.getAbsolutePath() + "/")) {
            throw new FileNotFoundException("outside its root: " + uri);
        }
        return file;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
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
        throw new UnsupportedOperationException("no delete");
    }
}
