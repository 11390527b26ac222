package net.draneria.model.activity;

import java.io.Serializable;

/**
 * Activity summary. Also travels in Intents and as the JSON text of an invite chat message.
 */
public class Result implements Serializable {
	private static final long serialVersionUID = 1L;
	private String aid;
	private String title;
	private String image;
	private String startTime;
	private String endTime;
	private String address;
	private String cost;
	private int stateId;

	public String getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getAddress() {
		return address;
	}

	public String getCost() {
		return cost;
	}

	public int getStateId() {
		return stateId;
	}
}
