package com.velnovex.nts.downloader.adapter;

import android.net.Uri;

/**
 * Helpers for links.
 */
public class webtools {

    /** The extension of the link's last path segment with its dot (".mp4"), or "" when it has none. */
    public static String getExtensionFromUrl(String link) {
        String name = Uri.parse(link).getLastPathSegment();
        if (name == null || name.lastIndexOf('.') < 0) {
            return "";
        }
        return name.substring(name.lastIndexOf('.'));
    }
}
