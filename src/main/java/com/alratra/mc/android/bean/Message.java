package com.alratra.mc.android.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A message: a system message in the message list, and the base of the private (customer
 * service) messages and the FAQ entries.
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    private String title;

    private String content;

    @SerializedName("dateline_desc")
    private String time;

    @SerializedName("dateline")
    private String timestamp;

    /**
     * 1 when the message carries details to show below its title.
     */
    @SerializedName("has_details")
    private int details;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public boolean hasDetails() {
        return details == 1;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
