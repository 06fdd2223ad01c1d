/*
 * Serializable Gson bean for a player and their team. @SerializedName maps the snake_case JSON
 * keys onto the fields, which are exposed through getters only. Age and height stay strings
 * exactly as received.
 */
package com.alratra.mc.android.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A player: the base of TradePlayer (square) and PlayerDetail (player page).
 */
public class Player implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Gson fills id from either player_id or id, so both response shapes land in this one field.
     */
    @SerializedName(value = "player_id", alternate = {"id"})
    private int id;

    @SerializedName("player_logo")
    private String logo;

    @SerializedName("player_name")
    private String name;

    @SerializedName("team_logo")
    private String teamLogo;

    @SerializedName("team_name")
    private String teamName;

    private String position;

    private String nationality;

    private String age;

    private String height;

    /**
     * Sale status; the square's list uses it as the item view type.
     */
    private int status;

    public int getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getTeamLogo() {
        return teamLogo;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getPosition() {
        return position;
    }

    public String getNationality() {
        return nationality;
    }

    public String getAge() {
        return age;
    }

    public String getHeight() {
        return height;
    }

    public int getStatus() {
        return status;
    }
}
