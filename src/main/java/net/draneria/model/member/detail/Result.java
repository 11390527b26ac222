/*
 * Holds another member's profile as the server returns it, together with the relation flags
 * isBlack and isFriend and that member's push channel and device type. Only picture and picFlag
 * have setters, so the picture state is the one part that can change after loading.
 */
package net.draneria.model.member.detail;

/**
 * A member's full profile as another member sees it. picFlag: 1 picture shown, 0 hidden
 * (picture holds the reason), 2 viewing needs confirming.
 */
public class Result {
	private String username;
	private String icon;
	private String lastTime;
	private String gender;
	private String birthday;
	private String constellation;
	private String level;
	private String address;
	private String hobby;
	private String job;
	private String profile;
	private String score;
	private int isSingle;
	private String paltrend;
	private String picture;
	private int picFlag;
	private int picFlag2;
	/**
	 * Gson reads the key by the field name isBlack while the getter is isBlack(), so renaming the
	 * field changes the JSON key it reads.
	 */
	private boolean isBlack;
	private boolean isFriend;
	private String pushChannelId;
	private int deviceType;

	public String getUsername() {
		return username;
	}

	public String getIcon() {
		return icon;
	}

	public String getLastTime() {
		return lastTime;
	}

	public String getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getConstellation() {
		return constellation;
	}

	public String getLevel() {
		return level;
	}

	public String getAddress() {
		return address;
	}

	public String getHobby() {
		return hobby;
	}

	public String getJob() {
		return job;
	}

	public String getProfile() {
		return profile;
	}

	public String getScore() {
		return score;
	}

	public int getIsSingle() {
		return isSingle;
	}

	public String getPaltrend() {
		return paltrend;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public int getPicFlag() {
		return picFlag;
	}

	public void setPicFlag(int picFlag) {
		this.picFlag = picFlag;
	}

	public int getPicFlag2() {
		return picFlag2;
	}

	public boolean isBlack() {
		return isBlack;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public String getPushChannelId() {
		return pushChannelId;
	}

	public int getDeviceType() {
		return deviceType;
	}
}
