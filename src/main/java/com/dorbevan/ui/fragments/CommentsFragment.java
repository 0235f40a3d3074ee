/*
 * Shows the paged comment list for the Mix passed in the "EXTRA_MIX" argument, switching a
 * ViewAnimator between child 0 while the first page loads, child 1 when there are no comments and
 * child 2 for the list. The first response records the totals and builds the adapter; later pages
 * are fetched when the list is scrolled to its last item and appended until listPagesLoaded equals
 * totalPages, with a loading footer shown while pages remain. The add button needs a logged-in
 * user and opens CommentAddActivity with request code 1; its result is posted with
 * AddMixCommentRequest and the list is then rebuilt from page 1.
 */
package com.dorbevan.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.adapter.CommentListAdapter;
import com.dorbevan.api.requests.AddMixCommentRequest;
import com.dorbevan.api.requests.GetMixCommentsRequest;
import com.dorbevan.model.Mix;
import com.dorbevan.model.Review;
import com.dorbevan.model.Reviews;
import com.dorbevan.ui.activities.CommentAddActivity;
import com.dorbevan.ui.dialogs.LoginDialogBuilder;

public class CommentsFragment extends Fragment {

	private TextView headerText;
	private ViewAnimator commentsContent;
	private ListView commentsListView;
	/**
	 * Format string from resources, filled with totalComments for the header.
	 */
	private String countFormat;
	private Mix mCurrentMix;
	private View listLoadingFooter;
	private CommentListAdapter adapter;

	/**
	 * Set from the first page's response; onScroll stops requesting once listPagesLoaded matches
	 * it.
	 */
	private int totalPages;
	private int totalComments;
	private int listPagesLoaded = 0;

	/**
	 * True while a later page is in flight, so onScroll does not request the same page twice.
	 */
	private boolean listLoadingMore = false;
	/**
	 * True until a first page arrives; it decides whether a response replaces the list or is
	 * appended to it.
	 */
	private boolean initialListLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Reports the comments screen to the app's tracker each time the fragment attaches.
		super.onAttach(activity);
		((DorbevanApp)((DorbevanApp)getActivity().getApplication())).getTracker().onCommentsScreen();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.comments_view, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		countFormat = getResources().getString(R.string.comments_count);

		headerText = (TextView) view.findViewById(R.id.comments_header);
		commentsContent = (ViewAnimator) view.findViewById(R.id.comment_content);
		commentsListView = (ListView) view.findViewById(R.id.comments_listview);
		View addButton = view.findViewById(R.id.comments_add_button);

		// initList uses commentsListView, so it must run after the views are looked up.
		initList();

		mCurrentMix = (Mix) getArguments().getSerializable("EXTRA_MIX");
		// With no mix in the arguments, no request is made and the animator is left on whatever
		// child it shows.
		if (mCurrentMix != null) {
			getCommentsByPage(1);
		}

