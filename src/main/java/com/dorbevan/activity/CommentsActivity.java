package com.dorbevan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.adapter.CommentListAdapter;
import com.dorbevan.api.APIRequestTaskListener;
import com.dorbevan.api.DorbevanAPI;
import com.dorbevan.model.Mix;
import com.dorbevan.model.Review;
import com.dorbevan.model.Reviews;
import com.dorbevan.util.ImageUtil;
import com.google.android.imageloader.ImageLoader;

/**
 * This class handles all the work for showing a mix's comments to the user. The
 * object Review from the API refers to the actual comments that the users made
 * on the site. 'Reviews' are introduced as the object that contains all the
 * comments made to the mix.
 */
public class CommentsActivity extends BaseActivity {
	/* Reference to the List View for comments and the placeholder view */
	private ListView commentsListView;
	/* The text that holds the number of comments */
	private TextView subtitle;
	private TextView title;
	/* The text format to display the number of comments */
	private String countFormat;
	/* adapter for the comments list */
	private CommentListAdapter adapter;
	/* Button to add a new comment */
	private View addButton;
	/* back button to close current activity and go back */
	private View header;
	/* Image view to hold the image of the mix */
	private ImageView closeButton;
	/* Support for Remote Loading of Images */
	private ImageLoader mImageLoader;
	/* Handling different states if the user waits for reviews to load */
	private ViewAnimator commentsContent;
	/* Current Resource or it's Undefined */
	private Mix mCurrentMix;
	/* track how many pages we loaded so far, we get 12 comments each page */
	private int listPagesLoaded = 0;
	/* notify us when we are in the middle of loading data */
	private boolean listLoadingMore = false;
	/* if this is an initial load, i.e. we are entering the list for the first time */
	private boolean initialListLoad = true;
	/* the view that shows to the user to indicate that we're loading data */
	private View listLoadingFooter;
	/*
	 * How many comments are available, we might not be done, so we will need to
	 * load more, or we might be trying to keep track of how many comments we
	 * reloaded.
	 */
	private int totalComments;
	/**
	 * Shared by the first load and every later page; initialListLoad decides which of the two a
	 * response is.
	 */
	private APIRequestTaskListener<Reviews> commentsRequestListener;
	/**
	 * Used when posting a new comment; on success the whole list is reloaded from page 1.
	 */
	private APIRequestTaskListener<Review> commentsWithNewRequestListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_view);

		mImageLoader = ImageLoader.get(this.getApplicationContext());
		countFormat = getResources().getString(R.string.comments_count);
		header = findViewById(R.id.comments_header);
		title = (TextView) findViewById(R.id.comments_title);
		subtitle = (TextView) findViewById(R.id.comments_subtitle);
		closeButton = (ImageView) findViewById(R.id.comments_close_button);
		commentsContent = (ViewAnimator) findViewById(R.id.comment_content);
		commentsListView = (ListView) findViewById(R.id.comments_listview);
		addButton = findViewById(R.id.comments_add_button);

		initList();
		initRequestListeners();

		// Without EXTRA_MIX nothing is requested and mCurrentMix stays null.
		if (getIntent().hasExtra("EXTRA_MIX")) {
			mCurrentMix = (Mix) getIntent().getSerializableExtra(
					"EXTRA_MIX");
			loadInitialComments();
		}

		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentsActivity.this.finish();
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DorbevanApp.getAppData().loggedIn) {
					Intent i = new Intent(getApplicationContext(),
							CommentAddActivity.class);
					i.putExtra("EXTRA_MIX", mCurrentMix);
					// Request code 1 is the value onActivityResult matches on.
					CommentsActivity.this.startActivityForResult(i,
							1);
				} else {
					new AlertDialog.Builder(CommentsActivity.this)
							.setTitle(R.string.login_required)
							.setMessage(R.string.not_logged_in_comment)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).create().show();
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		DorbevanApp.GAtracker.trackPageView("/android/comments");
	}

	// Call Back method to get the Message from the Comment Edit Screen
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK carries the review to post. 500 means the user tapped the mix bar on the add
		// screen, so this screen closes as well.
		if (requestCode == 1
				&& resultCode == Activity.RESULT_OK) {
			Review newComment = (Review) data.getExtras().getSerializable(
					"EXTRA_REVIEW");
			reloadCommentsWithNewComment(newComment);
		} else if (requestCode == 1
				&& resultCode == 500) {
			finish();
		}
	}

	private void initRequestListeners() {
		commentsRequestListener = new APIRequestTaskListener<Reviews>() {
			@Override
			public void onRequestStart() {
				// Only the first load shows the loading child. Later pages set listLoadingMore so
				// onScroll does not request another page while one is in flight.
				if (initialListLoad == false) {
					listLoadingMore = true;
				} else {
					commentsContent.setDisplayedChild(0);
				}
			}

			@Override
			public void onRequestComplete(int statusCode, Reviews result) {
				// A first-page response sets totalComments from the server and builds a new
				// adapter. Any other response appends rows and counts one more page.
				if (initialListLoad == true) {
					initialListLoad = false;
					listPagesLoaded = 1;
					totalComments = result.total_entries;
					setInitialComments(result);
				} else {
					listLoadingMore = false;
					listPagesLoaded++;
					addMoreComments(result);
				}
			}

			@Override
			public void onRequestCancel() {
			}

			@Override
			public void onRequestError(int errorCode) {
				if (initialListLoad == false) {
					listLoadingMore = false;
				} else {
					commentsContent.setDisplayedChild(totalComments == 0 ? 1 : 2);
				}
			}
		};

		commentsWithNewRequestListener = new APIRequestTaskListener<Review>() {
			@Override
			public void onRequestStart() {
				commentsContent.setDisplayedChild(0);
			}

			@Override
			public void onRequestComplete(int statusCode, Review result) {
				reloadComments();
			}

			@Override
			public void onRequestCancel() {
			}

			@Override
			public void onRequestError(int errorCode) {
				commentsContent.setDisplayedChild(totalComments == 0 ? 1 : 2);
			}
		};
	}

	/**
	 * Initialize the list view where the comments will be located, this also
	 * handles the scroll and load more logic.
	 */
	private void initList() {
		listLoadingFooter = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.list_loading_footer, null, false);

		// On scroll event handling
		commentsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// An empty list has nothing to page past.
				if (totalItemCount == 0) {
					return;
				}
				// totalItemCount includes the loading footer. For example, 12 comments plus the
				// footer gives 13 - 1 = 12 loaded; with totalComments 30, more pages remain.
				int trueTotalItemCount = totalItemCount
						- commentsListView.getFooterViewsCount();
				if (totalComments > trueTotalItemCount) {
					int lastInScreen = firstVisibleItem + visibleItemCount;
					// lastInScreen equals totalItemCount only when the last row, the footer, is on
					// screen.
					if (listLoadingMore == false
							&& lastInScreen == totalItemCount) {
						getNextPage();
					}
				}
			}
		});
	}

	/**
	 * When the list view needs new data.
	 */
	private void getNextPage() {
		// Pages are 1-based, so after 2 pages loaded this asks for page 3.
		DorbevanAPI.getMixReviews(commentsRequestListener, mCurrentMix.id,
				listPagesLoaded + 1);
	}

	private void loadInitialComments() {
		title.setText(mCurrentMix.name);
		if (ImageUtil.validImageURL(mCurrentMix.cover_urls.sq100)) {
			mImageLoader.bind(closeButton, mCurrentMix.cover_urls.sq100, null);
		} else {
			mImageLoader.unbind(closeButton);
		}

		DorbevanAPI.getMixReviews(commentsRequestListener, mCurrentMix.id, 1);
	}

	/**
	 * This uses its own listener that always treats the response as page 1, so the adapter is
	 * replaced rather than appended to.
	 */
	private void reloadComments() {
		resetList();
		DorbevanAPI.getMixReviews(new APIRequestTaskListener<Reviews>() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestComplete(int statusCode, Reviews result) {
				initialListLoad = false;
				listPagesLoaded = 1;
				totalComments = result.total_entries;
				setInitialComments(result);
			}

			@Override
			public void onRequestError(int statusCode) {
			}

			@Override
			public void onRequestCancel() {
			}
		}, mCurrentMix.id, 1);
	}

	/**
	 * Puts the paging state back so the next response through commentsRequestListener is treated
	 * as the first page.
	 */
	private void resetList() {
		listLoadingMore = false;
		initialListLoad = true;
		listPagesLoaded = 0;
	}

	private void reloadCommentsWithNewComment(Review comment) {
		// The listener shows the loading child at start and calls reloadComments on completion.
		DorbevanAPI.addMixReview(commentsWithNewRequestListener, comment);
		DorbevanApp.GAtracker.trackEvent("Mix",
				"Comment", null, 1);
	}

	private void setInitialComments(Reviews newComments) {
		// Child 1 is shown when there are no comments and child 2 for the list; child 0 is the
		// loading state set on request start.
		if (totalComments == 0) {
			commentsContent.setDisplayedChild(1);
		} else {
			commentsContent.setDisplayedChild(2);
			// Pages hold 12 comments, so more than 12 means more pages to load. The footer goes in
			// before setAdapter because older ListView versions only accept footers added before
			// an adapter is set.
			if (totalComments > 12) {
				addListLoadingFooter();
			}
			adapter = new CommentListAdapter(this, newComments.reviews);
			commentsListView.setAdapter(adapter);
			if (totalComments > 0) {
				subtitle.setText(String.format(countFormat, totalComments));
			}
		}
	}

	private void addMoreComments(Reviews newComments) {
		adapter.addData(newComments.reviews);
		adapter.notifyDataSetChanged();
		// The footer stays while fewer rows than the total are loaded. For example, with a total
		// of 30, it stays at 24 rows and is removed at 30.
		if (totalComments > adapter.getCount()) {
			addListLoadingFooter();
		} else {
			removeListLoadingFooter();
		}
	}

	private void addListLoadingFooter() {
		// This guard keeps the footer from being added twice on repeated pages.
		if (commentsListView.getFooterViewsCount() == 0) {
			commentsListView.addFooterView(listLoadingFooter, null, true);
		}
	}

	private void removeListLoadingFooter() {
		if (commentsListView.getFooterViewsCount() > 0
				&& listLoadingFooter != null) {
			commentsListView.removeFooterView(listLoadingFooter);
		}
	}

}
