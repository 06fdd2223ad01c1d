/*
 * Extends Player with trade data: amounts, buyers, contract term, team transfer values, and the
 * course and product lists tied to a player. Most fields stay raw values. The profit getters
 * normalise their strings, and two helpers return the first entry of each list or null.
 */
package com.alratra.mc.android.bean.player;

import com.google.gson.annotations.SerializedName;
import com.alratra.mc.android.bean.Player;

import java.util.ArrayList;

public class TradePlayer extends Player {
    @SerializedName("amount")
    int amount;//购买数量
    @SerializedName("buyer_num")
    int buyerCount;
    @SerializedName("contract_expiration_time")
    String contractTime;//到期时间
    @SerializedName("course_list")
    ArrayList<Goods> courseList;
    @SerializedName("expected_return")
    String expectedProfit;//预期收益
    @SerializedName("clothes_list")
    ArrayList<Goods> goodsList;
    @SerializedName("increase_value")
    String increaseValue;//增值率
    @SerializedName("buyer_list")
    ArrayList<Investor> investors;
    @SerializedName("nearly_income")
    String latestProfit;
    @SerializedName("to_team_name")
    String newTeamName;
    @SerializedName("to_value")
    int newValue;
    @SerializedName("from_team_name")
    String oldTeamName;
    @SerializedName("from_value")
    int oldValue;
    /**
     * The JSON key is "price_start", so price holds that value.
     */
    @SerializedName("price_start")
    int price;
    @SerializedName("time_limit")
    String term;

    public int getAmount() {
        return amount;
    }

    public int getBuyerCount() {
        return buyerCount;
    }

    public String getContractTime() {
        return contractTime;
    }

    public ArrayList<Goods> getCourseList() {
        return courseList;
    }

    /**
     * Returns null for a missing or empty list and element 0 otherwise; getGoodsOne follows the
     * same rule.
     */
    public Goods getCourseOne() {
        return null == courseList || 0 == courseList.size() ? null : courseList.get(0);
    }

    /**
     * Defaults to "0%" when absent and removes every "+", so "+12%" becomes "12%". The backslash
     * is needed because regex syntax treats "+" as a quantifier.
     */
    public String getExpectedProfit() {
        return null == expectedProfit ? "0%" : expectedProfit.replaceAll("\\+", "");
    }

    public ArrayList<Goods> getGoodsList() {
        return goodsList;
    }

    public Goods getGoodsOne() {
        return null == goodsList || 0 == goodsList.size() ? null : goodsList.get(0);
    }

    public String getIncreaseValue() {
        return increaseValue;
    }

    public ArrayList<Investor> getInvestors() {
        return investors;
    }

    /**
     * Same rule as getExpectedProfit, applied to latestProfit.
     */
    public String getLatestProfit() {
        return null == latestProfit ? "0%" : latestProfit.replaceAll("\\+", "");
    }

    public String getNewTeamName() {
        return newTeamName;
    }

    public int getNewValue() {
        return newValue;
    }

    public String getOldTeamName() {
        return oldTeamName;
    }

    public int getOldValue() {
        return oldValue;
    }

    public int getPrice() {
        return price;
    }

    public String getTerm() {
        return term;
    }
}
