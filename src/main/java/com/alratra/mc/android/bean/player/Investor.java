/*
 * Describes one buyer of an item, keeping price and time as the strings received. InvestorList
 * wraps a set of buyers with a total count, a total price and an end id. It exposes each of these
 * both as a public field and through a getter.
 */
package com.alratra.mc.android.bean.player;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Investor implements Serializable {
    /**
     * Kept as the received string; nothing here parses it into a number.
     */
    @SerializedName("buy_price")
    String amount;
    @SerializedName("buy_time")
    String buyTime;
    @SerializedName("buy_time_desc")
    String buyTimeDesc;
    @SerializedName("buyer_id")
    int id;
    @SerializedName("buyer_logo")
    String logo;
    @SerializedName("buyer_name")
    String name;

    public String getAmount() {
        return amount;
    }

    public String getBuyTime() {
        return buyTime;
    }

    public String getBuyTimeDesc() {
        return buyTimeDesc;
    }

    public int getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public static class InvestorList implements Serializable{
        /**
         * The total price is an int here, while each Investor's amount stays a string.
         */
        @SerializedName("buyer_total_price")
        public int buyerAmount;
        @SerializedName("buyer_total_count")
        public int buyerCount;
        @SerializedName("end_id")
        public String endId;
        @SerializedName("buyer_list")
        public ArrayList<Investor> buyerList;

        public int getBuyerAmount() {
            return buyerAmount;
        }

        public int getBuyerCount() {
            return buyerCount;
        }

        public ArrayList<Investor> getBuyerList() {
            return buyerList;
        }

        public String getEndId() {
            return endId;
        }
    }
}
