/*
 * Request body of member search filters, filled only through setters.
 */
package net.draneria.model.member;

/**
 * Member search filters; an empty string means no filter.
 */
public class SearchWords {
	private String keyword;
	private String gender;
	/**
	 * Sent as text like the other filters, not as a number.
	 */
	private String age;
	private String constellation;
	private String perm;

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public void setPerm(String perm) {
		this.perm = perm;
	}
}
