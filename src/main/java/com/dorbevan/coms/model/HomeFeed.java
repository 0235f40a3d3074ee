package com.dorbevan.coms.model;

import java.util.List;

/**
 * One page of home feed cards, with the pagination state for fetching further pages.
 */
public class HomeFeed extends BaseModelObject {
    private static final long serialVersionUID = -4735137163790350523L;

    public Pagination pagination;
    public List<Card> cards;
    public int id;
}
