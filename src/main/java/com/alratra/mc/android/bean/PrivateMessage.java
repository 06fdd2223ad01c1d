/*
 * Adds sender and delivery details to a Message. The server's is_user 0/1 flag becomes isFrom, and
 * isArrived is a local flag that starts true.
 */
package com.alratra.mc.android.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrivateMessage extends Message {

    private static final long serialVersionUID = 1L;

    @Expose(serialize = false, deserialize = false)
    private boolean isArrived = true;

    @SerializedName("is_user")
    private int isFrom;

    @SerializedName("avatar")
    private String logo;

    private int uid;

    private String username;

    public String getLogo() {
        return logo;
    }

    public int getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public boolean isArrived() {
        return isArrived;
    }

    public boolean isFrom() {
        return isFrom == 1;
    }

    public void setArrived(boolean arrived) {
        isArrived = arrived;
    }

    public void setFrom(boolean from){
        isFrom = from ? 1 : 0;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
