/*
 * Holds one user's profile as Gson fills it from JSON, using the keys in the SerializedName
 * annotations where a field has one, and stays Serializable so it can be passed whole. Identity
 * rests on uid alone, because equals and hashCode both read only getUid. A few getters return
 * fallback values instead of raw fields. update merges a second User into this one and keeps the
 * current value wherever the incoming one is empty, zero or null.
 */
package com.alratra.mc.android.bean;

import android.text.TextUtils;

import com.common.lib.util.TextUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String address;
	private String birthday;
	@SerializedName("hx_uid")
	private String easeUid;
	@SerializedName("hx_uuid")
	private String easeUuid;
	private String email;
	/**
	 * Kept as the raw int from JSON. getGender maps it to a Gender constant, and setGender maps
	 * back, writing 0 for a null Gender.
	 */
	@SerializedName("sex")
	private int gender;
	@SerializedName("jifen")
	private int golds;
	private String introduce;
	@SerializedName("avatar")
	private String logo;
	private String mobile;
	@SerializedName("nick_name")
	private String nickName;
	@SerializedName("red_packet")
	private String profit;
	private String realname;
	private int role;
	@SerializedName("all_credits")
	private int score;
	private String signature;
	private int uid;
	private String username;
	@SerializedName("asset_player_count")
	private int playersCount;
	@SerializedName("increase_value")
	private String yieldRate;
	@SerializedName("player_list")
	private List<Player> players;

	/**
	 * Two users are equal when both are User instances with the same uid, whatever their other
	 * fields hold.
	 */
	@Override
	public boolean equals(Object o) {
		return null != o && o instanceof User && getUid() == ((User) o).getUid();
	}

	public String getAddress() {
		return address;
	}

	public String getBirthday() {
		return birthday;
	}

	/**
	 * Falls back to "cid_" plus the uid when easeUid is null or empty, so uid 42 gives "cid_42".
	 */
	public String getEaseUid() {
		return TextUtils.isEmpty(easeUid) ? ("cid_" + getUid()) : easeUid;
	}

	public String getEaseUuid() {
		return easeUuid;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Scans the enum for the constant whose value matches the stored int: 1 gives MALE, 2 gives
	 * FEMALE, and 0 or any other value gives null.
	 */
	public Gender getGender() {
		for (int i = 0; i < Gender.values().length; i++)
			if (Gender.values()[i].getValue() == gender)
				return Gender.values()[i];
		return null;
	}

	public int getGolds() {
		return golds;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getLogo() {
		return logo;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * Returns username instead when TextUtil.isEmpty reports the nickname as empty.
	 */
	public String getNickName() {
		return TextUtil.isEmpty(nickName) ? getUsername() : nickName;
	}

	public List<Player> getPlayers() {
		return players;
	}

	public int getPlayersCount() {
		return playersCount;
	}

	public String getProfit() {
		return profit;
	}

	public String getRealname() {
		return realname;
	}

	public int getRole() {
		return role;
	}

	public int getScore() {
		return score;
	}

	public String getSignature() {
		return signature;
	}

	public int getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getYieldRate() {
		return yieldRate;
	}

	/**
	 * Hashes the decimal string of the uid, so equal users share a hash code. For example, uid 5
	 * gives "5".hashCode(), which is 53, times 17, which is 901.
	 */
	@Override
	public int hashCode() {
		return ("" + getUid()).hashCode() * 17;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setEaseUid(String easeUid) {
		this.easeUid = easeUid;
	}

	public void setEaseUuid(String easeUuid) {
		this.easeUuid = easeUuid;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGender(Gender gender) {
		this.gender = null == gender ? 0 : gender.getValue();
	}

	public void setGolds(int golds) {
		this.golds = golds;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Also overwrites username with the same value, so only a later setUsername call can make the
	 * two differ.
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
		setUsername(nickName);
	}

	public void setPlayers(List<Player> players) {
		this.players = players;
	}

	public void setPlayersCount(int playersCount) {
		this.playersCount = playersCount;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setYieldRate(String yieldRate) {
		this.yieldRate = yieldRate;
	}

	public static enum Gender {
		MALE(1), FEMALE(2);

		private final int value;

		private Gender(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Takes each field from user only when it holds something: strings must be non-empty per
	 * TextUtils.isEmpty, ints non-zero, and gender and players non-null. Otherwise the current
	 * value is written back. The argument must not be null.
	 */
	public void update(User user) {
		setAddress(TextUtils.isEmpty(user.getAddress()) ? getAddress() : user.getAddress());
		setBirthday(TextUtils.isEmpty(user.getBirthday()) ? getBirthday() : user.getBirthday());
		setEmail(TextUtils.isEmpty(user.getEmail()) ? getEmail() : user.getEmail());
		setIntroduce(TextUtils.isEmpty(user.getIntroduce()) ? getIntroduce() : user.getIntroduce());
		setLogo(TextUtils.isEmpty(user.getLogo()) ? getLogo() : user.getLogo());
		setMobile(TextUtils.isEmpty(user.getMobile()) ? getMobile() : user.getMobile());
		// setNickName also writes username, so the next line must stay after this one for a
		// non-empty incoming username to replace it.
		setNickName(TextUtils.isEmpty(user.getNickName()) ? getNickName() : user.getNickName());
		setRealname(TextUtils.isEmpty(user.getRealname()) ? getRealname() : user.getRealname());
		setUsername(TextUtils.isEmpty(user.getUsername()) ? getUsername() : user.getUsername());
		// A zero uid from the incoming user keeps this user's uid, so merging never clears
		// identity.
		setUid(0 == user.getUid() ? getUid() : user.getUid());
		setGolds(0 == user.getGolds() ? getGolds() : user.getGolds());
		// When neither user has a gender, getGender yields null here and setGender stores 0.
		setGender(null == user.getGender() ? getGender() : user.getGender());
		setScore(0 == user.getScore() ? getScore() : user.getScore());

		setProfit(TextUtils.isEmpty(user.getProfit()) ? getProfit() : user.getProfit());
		setYieldRate(TextUtils.isEmpty(user.getYieldRate()) ? getYieldRate() : user.getYieldRate());
		setPlayersCount(0 == user.getPlayersCount() ? getPlayersCount() : user.getPlayersCount());
		setPlayers(null == user.getPlayers() ? getPlayers() : user.getPlayers());
		// Role is copied without a check, so an incoming 0 replaces the current role.
		setRole(user.getRole());
	}
}
