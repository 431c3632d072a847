/* Stand-in for the maker's file helper: the MIME type of a path from its extension (null when unknown). */
package com.lordavia.core.util.helper;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class FileChooser {
    public static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
}
