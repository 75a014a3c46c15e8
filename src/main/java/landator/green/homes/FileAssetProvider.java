/*
 * Exposes files bundled in the app's assets through a read-only content provider. The URI path,
 * minus its leading slash, names the asset. openAssetFile and openTypedAssetFile return a
 * descriptor from the AssetManager captured in onCreate, and query describes the same asset in one
 * metadata row. Every entry is reported as JPEG, and insert, update and delete change nothing.
 */
package landator.green.homes;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate, which the platform runs before the open and query callbacks, so those
     * methods can use it directly.
     */
    private AssetManager am;

    @Override
    public boolean onCreate() {
        am = getContext().getAssets();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values){
        return null;
    }

    @Override
    public int delete (Uri uri, String selection, String[] selectionArgs){
        return 0;
    }

    @Override
    public int update (Uri uri, ContentValues values, String selection, String[] selectionArgs){
        return 0;
    }

    /**
     * Builds the localized message for every FileNotFoundException thrown here, with the URI
     * filled in.
     */
    private static String buildOpenError(Uri uri){
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode){
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // For a URI whose path is /images/pic.jpg this yields images/pic.jpg, the path inside the
        // assets folder.
        String image = uri.getPath().substring(1);

        if (image == null) {
            throw new FileNotFoundException(buildOpenError(uri));
        }

        try {
            return am.openFd(image);
        } catch (IOException e) {
            throw new FileNotFoundException(buildOpenError(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Ignores the MIME filter and options and opens the asset exactly as openAssetFile does.
        String image = uri.getPath().substring(1);

        if (image == null) {
            throw new FileNotFoundException(buildOpenError(uri));
        }

        try {
            return am.openFd(image);
        } catch (IOException e) {
            throw new FileNotFoundException(buildOpenError(uri));
        }


    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String image = uri.getPath().substring(1);
        // Stays 0 when the asset can't be opened; the descriptor is closed right after its length
        // is read.
        long length = 0;

        if (image != null) {
            try {
                AssetFileDescriptor afd = am.openFd(image);
                if (afd != null) {
                    length = afd.getLength();
                    afd.close();
                }
            } catch (IOException e) {
                // Do nothing ...
            }
        }

        // A length of 0 drops the SIZE column rather than reporting zero, so clients see three
        // columns instead of four.
        String[] colNames = length == 0 ?
                new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA} :
                new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA}
        ;
        MatrixCursor cursor = new MatrixCursor(colNames);
        if (length == 0) {
            // Display name and DATA both take the last segment, e.g. pic.jpg for /images/pic.jpg.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Fixed for every URI, including ones naming non-image assets.
        return "image/jpeg";
    }
}
