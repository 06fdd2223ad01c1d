/*
 * Extends the user record with session and account flags that the server sends as 0/1 ints.
 * Boolean getters compare each int with 1, except hasPayPwd, which inverts need_set_safe_password;
 * the setters write 1 or 0 back. Platform and platform id are coupled: the id is kept or returned
 * only while a platform is set, so setPlatform must run before setPlatformId. update copies only a
 * few fields from a fresh copy.
 */
package com.alratra.mc.android.bean;

import com.common.lib.util.TextUtil;
import com.google.gson.annotations.SerializedName;

public class LoginUser extends User {

    private static final long serialVersionUID = 1L;

    @SerializedName("hx_pd")
    private String easePassword;

    @SerializedName("need_exchange")
    private int hasExchange;

    @SerializedName("have_new_msg")
    private int hasMsg;

    @SerializedName("third_reg")
    private int isFirstLogin;

    @SerializedName("need_set_safe_password")
    private int needPayPwd;

    private String password;

    private String platform;

    private String platformId;

    private int status;

    private String token;

    @SerializedName("token_expire")
    private long tokenEndTime;

    @SerializedName("token_mtime")
    private long tokenStartTime;

    @SerializedName("token_status")
    private int tokenStatus;

    private String unionId;

    /**
     * Starts at 1, so isPushNews is true until setPushNews(false) or a matching key changes it.
     */
    private int pushNews = 1;

    public String getEasePassword() {
        return easePassword;
    }

    public String getPassword() {
        return password;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPlatformId() {
        // Returns "" instead of the stored id whenever TextUtil reports the platform empty, even
        // if an id was set earlier.
        if(TextUtil.isEmpty(getPlatform())){
            return "";
        }
        return platformId;
    }

    public String getToken() {
        return token;
    }

    public long getTokenEndTime() {
        return tokenEndTime;
    }

    public long getTokenStartTime() {
        return tokenStartTime;
    }

    public String getUnionId() {
        return unionId == null ? "" : unionId;
    }

    public boolean hasExchange(){
        return hasExchange == 1;
    }

    public boolean hasMsg() {
        return hasMsg == 1;
    }

    /**
     * This flag is inverted. 0 means no pay password is needed, so an absent key (0) reads as
     * having one, and 1 reads as not.
     */
    public boolean hasPayPwd() {
        return needPayPwd == 0;
    }

    public boolean isFirstLogin() {
        return isFirstLogin == 1;
    }

    public boolean isPushNews() {
        return pushNews == 1;
    }

    public boolean isStatusOK(){
        return status == 1;
    }

    public boolean isTokenValid(){
        return tokenStatus == 1;
    }

    public void setEasePassword(String easePassword) {
        this.easePassword = easePassword;
    }

    public void setFirstLogin(boolean firstLogin) {
        isFirstLogin = firstLogin ? 1 : 0;
    }

    public void setHasExchange(boolean hasExchange){
        this.hasExchange = hasExchange ? 1 : 0;
    }

    public void setHasMsg(boolean hasMsg) {
        this.hasMsg = hasMsg ? 1 : 0;
    }

    public void setHasPayPwd(boolean hasPayPwd){
        needPayPwd = hasPayPwd ? 0 : 1;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatformId(String platformId) {
        // Calling this while the platform is empty stores "" and discards the id. For example,
        // setPlatformId("x") followed by setPlatform("p") still yields "".
        this.platformId = TextUtil.isEmpty(getPlatform()) ? "" : platformId;
    }

    public void setPushNews(boolean pushNews) {
        this.pushNews = pushNews ? 1 : 0;
    }

    public void setStatus(boolean status) {
        this.status = status ? 1 : 0;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenEndTime(long tokenEndTime) {
        this.tokenEndTime = tokenEndTime;
    }

    public void setTokenStartTime(long tokenStartTime) {
        this.tokenStartTime = tokenStartTime;
    }

    public void setTokenValid(boolean tokenValid) {
        this.tokenStatus = tokenValid ? 1 : 0;
    }

    public void setUnionId(String unionId){
        this.unionId = unionId;
    }

    /**
     * Delegates shared fields to User.update, then copies only the message and exchange flags.
     * Token, password, platform and the other flags keep their current values.
     */
    public void update(LoginUser data) {
        super.update(data);
        setHasMsg(data.hasMsg());
        setHasExchange(data.hasExchange());
    }
}
