package net.draneria.model.throwball;

import java.util.List;

/**
 * Body of a throw: type "0" matches at random by gender, age and constellation, "1" sends to
 * the chosen uids.
 */
public class ThrowMatcher {
	private int score;
	private String type;
	private String gender;
	private String age;
	private String constellation;
	private List<Long> uids;
	private String msg;

	public void setScore(int score) {
		this.score = score;
	}

	public void setType(String type) {
		this.type = type;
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

	public void setUids(List<Long> uids) {
		this.uids = uids;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
