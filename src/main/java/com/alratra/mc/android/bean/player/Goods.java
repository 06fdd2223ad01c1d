/*
 * Describes one item for sale, either a course or a physical product, as Gson reads it from JSON.
 * Start and end times arrive in seconds, and their getters turn them into milliseconds, which
 * isStarted and isEnded compare with the device clock. Percentage strings are parsed or normalised
 * when read, and the stock check reads quantityLeft.
 */
package com.alratra.mc.android.bean.player;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Goods implements Serializable {
    @SerializedName("course_point")
    int amount;
    @SerializedName("user_can_buy")
    int availableQuantity;
    @SerializedName("user_have_buy")
    int boughtQuantity;
    @SerializedName("expected_return_money")
    String cashback;
    @SerializedName("end_time")
    long endTime;//秒
    @SerializedName("goods_id")
    int id;
    @SerializedName("expected_return_space")
    String increment;
    @SerializedName("goods_name")
    String name;
    @SerializedName("pic_url")
    String pic;
    @SerializedName("pic_list")
    ArrayList<String> picList;
    int price;
    int quantity;
    @SerializedName("quantity_left")
    int quantityLeft;
    @SerializedName("start_time")
    long startTime;//秒
    @SerializedName("goods_name_sub")
    String subName;
    @SerializedName("time_limit_day")
    String term;
    /**
     * A value of 1 marks a course and 2 marks a physical product; any other value makes both
     * isCourse and isGoods false.
     */
    @SerializedName("goods_type")
    int type;//1课程，2实物商品

    public int getAmount() {
        return amount;
    }

    public int getAvailableQuantity() {
        return availableQuantity;
    }

    public int getBoughtQuantity() {
        return boughtQuantity;
    }

    public String getCashback() {
        return cashback;
    }

    /**
     * Strips every "%" and parses the rest, so "12.5%" gives 12.5. A null or unparseable cashback
     * throws inside the try, and the method returns 0.
     */
    public double getCashbackRate() {
        double rate = 0;
        try {
            rate = Double.parseDouble(cashback.replace("%", ""));
        } catch (Exception e) {
        }
        return rate;
    }

    /**
     * Converts seconds to milliseconds, so 1500 becomes 1500000.
     */
    public long getEndTime() {
        return endTime * 1000;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns "" for null and appends "%" when it is missing, so "8" becomes "8%" and "8%" is
     * kept.
     */
    public String getIncrement() {
        return null == increment ? "" : increment.endsWith("%") ? increment : increment + "%";
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public ArrayList<String> getPicList() {
        return picList;
    }

    public int getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getQuantityLeft() {
        return quantityLeft;
    }

    public long getStartTime() {
        return startTime * 1000;
    }

    public String getSubName() {
        return subName;
    }

    public String getTerm() {
        return term;
    }

    public boolean isCourse() {
        return 1 == type;
    }

    /**
     * An unset end time of 0 stays 0 ms, so such an item reads as ended.
     */
    public boolean isEnded() {
        return getEndTime() <= System.currentTimeMillis();
    }

    public boolean isGoods() {
        return 2 == type;
    }

    /**
     * A count of zero or a negative count left both mean sold out.
     */
    public boolean isSoldOut() {
        return quantityLeft <= 0;
    }

    public boolean isStarted() {
        return getStartTime() <= System.currentTimeMillis();
    }
}
