/*
 * Holds an order's number, time, payment type, status and optional postal address as Gson reads
 * them. Codes arrive beside their display names, such as payType with payTypeName and status with
 * statusName. hasAddress lets callers tell whether a usable address came back.
 */
package com.alratra.mc.android.bean.player;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Order implements Serializable {
    @SerializedName("address_info")
    Address addressInfo;
    @SerializedName("order_no")
    String orderNo;
    @SerializedName("order_time")
    long orderTime;
    @SerializedName("pay_type")
    int payType;
    @SerializedName("pay_type_name")
    String payTypeName;
    int status;
    @SerializedName("status_name")
    String statusName;

    public Address getAddressInfo() {
        return addressInfo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public int getPayType() {
        return payType;
    }

    public String getPayTypeName() {
        return payTypeName;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    /**
     * True only when addressInfo is present and its have_address flag is exactly "1". A missing
     * address object yields false instead of throwing.
     */
    public boolean hasAddress(){
        return null!=addressInfo && addressInfo.hasAddress();
    }

    public static class Address implements Serializable {
        @SerializedName("post_address")
        String address;
        /**
         * A string flag; hasAddress treats only "1" as set, so null or "0" both mean no address.
         */
        @SerializedName("have_address")
        String haveAddress;
        @SerializedName("post_mobile")
        String mobile;
        @SerializedName("post_name")
        String name;

        public boolean hasAddress() {
            return "1".equals(haveAddress);
        }

        public String getAddress() {
            return address;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }
    }
}
