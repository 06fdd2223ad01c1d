/*
 * Gson bean for a credits response. It holds the list of cashable courses, the list of credit
 * records, and a flag saying whether a payment password still has to be set. Detail is one record.
 */
package com.alratra.mc.android.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Credits: the courses whose credits can be cashed, and the credit records.
 */
public class Score implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("course_list")
    private ArrayList<Course> courses;

    @SerializedName("credits_list")
    private ArrayList<Detail> details;

    /**
     * 1 means a payment password still has to be set, as in LoginUser.
     */
    @SerializedName("need_set_safe_password")
    private int needPayPwd;

    /**
     * Returns the stored list itself, which is null when the response has no course_list key.
     */
    public List<Course> getCourses() {
        return courses;
    }

    public List<Detail> getDetails() {
        return details;
    }

    /**
     * Inverts the flag: only 0 gives true, so 1 or any other value gives false.
     */
    public boolean hasPayPwd() {
        return needPayPwd == 0;
    }

    /**
     * One credit record.
     */
    public static class Detail implements Serializable {

        private static final long serialVersionUID = 1L;

        private int id;

        @SerializedName("type_desc")
        private String typeDesc;

        @SerializedName("dateline_desc")
        private String time;

        /**
         * Credits after this record.
         */
        @SerializedName("credits")
        private int score;

        private int increment;

        public int getId() {
            return id;
        }

        public String getTypeDesc() {
            return typeDesc;
        }

        public String getTime() {
            return time;
        }

        public int getScore() {
            return score;
        }

        public int getIncrement() {
            return increment;
        }
    }
}
