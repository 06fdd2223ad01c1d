/*
 * Holds one goods order with delivery details read from JSON by Gson, exposed through getters and
 * setters with no logic between them. Status is a raw int matched against STATUS_HOLDING and
 * STATUS_RETURNED, and its text comes from one of two keys. Unit price, quantity and total price
 * are stored side by side. The two timestamps have no serialized name, so nothing here derives one
 * value from another.
 */
package com.alratra.mc.android.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Shirt implements Serializable {

    /**
     * Only 0 and 1 are named; any other status value, such as 2, matches neither constant.
     */
    public static final int STATUS_HOLDING = 0;
    public static final int STATUS_RETURNED = 1;

    private static final long serialVersionUID = 1L;

    @SerializedName("address")
    private String address;

    @SerializedName("contacts")
    private String contacts;

    @SerializedName("expiration_time")
    private String endTime;
    private long endTimestamp;

    @SerializedName("order_id")
    private int id;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("goods_name")
    private String name;

    @SerializedName("order_no")
    private String orderNo;

    /**
     * Read from player_info, while the Course order reads its player from player.
     */
    @SerializedName("player_info")
    private Player player;

    /**
     * Prices are floats, so values such as 0.1 are stored only approximately.
     */
    @SerializedName("price")
    private float price;

    @SerializedName("quantity")
    private int quantity;

    @SerializedName("order_time")
    private String startTime;
    /**
     * startTimestamp and endTimestamp carry no serialized name and stay 0 unless a key spelled
     * like the field or a setter fills them. They are not parsed from the time strings.
     */
    private long startTimestamp;

    @SerializedName("status")
    private int status;

    /**
     * Filled from status_desc or pay_status; if both appear, the last one read wins.
     */
    @SerializedName(value = "status_desc", alternate = {"pay_status"})
    private String statusDesc;

    @SerializedName("goods_pic")
    private String thumbnail;

    /**
     * Taken as sent, not computed. With price 10.0 and quantity 3, this still holds whatever
     * total_price carried, which may differ from 30.0.
     */
    @SerializedName("total_price")
    private float totalPrice;

    public String getAddress() {
        return address;
    }

    public String getContacts() {
        return contacts;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public int getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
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

    public float getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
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

    public String getThumbnail() {
        return thumbnail;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

    public void setPrice(float price) {
        this.price = price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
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

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }
}
