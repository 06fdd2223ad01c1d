/*
 * Holds one order record read from JSON by Gson, with plain getters and setters and no logic
 * between them. Status is a raw int compared against the class constants. The two timestamp fields
 * carry no serialized name and are not derived from the time strings inside this class. They stay
 * 0 unless a key spelled like the field or a setter fills them.
 */
package com.alratra.mc.android.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Course implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The constants share values in pairs. STATUS_CASH and STATUS_RETURNED are both 1, and
     * STATUS_HOLDING and STATUS_DISABLE are both 0, so a status of 1 matches either name. Only
     * STATUS_CASHED (2) is distinct.
     */
    public static final int STATUS_CASH = 1;
    public static final int STATUS_HOLDING = 0;
    public static final int STATUS_RETURNED = 1;
    public static final int STATUS_DISABLE = 0;
    public static final int STATUS_CASHED = 2;

    @SerializedName("expiration_time")
    private String endTime;
    private long endTimestamp;

    @SerializedName("explain")
    private String explanation;

    @SerializedName("order_id")
    private int id;

    @SerializedName("money")
    private float money;

    @SerializedName("goods_name")
    private String name;

    @SerializedName("order_no")
    private String orderNo;

    @SerializedName("player")
    private Player player;

    /**
     * Kept as a string from red_packet, unlike money, which is a float; nothing here converts
     * between them.
     */
    @SerializedName("red_packet")
    private String profit;

    @SerializedName("credits")
    private int score;

    @SerializedName("order_time")
    private String startTime;
    private long startTimestamp;

    /**
     * Has no serialized name, so Gson reads it from a key spelled like the field. An absent key
     * leaves 0, which equals both STATUS_HOLDING and STATUS_DISABLE.
     */
    private int status;

    @SerializedName("status_desc")
    private String statusDesc;

    public String getEndTime() {
        return endTime;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public String getExplanation() {
        return explanation;
    }

    public int getId() {
        return id;
    }

    public float getMoney() {
        return money;
    }

    public String getName() {
        return name;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public Player getPlayer() {
        return player;
    }

    public String getProfit() {
        return profit;
    }

    public int getScore() {
        return score;
    }

    public String getStartTime() {
        return startTime;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }
}
