/*
 * Models a red-packet summary from JSON: totals for received and unreceived amounts, plus a list
 * of per-order Detail rows. Both levels are plain Gson beans. Detail's receipt state arrives as a
 * 0/1 int from red_packet_status and is exposed as a boolean. The amount types differ between
 * levels: the totals are double or int, while each Detail keeps its amount as a string.
 */
package com.alratra.mc.android.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Profit implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Has no serialized name, so it is read from a key spelled allAmount. It is an int while the
     * two partial totals are doubles, and nothing here checks that they add up.
     */
    private int allAmount;

    /**
     * Stays null when the key is absent, so getDetails can return null rather than an empty list.
     */
    @SerializedName("red_packet_list")
    private List<Detail> details;

    @SerializedName("get")
    private double receivedAmount;

    @SerializedName("un_get")
    private double unreceivedAmount;

    public int getAllAmount() {
        return allAmount;
    }

    public List<Detail> getDetails() {
        return details;
    }

    public double getReceivedAmount() {
        return receivedAmount;
    }

    public double getUnreceivedAmount() {
        return unreceivedAmount;
    }

    public void setAllAmount(int allAmount) {
        this.allAmount = allAmount;
    }

    public void setDetails(List<Detail> details) {
        this.details = details;
    }

    public void setReceivedAmount(double receivedAmount) {
        this.receivedAmount = receivedAmount;
    }

    public void setUnreceivedAmount(double unreceivedAmount) {
        this.unreceivedAmount = unreceivedAmount;
    }

    public static class Detail implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * alipay, alipay_account or alipay_no can fill this field; if more than one is present,
         * the last one read wins.
         */
        @SerializedName(value = "alipay", alternate = {"alipay_account", "alipay_no"})
        private String alipay;

        /**
         * Kept as the server's string, so any arithmetic needs the caller to parse it first.
         */
        @SerializedName("red_packet")
        private String amount;

        @SerializedName("explain")
        private String explanation;

        @SerializedName("order_id")
        private int id;

        /**
         * 1 means received. Any other value, including 0 or an absent key, makes isReceived false.
         */
        @SerializedName("red_packet_status")
        private int isReceived;

        @SerializedName("order_no")
        private String orderNo;

        @SerializedName("rank_id")
        private int rankId;

        @SerializedName("get_time")
        private String time;

        @SerializedName("dateline")
        private long timestamp;

        private String title;

        public String getAlipay() {
            return alipay;
        }

        public String getAmount() {
            return amount;
        }

        public String getExplanation() {
            return explanation;
        }

        public int getId() {
            return id;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public int getRankId() {
            return rankId;
        }

        public String getTime() {
            return time;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Stores the given account exactly as setAlipay does.
         */
        public void isAlipay(String alipay) {
            this.alipay = alipay;
        }

        public boolean isReceived() {
            return isReceived == 1;
        }

        public void setAlipay(String alipay) {
            this.alipay = alipay;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setExplanation(String explanation) {
            this.explanation = explanation;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setRankId(int rankId) {
            this.rankId = rankId;
        }

        /**
         * Writes 1 or 0 so the stored form matches what red_packet_status uses.
         */
        public void setReceived(boolean received) {
            isReceived = received ? 1 : 0;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
