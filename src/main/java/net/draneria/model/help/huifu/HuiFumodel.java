/*
 * Serializable model holding one mhid string, marked @Expose so Gson serialization includes it.
 */
package net.draneria.model.help.huifu;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class HuiFumodel implements Serializable {
	@Expose
	private String mhid;

	public String getMhid() {
		return mhid;
	}

	public void setMhid(String mhid) {
		this.mhid = mhid;
	}
	
}
