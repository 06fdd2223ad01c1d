/*
 * Holds one feed item read from JSON by Gson, where several fields accept alternate key names so
 * different responses can fill the same object. There is no logic beyond getters and setters. type
 * holds a raw int that the class constants name as 1 or 2. The empty flag is meant to be set in
 * code rather than from JSON.
 */
package com.alratra.mc.android.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Post implements Serializable {

    public static final int TYPE_DYNAMIC = 1;
    public static final int TYPE_VIDEO = 2;

    private static final long serialVersionUID = 1L;

    /**
     * authorId, authorLogo, authorName, starCount, subTitle, title, type and url have no
     * serialized name, so Gson matches them to keys spelled exactly like the fields.
     */
    private int authorId;

    private String authorLogo;

    private String authorName;

    @SerializedName("replies")
    private int commentCount;

    @SerializedName(value = "content", alternate = {"description"})
    private String content;

    @Expose(serialize = false, deserialize = false)
    private boolean empty;

    /**
     * Any of four keys can fill id. If a response carries more than one, Gson keeps the last one
     * it reads, so news_id 5 followed by id 9 gives 9.
     */
    @SerializedName(value = "news_id", alternate = {"target", "id", "report_id"})
    private int id;

    private String[] images;

    @SerializedName("rank_id")
    private int rankId;

    @SerializedName("share_info")
    private ShareInfo shareInfo;

    private int starCount;

    private String subTitle;

    @SerializedName(value = "thumb", alternate = {"image", "thumbnail"})
    private String thumbnail;

    /**
     * time holds the server's display string from dateline_desc, and timestamp holds the raw
     * dateline value. Neither is derived from the other here.
     */
    @SerializedName("dateline_desc")
    private String time;

    @SerializedName("dateline")
    private long timestamp;

    private String title;

    private int type;

    private String url;

    public int getAuthorId() {
        return authorId;
    }

    public String getAuthorLogo() {
        return authorLogo;
    }

    public String getAuthorName() {
        return authorName;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the stored array itself, so changes the caller makes show up in this Post.
     */
    public String[] getImages() {
        return images;
    }

    public int getRankId() {
        return rankId;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public int getStarCount() {
        return starCount;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTime() {
        return time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setAuthorLogo(String authorLogo) {
        this.authorLogo = authorLogo;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public void setRankId(int rankId) {
        this.rankId = rankId;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
