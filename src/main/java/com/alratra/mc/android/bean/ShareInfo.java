/*
 * Serializable holder of a share's title, text, image and link, exposed through getters only. The
 * class itself never assigns the four fields.
 */
package com.alratra.mc.android.bean;

import java.io.Serializable;

/**
 * What a post shares: title, text, picture and link.
 */
public class ShareInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private String content;

    private String image;

    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
