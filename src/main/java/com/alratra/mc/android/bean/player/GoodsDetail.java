/*
 * Bundles a goods detail response: the Goods itself, a buyer count and list, and course text split
 * into head, body and foot sections. Section and its GiftSection subclass serve every block. Their
 * alternate annotation names let one Java field take whichever of several JSON keys a block uses.
 */
package com.alratra.mc.android.bean.player;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsDetail implements Serializable {
    @SerializedName("buyer_total_count")
    int buyerCount;
    @SerializedName("buyer_list")
    ArrayList<Investor> buyerList;
    @SerializedName("common_intro")
    CourseInfo courseInfo;
    @SerializedName("goods_info")
    Goods goodsInfo;

    public int getBuyerCount() {
        return buyerCount;
    }

    public ArrayList<Investor> getBuyerList() {
        return buyerList;
    }

    public CourseInfo getCourseInfo() {
        return courseInfo;
    }

    public Goods getGoodsInfo() {
        return goodsInfo;
    }

    public static class CourseInfo implements Serializable {
        ArrayList<Section> body;
        GiftSection foot;
        ArrayList<Section> head;

        public ArrayList<Section> getBody() {
            return body;
        }

        public GiftSection getFoot() {
            return foot;
        }

        public ArrayList<Section> getHead() {
            return head;
        }
    }

    public static class Section implements Serializable {
        /**
         * Gson fills this from "description", "red_text" or "label", whichever key the JSON object
         * carries.
         */
        @SerializedName(alternate = {"red_text", "label"}, value = "description")
        String description;
        @SerializedName("pic_url")
        String pic;
        /**
         * Read from "title" or from "black_text".
         */
        @SerializedName(alternate = "black_text", value = "title")
        String title;

        public String getDescription() {
            return description;
        }

        public String getPic() {
            return pic;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * A section that also holds its own list of sections, read from the "list" key, and is used as
     * the foot.
     */
    public static class GiftSection extends Section {
        @SerializedName("list")
        ArrayList<Section> giftList;

        public ArrayList<Section> getGiftList() {
            return giftList;
        }
    }
}
