/*
 * Carries one player's stats for display: an ability table with its season, career rows, a
 * regulate array, recent prices by date, and a season with its match list. Gson fills every field
 * from JSON, and a nested class models each kind of row. Getters return the stored arrays and
 * lists themselves, so a caller that changes them changes this object.
 */
package com.alratra.mc.android.bean.player;

import android.support.annotation.Size;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayerData implements Serializable {
    /**
     * Kept as nested string arrays exactly as received; no shape is checked.
     */
    String[][] ability;
    @SerializedName("ability_season")
    String abilitySeason;
    ArrayList<Career> career;
    /**
     * Plain ints with no declared length and no check here.
     */
    int[] regulate;
    @SerializedName("latest_price")
    ArrayList<DatePrice> latestPrices;
    @SerializedName("match")
    Season season;

    public String[][] getAbility() {
        return ability;
    }

    public String getAbilitySeason() {
        return abilitySeason;
    }

    public ArrayList<Career> getCareer() {
        return career;
    }

    public ArrayList<DatePrice> getLatestPrices() {
        return latestPrices;
    }

    public int[] getRegulate() {
        return regulate;
    }

    public Season getSeason() {
        return season;
    }

    /**
     * One price point, with the date kept as a string and the price as an int.
     */
    public static class DatePrice implements Serializable {
        String date;
        int price;

        public String getDate() {
            return date;
        }

        public int getPrice() {
            return price;
        }
    }


    public static class Career implements Serializable {
        @Size(value = 2)
        int[] assist;
        String date;
        @Size(value = 2)
        int[] enter;
        @Size(value = 2)
        int[] goal;
        @SerializedName("team_logo")
        String teamLogo;
        @SerializedName("team_name")
        String teamName;

        @Size(value = 2)
        public int[] getAssist() {
            return assist;
        }

        public String getDate() {
            return date;
        }

        @Size(value = 2)
        public int[] getEnter() {
            return enter;
        }

        @Size(value = 2)
        public int[] getGoal() {
            return goal;
        }

        public String getTeamLogo() {
            return teamLogo;
        }

        public String getTeamName() {
            return teamName;
        }
    }


    public static class Season implements Serializable {
        String league;
        @SerializedName("match_list")
        ArrayList<Match> matchList;
        String season;

        public String getLeague() {
            return league;
        }

        public ArrayList<Match> getMatchList() {
            return matchList;
        }

        public String getSeason() {
            return season;
        }
    }

    /**
     * One match row. Every figure, including scores and goals, stays the string received, so no
     * arithmetic happens here.
     */
    public static class Match implements Serializable {
        String assist;
        @SerializedName("enter_time")
        String enterTime;
        String goal;
        @SerializedName("guest_logo")
        String guestLogo;
        @SerializedName("guest_score")
        String guestScore;
        @SerializedName("host_logo")
        String hostLogo;
        @SerializedName("host_score")
        String hostScore;
        @SerializedName("match_date")
        String matchDate;
        String shoot;

        public String getAssist() {
            return assist;
        }

        public String getEnterTime() {
            return enterTime;
        }

        public String getGoal() {
            return goal;
        }

        public String getGuestLogo() {
            return guestLogo;
        }

        public String getGuestScore() {
            return guestScore;
        }

        public String getHostLogo() {
            return hostLogo;
        }

        public String getHostScore() {
            return hostScore;
        }

        public String getMatchDate() {
            return matchDate;
        }

        public String getShoot() {
            return shoot;
        }
    }
}
