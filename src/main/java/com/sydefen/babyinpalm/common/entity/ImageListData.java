/*
 * Holds one picture's full and thumbnail URLs plus a loaded flag and a resource id, with plain
 * accessors. It is Serializable, so it can be put in an Intent or a Bundle.
 */
package com.sydefen.babyinpalm.common.entity;

import java.io.Serializable;

/**
 * A picture in the image viewer or picker; resId marks the "add" tile.
 */
public class ImageListData implements Serializable {
    private String url;
    private String url_scale;
    /**
     * False until a caller sets it; this class never changes it.
     */
    private boolean loaded;
    private int resId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_scale() {
        return url_scale;
    }

    public void setUrl_scale(String url_scale) {
        this.url_scale = url_scale;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
