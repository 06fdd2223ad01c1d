/*
 * Holds one comment as Gson reads it: author, text, timestamps, point and a like state. The like
 * flag arrives as a string and is exposed as a boolean through isLiked and setLiked. setZan lets a
 * caller update the zan count in place.
 */
package com.alratra.mc.android.bean.player;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Comment implements Serializable {
    /**
     * Named values for point, which the class itself stores as a plain int.
     */
    public static final int POINT_RISE = 1;
    public static final int POINT_FALL = -1;
    public static final int POINT_STABLE = 0;

    String avatar;
    String comment;
    long dateline;
    @SerializedName("dateline_desc")
    String datelineDesc;
    @SerializedName("comment_id")
    int id;
    @SerializedName("have_zan")
    String liked;
    int point;
    @SerializedName("point_desc")
    String pointDesc;
    int role;
    int uid;
    String username;
    int zan;

    public String getAvatar() {
        return avatar;
    }

    public String getComment() {
        return comment;
    }

    public long getDateline() {
        return dateline;
    }

    public String getDatelineDesc() {
        return datelineDesc;
    }

    public int getId() {
        return id;
    }

    public int getPoint() {
        return point;
    }

    public String getPointDesc() {
        return pointDesc;
    }

    public int getRole() {
        return role;
    }

    public int getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public int getZan() {
        return zan;
    }

    /**
     * Only the exact string "1" counts as liked; null, "0" or any other text reads as not liked.
     */
    public boolean isLiked() {
        return "1".equals(liked);
    }

    /**
     * Writes back "1" or "0", so isLiked reads the same value again.
     */
    public void setLiked(boolean liked) {
        this.liked = liked ? "1" : "0";
    }

    public void setZan(int zan) {
        this.zan = zan;
    }
}
