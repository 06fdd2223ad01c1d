/*
 * Holds the response of the other-user-center request as Gson maps it: the page of courses, an end
 * id and the user's profile.
 */
package com.alratra.mc.android.page.user;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.alratra.mc.android.bean.Course;
import com.alratra.mc.android.bean.User;

import java.io.Serializable;
import java.util.List;

@Keep
public class UserCenter implements Serializable {
    @SerializedName("course_list")
    private List<Course> courses;

    @SerializedName("end_id")
    private int endId;

    @SerializedName("userinfo")
    private User user;

    public List<Course> getCourses() {
        return courses;
    }

    public int getEndId() {
        return endId;
    }

    public User getUser() {
        return user;
    }

    public void setCourses(List<Course> courses) {
        this.courses = courses;
    }

    public void setEndId(int endId) {
        this.endId = endId;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
