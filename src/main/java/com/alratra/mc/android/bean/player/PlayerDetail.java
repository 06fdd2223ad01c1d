/*
 * Extends Player with the goods list read from the "tab_list" key and adds no other behaviour.
 */
package com.alratra.mc.android.bean.player;

import com.google.gson.annotations.SerializedName;
import com.alratra.mc.android.bean.Player;

import java.util.ArrayList;

public class PlayerDetail extends Player {
    @SerializedName("tab_list")
    ArrayList<Goods> goodsList;

    public ArrayList<Goods> getGoodsList() {
        return goodsList;
    }
}
