/*
 * Turns a picked-image Uri into a file path. getPath chooses a branch by scheme: file or
 * scheme-less Uris give their path directly, document Uris on API 19 and above go through
 * getDocumentPath, and other content Uris query the MediaStore data column through getDataColumn.
 * Every failure ends as null instead of an exception.
 */
package com.velrelin.remotedetetion.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;


/**
 * 把相册返回的Uri转换成文件的绝对路径
 * 支持 file:、content:(MediaStore) 和 4.4以上的 DocumentsContract Uri
 */
public class UriUtils {
    private static final String TAG = "UriUtils";

    /**
     * @return 文件绝对路径，失败时返回null
     */
    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String path = null;
        try {
            String scheme = uri.getScheme();
            // A Uri with no scheme is treated as a bare file path.
            if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
                path = uri.getPath();
            } else if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
                path = getDocumentPath(context, uri);
            } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
                path = getDataColumn(context, uri, null, null);
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "getPath failed: " + e.getMessage());
        }
        return path;
    }

    /**
     * Only two authorities are handled. An external-storage id such as "primary:DCIM/a.jpg"
     * becomes the primary storage directory plus "/DCIM/a.jpg". A media id such as "image:123"
     * becomes a MediaStore images query for _id 123. Any other authority, volume or media type
     * returns null.
     */
    @TargetApi(19)
    private static String getDocumentPath(Context context, Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            // primary:DCIM/a.jpg
            String[] split = docId.split(":");
            // The length check rejects an id without a path part, such as "primary", before
            // split[1] is read.
            if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            // image:123
            String[] split = docId.split(":");
            if ("image".equals(split[0]) && split.length > 1) {
                // The numeric part is passed as a selection argument for the "_id=?" placeholder,
                // not pasted into the query text.
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
            }
        }
        return null;
    }

    /**
     * 查询MediaStore的_data列
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // DATA is the "_data" column, which holds the file's absolute path.
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            // Only the first row is read. An empty result, a missing column or a query error all
            // end in null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "query _data failed: " + e.getMessage());
        } finally {
            // The finally block closes the cursor even when the value is returned from inside the
            // try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
