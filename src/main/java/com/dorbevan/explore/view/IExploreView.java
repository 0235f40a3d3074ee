/*
 * Callback contract for an explore screen's view. Through it, a view receives filter tags with
 * pagination, a selected filter, mix sets, search responses, and mix and user lists. It also
 * toggles separate loading indicators for mixes, tags, more tags and users. Because it extends
 * IBaseView, implementations must also meet that interface.
 */
package com.dorbevan.explore.view;

import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Pagination2;
import com.dorbevan.commons.model.v3.AutocompleteItem;
import com.dorbevan.commons.model.v3.MixSet;
import com.dorbevan.explore.model.AlgoliaTag;
import com.dorbevan.explore.model.Filter;
import com.dorbevan.explore.model.response.AlgoliaResponse;
import com.dorbevan.framework.view.IBaseView;

import java.util.List;

public interface IExploreView extends IBaseView {

	void onUpdateFilters(List<AlgoliaTag> filters, Pagination2 pagination);

	void onFilterSelected(Filter filter);

	void onNewMixSetPage(MixSet newPage);

	void onUpdateMixSet(MixSet mixSet);

	void setMixSetLoadingState(boolean loading);

	void setTagLoadingState(boolean loading);

	void setTagLoadingMoreState(boolean loading);

	public void onResultsChanged();

	public void onSearchResult(AlgoliaResponse response);

	public void onExplore(List<Filter> filters);

	public void onMixResults(List<Mix> mixes);

	/**
	 * The additional-result callbacks pair with onMixResults and onUserResults and take a list of
	 * further items.
	 */
	public void onAdditionalMixResults(List<Mix> additionalMixes);

	public void onUserResults(List<AutocompleteItem> userList);

	public void onAdditionalUserResults(List<AutocompleteItem> additionalUserList);

	public void setUserLoadingState(boolean loading);

	String getPageName();
}
