/*
 * Holds the logged-in member's profile and converts paltrend between a multi-select spinner's
 * indices and readable text. fromMsspinnerIndecis writes the stored form and toPaltrendDisplayText
 * reads it back against a names array, so both rely on the same 1-based ids and the same
 * separator.
 */
package net.draneria.model.member;

import java.util.List;

/**
 * The logged-in member's profile; Config keeps it as JSON. paltrend holds 1-based ids of the
 * paltrends array joined by PALTREND_SEP, e.g. "2‖5".
 */
public class Member {
	/**
	 * Both conversions join and split on this one character; changing it stops values already
	 * stored from being read.
	 */
	private static final String PALTREND_SEP = "‖";
	private Long uid;
	private String username;
	private String password;
	private String email;
	private String qq;
	private String telephone;
	private String gender;
	private String birthday;
	private String constellation;
	private String icon;
	private String address;
	private String hobby;
	private String job;
	private String profile;
	private String picture;
	private int picFlag;
	private String score;
	private String level;
	private int levelId;
	private int isSingle;
	private String paltrend;

	/**
	 * Joins the 0-based selected indices as 1-based ids: [1, 4] gives "2‖5", [] gives "".
	 */
	public static String fromMsspinnerIndecis(List<Integer> indices) {
		StringBuilder sb = new StringBuilder();
		// A null list throws here. Indices are neither sorted nor deduplicated, so [4, 1] gives
		// "5‖2".
		for (Integer index : indices) {
			if (sb.length() > 0)
				sb.append(PALTREND_SEP);
			// Integer plus int is integer addition, so index 0 appends 1.
			sb.append(index + 1);
		}
		return sb.toString();
	}

	/**
	 * Names of the ids in paltrend, taken from items and joined by "、". Empty, unknown or
	 * non-numeric ids are left out; a null paltrend gives "".
	 */
	public static String toPaltrendDisplayText(String paltrend, String[] items) {
		StringBuilder sb = new StringBuilder();
		if (paltrend == null)
			return "";
		// The separator has no special meaning in a regex, so split cuts on it literally. For
		// "2‖x‖9" with three items, "2" yields items[1], "x" is skipped as non-numeric and "9" is
		// out of range.
		for (String id : paltrend.split(PALTREND_SEP)) {
			int index;
			try {
				// trim lets " 5" match; an empty id, from "" or a doubled separator, fails parsing
				// and is skipped.
				index = Integer.parseInt(id.trim()) - 1;
			} catch (NumberFormatException e) {
				continue;
			}
			// Id 0 becomes -1 and is dropped like ids past the array.
			if (index < 0 || index >= items.length)
				continue;
			// The separator goes only between names that were kept.
			if (sb.length() > 0)
				sb.append("、");
			sb.append(items[index]);
		}
		return sb.toString();
	}

	public Long getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getIcon() {
		return icon;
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

	public String getPicture() {
		return picture;
	}

	public int getPicFlag() {
		return picFlag;
	}

	public String getScore() {
		return score;
	}

	public String getLevel() {
		return level;
	}

	public int getLevelId() {
		return levelId;
	}

	public int getIsSingle() {
		return isSingle;
	}

	public void setIsSingle(int isSingle) {
		this.isSingle = isSingle;
	}

	public String getPaltrend() {
		return paltrend;
	}

	public void setPaltrend(String paltrend) {
		this.paltrend = paltrend;
	}
}