		if (addButton != null) {
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DorbevanApp.getInstance().getAppData().loggedIn) {
						Intent i = new Intent(getActivity().getApplicationContext(), CommentAddActivity.class);
						i.putExtra("EXTRA_MIX", mCurrentMix);
						// Request code 1 is the one onActivityResult checks for.
						startActivityForResult(i, 1);
					}
					else {
						new LoginDialogBuilder(getActivity()).create(R.string.login_required_comment).show();
					}
					
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// The new review comes back under "EXTRA_REVIEW" and is sent to the server before the
			// list reloads.
			Review newComment = (Review) data.getExtras().getSerializable("EXTRA_REVIEW");
			addCommentAndReload(newComment);
		}
	}

	private void initList() {
		listLoadingFooter = LayoutInflater.from(getActivity()).inflate(R.layout.list_loading_footer, null, false);
		if (commentsListView != null) {
			commentsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// A totalItemCount of 0 means nothing is shown yet, and equal page counts mean
					// the last page is in. Example: with 3 total pages and 2 loaded, showing items
					// 10 through 14 of 15 gives lastInScreen 15, which matches totalItemCount, so
					// page 3 is requested.
					if (totalItemCount != 0 && listPagesLoaded != totalPages) {
						int lastInScreen = firstVisibleItem + visibleItemCount;
						if (!listLoadingMore && (lastInScreen == totalItemCount)) {
							getCommentsByPage(listPagesLoaded + 1);
						}
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
			});
		}
	}

	private void getCommentsByPage(int page) {
		// A first load shows the progress child; later loads only set the flag, leaving the list
		// on screen.
		if (initialListLoad) {
			commentsContent.setDisplayedChild(0);
		} else {
			listLoadingMore = true;
		}

		GetMixCommentsRequest request = new GetMixCommentsRequest(getActivity());
		request.getMixComments(mCurrentMix.id, page, new AjaxCallback<Reviews>() {
			@Override
			public void callback(String url, Reviews response, AjaxStatus status) {
				// Callbacks can arrive after the user has left; returning here avoids touching
				// views of a fragment with no live activity.
				if (getActivity() == null || getActivity().isFinishing())
					return;

				// A null response changes no state; for a later page listLoadingMore stays true
				// until resetUIAfterNetworkError clears it.
				if (response != null) {
					if (initialListLoad) {
						initialListLoad = false;
						listPagesLoaded = 1;
						totalComments = response.total_entries;
						totalPages = response.total_pages;
						setInitialComments(response);
					} else {
						listLoadingMore = false;
						listPagesLoaded++;
						addMoreComments(response);
					}
				}
			}
		});
	}
	
	/**
	 * Unlike getCommentsByPage, it always treats the reply as a first page and does not switch to
	 * child 0, which addCommentAndReload has already done.
	 */
	private void reloadComments() {
		resetList();
		GetMixCommentsRequest request = new GetMixCommentsRequest(getActivity());
		request.getMixComments(mCurrentMix.id, 1, new AjaxCallback<Reviews>() {
			@Override
			public void callback(String url, Reviews response, AjaxStatus status) {
				if (getActivity() == null || getActivity().isFinishing())
					return;

				if (response != null) {
					initialListLoad = false;
					listPagesLoaded = 1;
					totalComments = response.total_entries;
					totalPages = response.total_pages;
					setInitialComments(response);
				}
			}
		});
	}
	
	/**
	 * Puts paging state back to before any page loaded; the adapter itself is replaced when the
	 * reload's first page arrives.
	 */
	private void resetList() {
		listLoadingMore = false;
		initialListLoad = true;
		listPagesLoaded = 0;
	}

	/**
	 * Child 2 is the list and child 1 is the empty view, chosen from the last known total.
	 * initialListLoad is set while no page has loaded, so the next request is then treated as a first load.
	 */
	public void resetUIAfterNetworkError() {
		if (totalComments > 0) {
			commentsContent.setDisplayedChild(2);
		} else {
			commentsContent.setDisplayedChild(1);
		}

		listLoadingMore = false;
		initialListLoad = listPagesLoaded == 0;

		if (commentsListView != null) {
			commentsListView.setSelection(0);
		}
	}

	private void addCommentAndReload(Review comment) {
		// The progress child stays shown until the reload's first page arrives.
		commentsContent.setDisplayedChild(0);

		AddMixCommentRequest request = new AddMixCommentRequest(getActivity());
		request.addMixComment(comment, new AjaxCallback<Review>() {
			@Override
			public void callback(String url, Review response, AjaxStatus status) {
				if (response != null) {
					reloadComments();
				}
			}
		});

		((DorbevanApp)((DorbevanApp)getActivity().getApplication())).getTracker().commentedOnAMix(comment.mix_id);
	}

	private void setInitialComments(Reviews comments) {
		// Example: total_entries 0 shows the empty child 1; 25 entries over 3 pages shows child 2,
		// adds the footer since 3 > 1, and formats 25 into the header.
		if (totalComments == 0) {
			commentsContent.setDisplayedChild(1);
		} else {
			commentsContent.setDisplayedChild(2);

			if (totalPages > listPagesLoaded) {
				addListLoadingFooter();
			}

			// A new adapter replaces any earlier one, so a reload drops pages appended before it.
			adapter = new CommentListAdapter(getActivity(), comments.reviews);
			commentsListView.setAdapter(adapter);

			if (totalComments > 0) {
				headerText.setText(String.format(countFormat, totalComments));
			}
		}
	}

	private void addMoreComments(Reviews comments) {
		adapter.addData(comments.reviews);
		adapter.notifyDataSetChanged();

		// After the final page, e.g. listPagesLoaded 3 of 3, the footer is removed so the list
		// ends at its last comment.
		if (totalPages > listPagesLoaded) {
			addListLoadingFooter();
		} else {
			removeListLoadingFooter();
		}
	}

	private void addListLoadingFooter() {
		// This runs after every page that leaves more to load, so the count check keeps the footer
		// from being added twice.
		if (commentsListView.getFooterViewsCount() == 0) {
			commentsListView.addFooterView(listLoadingFooter, null, true);
		}
	}

	private void removeListLoadingFooter() {
		if (commentsListView.getFooterViewsCount() > 0 && listLoadingFooter != null) {
			commentsListView.removeFooterView(listLoadingFooter);
		}
	}
}
