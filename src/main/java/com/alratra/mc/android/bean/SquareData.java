/*
 * Holds the square page payload from JSON: adverts, traded players, recent trade lines, platform
 * totals and a user flag, each under its own key. Nested classes map the smaller objects.
 * TradeInfo builds a styled line for display, and hasNewMsg reads through UserData with a null
 * guard. There are getters only, so Gson fills the fields.
 */
package com.alratra.mc.android.bean;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.google.gson.annotations.SerializedName;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.player.TradePlayer;

import java.io.Serializable;
import java.util.ArrayList;

public class SquareData implements Serializable{

    @SerializedName("ad_list")
    ArrayList<Advert> advertList;

    @SerializedName("end_id")
    String endId;

    @SerializedName("platform_data")
    PlatformData platformData;

    @SerializedName("player_list")
    ArrayList<TradePlayer> playerList;

    @SerializedName("trade_list")
    ArrayList<TradeInfo> tradeList;

    @SerializedName("user_data")
    UserData userData;

    public ArrayList<Advert> getAdvertList() {
        return advertList;
    }

    public String getEndId() {
        return endId;
    }

    public PlatformData getPlatformData() {
        return platformData;
    }

    public ArrayList<TradePlayer> getPlayerList() {
        return playerList;
    }

    public ArrayList<TradeInfo> getTradeList() {
        return tradeList;
    }

    /**
     * Returns false when user_data was absent, so callers need not check UserData themselves.
     */
    public boolean hasNewMsg(){
        return userData != null && userData.hasNewMsg();
    }

    public static class PlatformData implements Serializable {

        @SerializedName("all_buyer_num")
        int allBuyerNum;

        @SerializedName("all_profit")
        int allProfit;

        @SerializedName("all_bargain")
        int turnover;

        public int getAllBuyerNum() {
            return allBuyerNum;
        }

        public int getAllProfit() {
            return allProfit;
        }

        public int getTurnover() {
            return turnover;
        }
    }

    public static class TradeInfo implements  Serializable {

        @SerializedName("td_msg")
        String msg;

        @SerializedName("td_user")
        String user;

        /**
         * Colours only the user name. The span covers 0 to the name's length and is exclusive at
         * both ends, so it does not spread to the space and msg appended after it. For example,
         * user "Tom" and msg "bought" give "Tom bought" with characters 0 to 3 coloured.
         */
        public SpannableStringBuilder getMessage(Context context){
            SpannableStringBuilder spannableString = new SpannableStringBuilder(user);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.textColor_1)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.append(' ').append(msg);
            return spannableString;
        }

        public String getMsg() {
            return msg;
        }

        public String getUser() {
            return user;
        }
    }

    public static class UserData implements Serializable{

        /**
         * Arrives as a string, and only an exact "1" counts, so "0", " 1", "true" or null give
         * false.
         */
        @SerializedName("have_new_msg")
        String haveNewMsg;

        public boolean hasNewMsg(){
            return "1".equals(haveNewMsg);
        }
    }
}
