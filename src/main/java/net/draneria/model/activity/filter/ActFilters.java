package net.draneria.model.activity.filter;

import java.util.List;

/**
 * Activity search choices from the server; the lists keep the server's order.
 */
public class ActFilters {
	private List<Category> category;
	private List<Partner> partner;

	public List<Category> getCategory() {
		return category;
	}

	public List<Partner> getPartner() {
		return partner;
	}
}
