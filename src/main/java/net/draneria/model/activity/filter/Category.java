/*
 * One activity category choice: its id and its display name.
 */
package net.draneria.model.activity.filter;

public class Category {
	private String cid;
	private String category;

	public String getCid() {
		return cid;
	}

	public String getCategory() {
		return category;
	}
}
