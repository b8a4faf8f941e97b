/*
 * Turns an image Uri into a filesystem path: a file Uri gives its own path, a content Uri is
 * resolved through the media store's data column, and any other scheme gives null. A document Uri
 * is first mapped to a MediaStore image row by its id.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file path behind a picked image's Uri, or null when it has none.
 */
public class ImageFilePath {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A picked image of the media documents provider: "image:<id>".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // split always yields at least one element, so split[0] is safe before the length
            // check. For example, "image:42" queries the row with _id 42.
            if (!"image".equals(split[0]) || split.length < 2) {
                return null;
            }
            return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
        }
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Asks only for the data column; a provider without it makes getColumnIndexOrThrow
            // throw, which is caught and gives null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            // The failure is logged without the exception, and the method falls through to return
            // null.
            PlatformLog.e("image path query failed");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
