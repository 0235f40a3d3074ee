/*
 * A page of Card items together with an id and Pagination data.
 */
package com.dorbevan.commons.model;

import java.util.List;

public class HomeFeed extends BaseModelObject {
	private static final long serialVersionUID = -4735137163790350523L;
	public int id;
	public List<Card> cards;
	public Pagination pagination;
}
