package com.velnovex.nts.downloader.model;

import android.net.Uri;

/**
 * One saved download shown in the grid: its label, file name, uri and absolute path.
 */
public class SavedImageModel {

    private String name;
    private String filename;
    private Uri uri;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
