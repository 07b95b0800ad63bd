/*
 * Shows one feed item, which is a post, admin post, sponsor card or album photo passed in through
 * intent extras, with its author header, content, a like button, a strip of liker avatars and a
 * comment list with a composer. onCreate reads the extras and wires the views. onResume fills the
 * header for the item's kind, then refreshes comments and likers from the REST client unless the
 * caches were stamped within the last minute, and registers on the EventBus. The callbacks write
 * fetched data back into the feed, session-discussion and who-liked caches and post sticky
 * FeedEvents so other screens see the change. The getCurrent* helpers decide which object is
 * current (the card, its embedded photo, or the album photo), and every request and cache lookup
 * goes through them.
 */
package com.sydato.android.feed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.cache.FeedCache;
import com.sydato.android.cache.FeedSessionDiscussionCache;
import com.sydato.android.cache.WhoLikedCache;
import com.sydato.android.component.ComponentButton;
import com.sydato.android.component.ComponentSpinner;
import com.sydato.android.controller.Build;
import com.sydato.android.feed.model.Photo;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.feed.model.card.Comment;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.feed.model.card.Sponsor;
import com.sydato.android.feed.ui.CommentsAdapter;
import com.sydato.android.feed.ui.FeedViewHelper;
import com.sydato.android.feed.ui.UserAvatarRecyclerViewAdapter;
import com.sydato.android.feed.ui.ViewHolderUserAvatar;
import com.sydato.android.feed.ui.animation.UserAvatarWhoLikedAnimator;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.messaging.event.PhotoEvent;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.api.LikeApi;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.NaturalKey;
import com.sydato.android.rest.model.WhoLiked;
import com.sydato.android.rest.payload.LikePayload;
import com.sydato.android.rest.payload.PostingPayload;
import com.sydato.android.rest.response.GetCommentsResponse;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.CircleTransformation;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.KeyboardUtil;
import com.sydato.android.util.LikeUtil;
import com.sydato.android.util.PhotoUtil;
import com.sydato.android.util.SSOUtil;
import com.sydato.android.util.ToastUtil;
import com.sydato.android.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Wherever both could be set, feedCard is checked before albumPhoto, so a card in the extras wins
 * over a photo. Most fields are bound once in onCreate and read later by the lifecycle methods and
 * the callbacks.
 */
public class PostDetailActivity extends ObservableActivity {

    /**
     * Boolean extra that asks for the keyboard to open at start. onCreate honours it only when
     * posting is enabled and verifyLoggedIn passes.
     */
    public static final String KEY_IS_POSTING_COMMENT = "isPostingComment";
    /**
     * Long extra copied into GlobalsUtil.CURRENT_SESSION_ID in onCreate. It defaults to -1 when
     * absent, and then no session-discussion cache is created. onPause resets the global to -1.
     */
    public static final String KEY_SESSION_ID = "sessionId";
    public static final String KEY_FEED_CARD = "feedCard"; // used as name for parcel value
    public static final String KEY_ALBUM_PHOTO = "albumPhoto";  // used as name for parcel value

    /**
     * One request code is shared by every login dialog on this screen and by the SSO check in the
     * comment callback. Both onActivityResult and activityObserver react to it.
     */
    public static final int LOGIN_REQUEST_CODE_COMMENT = 10;

    /**
     * Applied to the add, remove, move and change animations of the liker avatar strip.
     */
    private static final int POST_LIKE_ANIMATION_DURATION_MS = 500;
    /**
     * Tension below the OvershootInterpolator default of 2.0, so avatars overshoot their final
     * position only slightly.
     */
    private static final float POST_LIKE_ANIMATION_OVERSHOOT_TENSION = 1.0f;

    /**
     * Fifteen minutes, which is 900,000 ms. Album photos uploaded more recently than this show the
     * "just now" string instead of a relative time span.
     */
    private static final long JUST_NOW_THRESHOLD = TimeUnit.MINUTES.toMillis(15);
    /**
     * Comments are refetched only when the relevant cache timestamp is more than 60,000 ms old.
     * See shouldUpdateComments.
     */
    private static final long SESSION_COMMENT_UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);
    /**
     * Liker lists are refetched only when the who-liked cache was last checked more than 60,000 ms
     * ago. See shouldUpdateUserLikes.
     */
    private static final long POST_LIKE_UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);

    private ComponentButton postLikeButton;
    private View loadingOverlayComments;
    private TextView postTimeStampView;
    private ImageView circularAvatar;
    private ImageView avatar;

    private TextView titleView;
    private TextView subtitleView;

    private ImageView postCommentIconView;
    private ImageView postCommentSubmitIconView;
    private TextView postCommentCountView;

    private View authorRow;
    private View scrollView;

    private CommentsAdapter commentsAdapter;
    private RecyclerView commentsRecyclerView;
    private RecyclerView userLikesRecyclerView;
    private UserAvatarRecyclerViewAdapter userLikesAdapter;
    private EditText commentTextView;
    private TextView characterCount;
    private Toolbar toolbar;
    /**
     * Holds this activity. It is the Activity argument for the SSO and blocked-user helpers inside
     * the callbacks, and it is used for observer registration.
     */
    private ObservableActivity activity;

    /**
     * The card parcelled in the extras. It is null when an album photo is shown instead, and the
     * helpers then fall back to albumPhoto.
     */
    private FeedCard feedCard;
    private AlbumPhoto albumPhoto;
    private RestClient client;

    private FeedSessionDiscussionCache feedSessionDiscussionCache;
    private FeedCache feedCache;
    /**
     * The last liker list passed to setUserLikes, possibly padded with placeholder entries. It is
     * handed whole to UserLikesActivity when the counter avatar is tapped.
     */
    private WhoLiked whoLiked;
    /**
     * Created in onCreate even without a guide, in which case its id argument is null.
     */
    private WhoLikedCache whoLikedCache;

    /**
     * Dialog-mode spinner holding a single Copy entry. A long press on the post container opens
     * it.
     */
    private ComponentSpinner copySpinner;

    /**
     * Handles taps on liker avatars. The tapped view is mapped back to its adapter position, and
     * the item at that position picks the action.
     */
    private View.OnClickListener userLikesClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int index = userLikesRecyclerView.getChildAdapterPosition(view);
            // check if we are dealing with the counter
            if (userLikesAdapter.getItem(index) != null &&
                    ViewHolderUserAvatar.isNumberedAvatar(userLikesAdapter.getItem(index).getIdLegacy())) {
                // The numbered avatar stands for the overflow counter, so the whole WhoLiked
                // object is passed on instead of one user.
                UserLikesActivity.start(view.getContext(), whoLiked);
            }
            // make sure there is an item in the position
            else if (userLikesAdapter.getItem(index) != null &&
                    !TextUtils.isEmpty(userLikesAdapter.getItem(index).getIdLegacy()) &&
                    // don't do anything if unknown user, since they can't be viewed
                    !userLikesAdapter.getItem(index).getIdLegacy().equals("unknown")) {
                // Entries whose id is empty or "unknown" are skipped. These include the
                // placeholders that setUserLikes appends, so tapping them does nothing.
                PublicProfileActivity.start(view.getContext(), userLikesAdapter.getItem(index));
            }
        }
    };

    /**
     * Handles the createComment reply. On success it appends the new comment, refreshes the count,
     * stamps the feed cache, hides the keyboard and clears the field, and for cards also updates
     * the feed cache and posts a sticky UPDATED_POST. Every path re-enables the submit icon that
     * addComment disabled.
     */
    private RestClient.RestCallback createCommentCallback = new RestClient.RestCallback() {

        @Override
        public void onSuccess(Response<Object> response) {
            if (response.body() != null) {
                Comment comment = (Comment) response.body();

                commentsAdapter.addItem(comment);
                updateCommentCount(commentsAdapter.getItemCount());

                // Stamps the feed cache as just checked after a local change, so the new comment
                // counts as current.
                feedCache.updateLastTimeChecked();

                KeyboardUtil.hideKeyboard(PostDetailActivity.this.getApplicationContext(), commentTextView);
                // Clearing the field also fires the TextWatcher, which resets the counter and
                // tints the send icon back to secondary.
                commentTextView.setText("");

                // For album photos feedCard is null, so only the list and the composer are
                // updated. No cache write, feed event or tracking happens.
                if (feedCard != null) {
                    FeedUtil.updateFeedCache(PostDetailActivity.this.getApplicationContext(), feedCard);
                    // Posted sticky so a subscriber that registers later still receives the
                    // updated card.
                    EventBus.getDefault().postSticky(new FeedEvent(feedCard, FeedEvent.EventType.UPDATED_POST));
                    FeedUtil.trackCreatedComment(comment.getObjectId(), comment.getId());
                }
            } else {
                // An empty body counts as an error here. The comment field keeps its text, so the
                // user can resend.
                ToastUtil.showToastBottom(PostDetailActivity.this.getApplicationContext(), R.string.ERROR);
            }

            // Re-enabled whether or not the body held a comment.
            postCommentSubmitIconView.setEnabled(true);
        }

        @Override
        public void onFailure(Response<Object> response) {
            // HTTP 403 shows the blocked-user message and skips the SSO check entirely.
            if (response.code() == 403) {
                FeedUtil.displayBlockedUserMessage(activity);
                postCommentSubmitIconView.setEnabled(true);
            } else {
                // Other error codes go through the SSO check, which may start a login with
                // LOGIN_REQUEST_CODE_COMMENT. A successful result then reaches activityObserver,
                // which calls addComment again while the field still holds the unsent text.
                SSOUtil.getInstance().checkAndInitiateSSOLogin(response.code(),
                                                               activity,
                                                               PostDetailActivity.this.getApplicationContext(),
                                                               LOGIN_REQUEST_CODE_COMMENT);

                client.onApiCallFailure(PostDetailActivity.this.getApplicationContext(), response.message());

                postCommentSubmitIconView.setEnabled(true);
            }
        }

        @Override
        public void onFailure(Throwable t) {
            // Transport or conversion errors report their localized message. Nothing is retried.
            client.onApiCallFailure(PostDetailActivity.this.getApplicationContext(), t.getLocalizedMessage());
            postCommentSubmitIconView.setEnabled(true);
        }
    };

    /**
     * Handles the getComments reply. It replaces the adapter's whole list and the count. For
     * Posting cards it also stores the comments on the card and stamps both caches, so
     * shouldUpdateComments skips refetching for the next minute. The loading overlay is hidden on
     * every path.
     */
    protected RestClient.RestCallback getCommentsCallback = new RestClient.RestCallback() {

        @Override
        public void onSuccess(Response<Object> response) {
            if (response.body() != null &&
                    response.body() instanceof GetCommentsResponse) {
                List<Comment> comments = ((GetCommentsResponse) response.body()).getComments();

                // setAllItems replaces the list rather than merging, so comments removed on the
                // server disappear from the screen.
                commentsAdapter.setAllItems(comments);
                updateCommentCount(comments.size());

                // Album photos (feedCard null) show the fetched comments but nothing is cached for
                // them, so shouldUpdateComments keeps them refetching.
                if (feedCard != null && feedCard instanceof Posting) {
                    ((Posting) feedCard).setComments(comments);

                    // This cache exists only when a session id came in the extras.
                    if (feedSessionDiscussionCache != null) {
                        feedSessionDiscussionCache.updateLastTimeCommentsUpdated(PostDetailActivity.this.getCurrentPostId());
                        feedSessionDiscussionCache.write(feedCard);
                    }

                    // feedCache is always created in onCreate, so this branch runs for every
                    // Posting card.
                    if (feedCache != null) {
                        FeedUtil.updateFeedCache(PostDetailActivity.this.getApplicationContext(), feedCard);
                        feedCache.updateLastTimeCommentsUpdated(PostDetailActivity.this.getCurrentPostId());
                    }
                }
            } else {
                ToastUtil.showToastBottom(PostDetailActivity.this.getApplicationContext(), R.string.ERROR);
            }

            loadingOverlayComments.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Response<Object> response) {
            loadingOverlayComments.setVisibility(View.GONE);
            client.onApiCallFailure(PostDetailActivity.this.getApplicationContext(), response.message());
        }

        @Override
        public void onFailure(Throwable t) {
            loadingOverlayComments.setVisibility(View.GONE);
            client.onApiCallFailure(PostDetailActivity.this.getApplicationContext(), t.getLocalizedMessage());
        }
    };

    /**
     * Handles the who-liked reply. It shows the list and caches it, along with the time it was
     * checked.
     */
    private RestClient.RestCallback getWhoLikedCallback = new RestClient.RestCallback() {

        @Override
        public void onSuccess(Response<Object> response) {
            if (response.body() != null &&
                    response.body() instanceof WhoLiked) {
                // This local shadows the field of the same name. setUserLikes is what stores it
                // into the field.
                final WhoLiked whoLiked = (WhoLiked) response.body();

                // The result is stamped with the current object's content type and id before it is
                // shown and written to the cache. These use the like content type (PHOTO for
                // photos), not the comment one.
                whoLiked.setContentType(PostDetailActivity.this.getCurrentObjectContentType());
                whoLiked.setObjectId(PostDetailActivity.this.getCurrentPostId());

                setUserLikes(whoLiked);

                // The timestamp advances only on success. After a failure, the next onResume asks
                // the server again.
                if (whoLikedCache != null) {
                    whoLikedCache.updateLastTimeChecked(PostDetailActivity.this.getCurrentPostId());
                    whoLikedCache.write(whoLiked);
                }
            }
        }

        // Failures only report the message. The avatar strip keeps whatever it showed before, and
        // no cache fallback happens here.
        @Override
        public void onFailure(Response<Object> response) {
            client.onApiCallFailure(PostDetailActivity.this.getApplicationContext(), response.message());
        }

        @Override
        public void onFailure(Throwable t) {
            client.onApiCallFailure(PostDetailActivity.this.getApplicationContext(), t.getLocalizedMessage());
        }
    };

    /**
     * Selection listener for the copy menu item - invoke the copy method when
     * the user hits the "Copy" item in the list.
     */
    private AdapterView.OnItemSelectedListener copySpinnerLister = new AdapterView.OnItemSelectedListener() {

        // The selection is matched by its label against the COPY string rather than by position.
        // The copy therefore runs only when that entry is chosen.
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            if (parent.getSelectedItem().equals(getApplicationContext().getString(R.string.COPY))) {
                FeedUtil.copy(PostDetailActivity.this.getApplicationContext(), feedCard);
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Forwards activity results to addComment after a successful login started from this screen.
     * It is registered in onCreate and unregistered in onDestroy.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {

        @Override
        public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
            // Cancelled or failed logins are ignored, and the pending comment text stays in the
            // field.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == LOGIN_REQUEST_CODE_COMMENT) {
                    // Retries the comment that needed a login. addComment returns at once if the
                    // field is empty or no item is shown.
                    addComment();
                }
            }
            // The result is always passed on to the base observer, whatever the request code.
            return super.onActivityResult(requestCode, resultCode, data);
        }
    };

    /**
     * Scrolls the page back to the top once the adapter reports that its comments have loaded.
     */
    private CommentsAdapter.CommentsListener commentsListener = new CommentsAdapter.CommentsListener() {

        @Override
        public void onCommentsLoaded() {
            if (scrollView != null) {
                // Posted to the view's queue so the scroll runs after the newly loaded comments
                // have been laid out.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                });
            }
        }
    };

    /**
     * EventBus handler run on the main thread. It is registered in onResume and unregistered in
     * onPause. Like events update the avatar strip and the button. Deletions either remove a
     * comment or close the screen.
     */
    public void onEventMainThread(FeedEvent event) {
        switch (event.getEventType()) {
            case LIKED:
            case UNLIKED:
                // add / remove the liked user from the list
                if (null != GlobalsUtil.CURRENT_USER) {
                    if (event.getEventType() == FeedEvent.EventType.LIKED) {
                        // Index 0 puts the current user at the front of the strip.
                        userLikesAdapter.add(GlobalsUtil.CURRENT_USER, userLikesRecyclerView.getWidth(), 0);
                    } else {
                        userLikesAdapter.remove(GlobalsUtil.CURRENT_USER, userLikesRecyclerView.getWidth());
                    }
                } else {
                    loadUserLikes();
                }

                // The button state follows the event type directly, without asking LikeUtil.
                updatePostLikeButton(event.getEventType() == FeedEvent.EventType.LIKED);

                break;
            case DELETED:
                // check if the dispatched event was for a comment
                if (event.getFeedItem() != null && event.getFeedItem() instanceof Comment) {
                    commentsAdapter.removeItem((Comment) event.getFeedItem());

                    feedCache.write(feedCard);
                    updateCommentCount(commentsAdapter.getItemCount());

                    feedCache.updateLastTimeChecked();
                    EventBus.getDefault().postSticky(new FeedEvent(feedCard, FeedEvent.EventType.UPDATED_POST));
                } else {
                    // Any other deleted item is treated as the shown Post. If it carried a photo,
                    // a sticky PhotoEvent with the photo and album ids goes out first, then the
                    // screen closes.
                    Post post = (Post) event.getFeedItem();
                    if (post.getPhoto() != null) {
                        EventBus.getDefault().postSticky(new PhotoEvent(post.getPhoto().getId(), post.getPhoto().getAlbumId(), PhotoEvent.EventType.DELETED));
                    }
                    finish();
                }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity has to be set before the observer is registered, because the registration goes
        // through it.
        activity = this;
        // The observer stays registered until onDestroy, so login results that arrive before
        // onResume are still handled.
        activity.activityObservable.register(activityObserver);

        setContentView(R.layout.post_details);
        // All extras are optional. Without them, comments stay an empty list and isPostingComment
        // stays false.
        Bundle extras = this.getIntent().getExtras();

        View addCommentContainer = findViewById(R.id.addCommentContainer);
        // stripAlpha makes the footer colour opaque, so content behind the composer does not show
        // through.
        addCommentContainer.setBackgroundColor(ColorUtil.stripAlpha(getResources().getColor(R.color.footer_bgd)));

        boolean isPostingComment = false;
        // Starts as an empty list so the adapter always receives a list, even when no extras
        // arrived.
        List<Comment> comments = new ArrayList<>();

        if (extras != null) {
            // Both parcels are read, but only the first non-null one, checked in order, decides
            // the comments and the author row.
            feedCard = extras.getParcelable(KEY_FEED_CARD);
            albumPhoto = extras.getParcelable(KEY_ALBUM_PHOTO);

            if (feedCard != null) {
                if (feedCard instanceof Post) {
                    final Post post = (Post) feedCard;

                    comments = (post != null) ? post.getComments() : null;

                    // Only posts and album photos with an author get a clickable author row. Admin
                    // posts and sponsors leave it without a listener.
                    authorRow = findViewById(R.id.postDetailAuthorRow);
                    authorRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PublicProfileActivity.start(v.getContext(), post.getAuthor());
                        }
                    });

                } else if (feedCard instanceof AdminPost) {
                    AdminPost adminPost = (AdminPost) feedCard;
                    comments = (adminPost != null) ? adminPost.getComments() : null;
                } else if (feedCard instanceof Sponsor) {
                    Sponsor sponsor = (Sponsor) feedCard;
                    comments = (null != sponsor) ? sponsor.getComments() : null;
                }
            } else if (albumPhoto != null) {

                authorRow = findViewById(R.id.postDetailAuthorRow);

                // The click opens the profile only when the photo has an author. An anonymous
                // upload leaves the row inert.
                if (albumPhoto.getAuthor() != null) {
                    authorRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PublicProfileActivity.start(v.getContext(), albumPhoto.getAuthor());
                        }
                    });
                }

            }


            // Absent keys read as false, so the keyboard is not opened by default.
            isPostingComment = extras.getBoolean(KEY_IS_POSTING_COMMENT);
            // Written into a global that other code reads. onPause puts it back to -1.
            GlobalsUtil.CURRENT_SESSION_ID = extras.getLong(KEY_SESSION_ID, -1);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        scrollView = findViewById(R.id.postDetailsScrollView);
        feedCache = new FeedCache(getApplicationContext(), GlobalsUtil.GUIDE.getProductIdentifier());

        // The session-discussion cache is only built for a real session id. shouldUpdateComments
        // and the comment callback both check it for null.
        if (GlobalsUtil.CURRENT_SESSION_ID != -1) {
            feedSessionDiscussionCache = new FeedSessionDiscussionCache(this,
                                                                        GlobalsUtil.GUIDE.getProductIdentifier(),
                                                                        GlobalsUtil.CURRENT_SESSION_ID);
        }

        circularAvatar = (ImageView) findViewById(R.id.postDetailCircularAvatar);
        avatar = (ImageView) findViewById(R.id.postDetailAvatar);
        titleView = (TextView) findViewById(R.id.postDetailTitle);
        subtitleView = (TextView) findViewById(R.id.postDetailSubtitle);

        postTimeStampView = (TextView) findViewById(R.id.postDetailTime);
        postLikeButton = (ComponentButton) findViewById(R.id.postDetailLikeButton);
        postLikeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Likes the current object, which is the card, its embedded photo, or the album
                // photo. The last argument flags album photos.
                LikeUtil.like(view, getCurrentObject(), null, null, albumPhoto != null);
            }
        });

        // the guide might not be set
        String cacheId = (GlobalsUtil.GUIDE != null) ? GlobalsUtil.GUIDE.getProductIdentifier() : null;
        whoLikedCache = new WhoLikedCache(this, cacheId);

        userLikesRecyclerView = (RecyclerView) findViewById(R.id.postDetailLikesRecyclerView);
        // A horizontal layout that refuses to scroll: every liker avatar must fit the row width,
        // which is why the adapter receives the view width on add, remove and set. Predictive
        // animations are turned on so the custom animator can slide avatars in and out.
        userLikesRecyclerView.setLayoutManager(new LinearLayoutManager(this,
                                                                       LinearLayoutManager.HORIZONTAL,
                                                                       false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        userLikesRecyclerView.setHasFixedSize(true);
        // The custom animator runs with the overshoot interpolator defined above.
        userLikesRecyclerView.setItemAnimator(new UserAvatarWhoLikedAnimator(this, new OvershootInterpolator(POST_LIKE_ANIMATION_OVERSHOOT_TENSION)));

        userLikesRecyclerView.getItemAnimator().setAddDuration(POST_LIKE_ANIMATION_DURATION_MS);
        userLikesRecyclerView.getItemAnimator().setRemoveDuration(POST_LIKE_ANIMATION_DURATION_MS);
        userLikesRecyclerView.getItemAnimator().setMoveDuration(POST_LIKE_ANIMATION_DURATION_MS);
        userLikesRecyclerView.getItemAnimator().setChangeDuration(POST_LIKE_ANIMATION_DURATION_MS);

        userLikesAdapter = new UserAvatarRecyclerViewAdapter(this, userLikesClickListener);
        userLikesRecyclerView.setAdapter(userLikesAdapter);

        postCommentCountView = (TextView) findViewById(R.id.postDetailCommentCountText);
        loadingOverlayComments = findViewById(R.id.loadingOverlayPostDetailComments);
        // One client serves all three requests on this screen: creating comments, fetching
        // comments and fetching likers.
        client = new RestClient(LikePayload.class);

        commentsRecyclerView = (RecyclerView) findViewById(R.id.post_comments_recycler_view);
        commentsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        commentsAdapter = new CommentsAdapter();
        commentsAdapter.setCommentsListener(commentsListener);

        // Comments from the parcel are shown at once. onResume may then replace them with fresh
        // server data.
        commentsAdapter.setAllItems(comments);
        commentsRecyclerView.setAdapter(commentsAdapter);

        // check if active guide is NOT allowing content creation
        if (FeedUtil.isUserPostingDisabled()) {
            addCommentContainer.setVisibility(View.GONE);
        } else {
            commentTextView = (EditText) findViewById(R.id.postDetailCommentText);
            commentTextView.setHintTextColor(ColorUtil.adjustAlpha(getApplicationContext().getResources().getColor(R.color.footer_text_main),
                                                                   .4f));
            // Gaining focus prompts signed-out, non-SSO users to log in before they type.
            commentTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        PostDetailActivity.this.onCommentFocus();
                    }
                }
            });
            postCommentIconView = (ImageView) findViewById(R.id.postDetailCommentIcon);
            // Tapping the avatar icon in the composer submits just as the send icon does.
            postCommentIconView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PostDetailActivity.this.addComment();
                }
            });

            // Drives only the remaining-characters label. For example, 10 typed characters make it
            // read "245 characters remaining".
            int maxLength = 255;
            characterCount = (TextView) findViewById(R.id.postDetailTextCount);
            characterCount.setTextColor(ColorUtil.adjustAlpha(getApplicationContext().getResources().getColor(R.color.footer_text_main),
                                                              .4f));
            characterCount.setText(String.format("%s characters remaining", maxLength));

            commentTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Recomputed on every edit from the full current length, not from the change
                    // counts.
                    int remaining = maxLength - s.length();
                    characterCount.setText(String.format("%s characters remaining", remaining));
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The send icon is tinted primary when FeedUtil.isValidInputText accepts the
                    // text and secondary otherwise. The tint is visual only, since the click
                    // handler always calls addComment, which does its own empty check.
                    postCommentSubmitIconView.setImageDrawable(DrawableUtil.tint(getApplicationContext(),
                                                                                 R.drawable.ic_footer_send,
                                                                                 FeedUtil.isValidInputText(s) ? R.color.footer_icon_primary : R.color.footer_icon_secondary));
                }
            });

            postCommentSubmitIconView = (ImageView) findViewById(R.id.postDetailSendIcon);
            // Starts in the secondary tint because the field starts empty.
            postCommentSubmitIconView.setImageDrawable(DrawableUtil.tint(getApplicationContext(),
                                                                         R.drawable.ic_footer_send,
                                                                         R.color.footer_icon_secondary));

            postCommentSubmitIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailActivity.this.addComment();
                }
            });

        }

        List<String> copyItem = new ArrayList<>();
        copyItem.add(getApplicationContext().getString(R.string.COPY));

        // A dialog-mode spinner is used as a one-item popup for copying the post text.
        copySpinner = new ComponentSpinner(this,
                                           ComponentSpinner.SpinnerMode.DIALOG,
                                           copyItem);

        copySpinner.setOnItemSelectedListener(copySpinnerLister, true);

        // kick-off keyboard
        if (isPostingComment && !FeedUtil.isUserPostingDisabled() && verifyLoggedIn()) {
            deployKeyboard();
        }

        findViewById(R.id.postContainer).setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {

                // Opens the copy dialog programmatically, since the spinner has no visible anchor
                // of its own.
                copySpinner.performClick();

                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        ActionBarUtil.setBackButtonIcon(toolbar, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
        ActionBarUtil.setOverflowIcon(toolbar, R.drawable.ic_actionbar_overflow, R.color.navbar_icon_primary);
    }

    /**
     * Builds the overflow menu from the shown item. A Post offers delete when the current user is
     * its author and report otherwise. An album photo with a URL offers delete or report according
     * to AccountUtil.isCurrentUser. Admin posts and sponsors get no item. The avatar menu is added
     * whenever login is enabled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (null != feedCard && feedCard instanceof Post) {

            Post post = (Post) feedCard;

            if ((null != GlobalsUtil.CURRENT_USER) &&
                    (null != post.getAuthor()) &&
                    GlobalsUtil.CURRENT_USER.equals(post.getAuthor())) {

                // Shown only in the overflow: a show-as-action value of 0 means never as an action
                // button.
                MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.feed_card_delete, Menu.NONE, R.string.DELETE_POST), 0);
            } else {
                MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.feed_card_report, Menu.NONE, R.string.REPORT_POST), 0);
            }
        } else if (null != albumPhoto && !TextUtils.isEmpty(albumPhoto.getUrl())) {

            if (!TextUtils.isEmpty(albumPhoto.getUrl()) &&
                    (null != albumPhoto.getAuthor()) &&
                    AccountUtil.isCurrentUser(this, albumPhoto.getAuthor())) {

                MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.photo_delete, Menu.NONE, R.string.DELETE_PHOTO), 0);
            } else {
                MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.photo_report, Menu.NONE, R.string.REPORT_PHOTO), 0);
            }
        }

        // Added after the item-specific entry, so that entry comes first.
        if (Build.isLoginEnabled(getApplicationContext())) {
            getMenuInflater().inflate(R.menu.avatar_menu, menu);
        }

        return true;
    }

    /**
     * Runs the action for the chosen menu entry. Report and delete only act on a matching object,
     * and unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        // With neither item set, every selection is swallowed, including the home button.
        if (null == feedCard && null == albumPhoto) {
            return handled;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.feed_card_report:

                // Report and delete act only on Post cards. Photo posts go through PhotoUtil with
                // the whole card, and text posts through FeedUtil.
                if (feedCard instanceof Post) {

                    if (FeedUtil.isPhotoPost(feedCard)) {
                        PhotoUtil.reportPhoto(this, feedCard);
                    } else {
                        FeedUtil.reportPost(getApplicationContext(), (Post) feedCard);
                    }
                }
                break;
            case R.id.feed_card_delete:
                if (feedCard instanceof Post) {

                    if (FeedUtil.isPhotoPost(feedCard)) {
                        PhotoUtil.deletePhoto(this, feedCard, false);
                    } else {
                        FeedUtil.deletePost(this, (Post) feedCard);
                    }
                }
                break;
            case R.id.photo_report:
                if (null != albumPhoto) {
                    PhotoUtil.reportPhoto(this, albumPhoto);
                }
                break;
            case R.id.photo_delete:
                if (null != albumPhoto) {
                    PhotoUtil.deletePhoto(this, albumPhoto, false);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Fills the header for the item's kind, sets the content, prepares the like button and count,
     * then fetches comments and likers if they are stale. The EventBus registration happens only
     * when an item is present.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // load thumbnail of current user
        if (!FeedUtil.isUserPostingDisabled()) {
            if (GlobalsUtil.CURRENT_USER != null) {
                AccountUtil.setAvatarThumbnail(getApplicationContext(), postCommentIconView, GlobalsUtil.CURRENT_USER.getAvatar(), GlobalsUtil.CURRENT_USER.getFirstName(), false);
            } else {
                postCommentIconView.setImageDrawable(DrawableUtil.tint(getApplicationContext(),
                                                                       R.drawable.ic_feed_comment,
                                                                       R.color.footer_icon_secondary));
            }
        }

        // Taken from the card's comments. Album photos start at 0 until loadComments returns.
        int commentCount = 0;

        if (feedCard != null || albumPhoto != null) {
            // Empty defaults are passed to setFeedCardContent for kinds that provide no image,
            // text or link.
            String url = "";
            String content = "";
            String link = "";
            if (feedCard != null && feedCard instanceof Posting) {
                commentCount = ((Posting) feedCard).getComments().size();
                if (feedCard instanceof Post) {
                    Post post = (Post) feedCard;
                    // The check reads getUrl, but the large image URL is what gets shown.
                    if (post.getPhoto() != null && !TextUtils.isEmpty(post.getPhoto().getUrl())) {
                        url = post.getPhoto().getImage().getLargeUrl();
                    }

                    if (post.getAuthor() != null) {
                        // Posts by a known author use the circular avatar and hide the square one.
                        avatar.setVisibility(View.GONE);
                        circularAvatar.setVisibility(View.VISIBLE);

                        AccountUtil.setAvatarThumbnail(getApplicationContext(),
                                                       circularAvatar,
                                                       post.getAuthor().getAvatar(),
                                                       post.getAuthor().getFirstName(),
                                                       false);

                        titleView.setText(post.getAuthor().getName(getApplicationContext()));

                        FeedViewHelper.setAppProfileText(post.getAuthor().getAppProfile(),
                                                         subtitleView);
                    }

                    postTimeStampView.setText(DateUtil.getRelativeTimeSpanString(getApplicationContext(), post.getCreatedAt()));

                } else if (feedCard instanceof AdminPost) {
                    AdminPost adminPost = (AdminPost) feedCard;
                    // Admin posts use the square avatar, loaded with the guide's icon from its
                    // bundle when the summary names one.
                    circularAvatar.setVisibility(View.GONE);
                    avatar.setVisibility(View.VISIBLE);

                    if (GlobalsUtil.GUIDE != null && GlobalsUtil.GUIDE.getSummary() != null) {
                        if (!TextUtils.isEmpty(GlobalsUtil.GUIDE.getSummary().iconPath)) {
                            ViewUtils.setImage(avatar, GlobalsUtil.GUIDE.getBundle().getFile(GlobalsUtil.GUIDE.getSummary().iconPath), true, false, null);
                        }
                    }

                    if (!TextUtils.isEmpty(adminPost.getTitle())) {
                        titleView.setText(adminPost.getTitle());
                    }

                    // Admin posts hide the subtitle, and their time comes from the scheduled send
                    // time.
                    subtitleView.setVisibility(View.GONE);
                    postTimeStampView.setText(DateUtil.getRelativeTimeSpanString(getApplicationContext(), adminPost.getScheduledSendTime()));
                } else if (feedCard instanceof Sponsor) {
                    Sponsor sponsor = (Sponsor) feedCard;
                    // Sponsors supply the image, use their title as the content, and provide a
                    // link.
                    url = sponsor.getImageUrl();
                    content = sponsor.getTitle();
                    link = sponsor.getUrl();

                    titleView.setText(sponsor.getName());

                    // The subtitle is forced visible because an earlier admin-post render may have
                    // hidden this shared view.
                    subtitleView.setText(this.getResources().getString(R.string.SPONSORED));
                    subtitleView.setVisibility(View.VISIBLE);
                    avatar.setVisibility(View.GONE);
                    circularAvatar.setVisibility(View.VISIBLE);

                    ViewUtils.setImage(null, circularAvatar, sponsor.getLogoUrl(), true, false, new CircleTransformation());
                }
            } else if (albumPhoto != null) {
                // The large image of the album photo becomes the content image.
                url = albumPhoto.getLarge();
                avatar.setVisibility(View.GONE);
                circularAvatar.setVisibility(View.VISIBLE);

                // This local string shadows the avatar ImageView field. From here to the end of
                // the branch, avatar means a URL.
                String avatar = "";

                // Uses the author's avatar when it is set, otherwise the avatar URL stored on the
                // photo itself.
                if (albumPhoto.getAuthor() != null && !TextUtils.isEmpty(albumPhoto.getAuthor().getAvatar())) {
                    avatar = albumPhoto.getAuthor().getAvatar();
                } else {
                    avatar = albumPhoto.getUserAvatar();
                }

                String name = "";

                // The name for the thumbnail is the author's first name if present, otherwise the
                // photo's username.
                if (albumPhoto.getAuthor() != null) {
                    if (!TextUtils.isEmpty(albumPhoto.getAuthor().getFirstName())) {
                        name = albumPhoto.getAuthor().getFirstName();
                    } else {
                        name = albumPhoto.getUsername();
                    }
                } else {
                    name = albumPhoto.getUsername();
                }

                AccountUtil.setAvatarThumbnail(getApplicationContext(),
                                               circularAvatar, avatar,
                                               name,
                                               false);

                // The title always uses the photo's username, with the anonymous-user string when
                // it is empty, even if an author is attached.
                titleView.setText((TextUtils.isEmpty(albumPhoto.getUsername())) ? getString(R.string.ANONYMOUS_USER) : albumPhoto.getUsername());

                if (albumPhoto.getAuthor() != null) {
                    FeedViewHelper.setAppProfileText(albumPhoto.getAuthor().getAppProfile(), subtitleView);
                }

                long uploaded = albumPhoto.getUploaded();
                long now = System.currentTimeMillis();
                String uploadedDisplay = "";

                // Example: an upload 10 minutes ago gives 600,000 < 900,000, so the "just now"
                // string is shown. At 20 minutes, 1,200,000 ms, the platform relative span is
                // used.
                if (now - uploaded < JUST_NOW_THRESHOLD) {
                    uploadedDisplay = this.getApplicationContext().getString(R.string.JUST_NOW);
                } else {
                    uploadedDisplay = DateUtils.getRelativeTimeSpanString(uploaded).toString();
                }

                postTimeStampView.setText(uploadedDisplay);
            }

            // Content is drawn into the activity's root content view, using the card when present
            // and the photo otherwise.
            FeedViewHelper.setFeedCardContent(findViewById(android.R.id.content),
                                              (feedCard != null) ? feedCard : albumPhoto,
                                              url,
                                              content,
                                              link);

            // Re-run on every resume so the button picks up like changes made on other screens.
            initializePostLikeButton();

            // update comment count UI
            updateCommentCount(commentCount);

            // load comments
            if (getCurrentObjectContentTypeForComments() == NaturalKey.ContentType.COMMENT || getCurrentObjectContentTypeForComments() == NaturalKey.ContentType.ALBUM_PHOTO) {
                loadComments();
            }

            // check like cache and call rest call if needed
            loadUserLikes();

            // register with event bus to receive refresh actions
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Stops event delivery while the screen is hidden and clears the global session id. The
     * session cache created in onCreate stays in use after the next resume.
     */
    @Override
    protected void onPause() {
        // deregister with event bus to receive refresh actions
        EventBus.getDefault().unregister(this);
        GlobalsUtil.CURRENT_SESSION_ID = -1;

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        activity.activityObservable.unregister(activityObserver);
        super.onDestroy();
    }

    /**
     * Zero shows the plain COMMENTS string. Any other count uses the plural resource, so 3 selects
     * the quantity form for 3 with 3 substituted.
     */
    private void updateCommentCount(int commentCount) {

        String commentCountText = (commentCount == 0) ? getString(R.string.COMMENTS) :
                getResources().getQuantityString(R.plurals.COMMENTS, commentCount, commentCount);

        postCommentCountView.setText(commentCountText);
    }

    /**
     * Only non-SSO clients that are signed out get the login dialog. SSO clients and signed-in
     * users can type freely.
     */
    private void onCommentFocus() {
        if (!AccountUtil.isSSOClient(getApplicationContext()) &&
                !SessionState.getInstance(getApplicationContext()).isUserLoggedIn()) {

            final Activity context = PostDetailActivity.this;

            new AlertDialog.Builder(PostDetailActivity.this)
                    .setMessage(getResources().getString(R.string.LOGIN_TO_COMMENT_POST))
                    .setPositiveButton(R.string.LOG_IN,
                       new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                               // The result comes back with LOGIN_REQUEST_CODE_COMMENT, which
                               // reopens the keyboard and retries the comment.
                               LoginActivity.startForResult(context, LOGIN_REQUEST_CODE_COMMENT);
                           }
                       })
                    .setNegativeButton(R.string.CANCEL,
                       new DialogInterface.OnClickListener() {

                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               // Cancelling clears focus and hides the keyboard, so focusing the
                               // field again re-prompts.
                               commentTextView.clearFocus();
                               InputMethodManager inputManager = (InputMethodManager) PostDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                               inputManager.hideSoftInputFromWindow(commentTextView.getWindowToken(), 0);
                           }
                       }).show();
        }
    }

    /**
     * Returns true for SSO clients and signed-in users. Otherwise it shows the login dialog and
     * returns false right away, without waiting for the user's choice.
     */
    private boolean verifyLoggedIn() {
        boolean isSignedIn = true;

        if (!AccountUtil.isSSOClient(getApplicationContext()) &&
                !SessionState.getInstance(getApplicationContext()).isUserLoggedIn()) {
            final Activity context = PostDetailActivity.this;

            new AlertDialog.Builder(PostDetailActivity.this)
                    .setMessage(getResources().getString(R.string.LOGIN_TO_COMMENT_POST))
                    .setPositiveButton(R.string.LOG_IN,
                       new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                               LoginActivity.startForResult(context, LOGIN_REQUEST_CODE_COMMENT);
                           }
                       })
                    .setNegativeButton(R.string.CANCEL, null)
                    .show();

            isSignedIn = false;
        }

        return isSignedIn;
    }

    /**
     * Sends the composer text as a comment on the current object. The submit icon is disabled
     * until createCommentCallback re-enables it.
     */
    private void addComment() {
        // check validity of comment
        if ((feedCard == null && albumPhoto == null) || TextUtils.isEmpty(commentTextView.getText().toString())) {
            return;
        }

        // Disabled before the request goes out, so repeated taps cannot submit the same text twice
        // while it is in flight.
        postCommentSubmitIconView.setEnabled(false);

        // A missing session token is sent as an empty string. userId is -1 when no current user is
        // known.
        String sessionId = SessionState.getInstance(getApplicationContext()).getData();
        int userId = (null != GlobalsUtil.CURRENT_USER) ? GlobalsUtil.CURRENT_USER.getId() : -1;
        int postId = getCurrentPostId();

        // getCurrentPostId returns -1 for cards that are not Posting, and then no request is made.
        if (postId != -1) {
            client.requestAsync(FeedApi.class,
                                "createComment",
                                createCommentCallback,
                                (sessionId != null) ? sessionId : "",
                                new PostingPayload(GlobalsUtil.GUIDE.getProductIdentifier(),
                                                   getCurrentObjectContentTypeForComments(),
                                                   postId,
                                                   commentTextView.getText().toString(),
                                                   userId, null));
        }
    }

    /**
     * Waits 300 ms before taking focus and showing the soft keyboard. requestFocusFromTouch lets
     * the field gain focus even when the device is in touch mode.
     */
    private void deployKeyboard() {
        commentTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                commentTextView.requestFocusFromTouch();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(commentTextView, 0);
            }
        }, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results count. Any other request code falls through to the superclass
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case LOGIN_REQUEST_CODE_COMMENT:
                    // Re-reads the like state through LikeUtil now that a user is signed in. The
                    // keyboard opens only when posting is allowed.
                    updatePostLikeButton();
                    // check for valid guide add comment
                    if (!FeedUtil.isUserPostingDisabled()) {
                        deployKeyboard();
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updatePostLikeButton() {
        // The state comes from LikeUtil for the current object, which may be the card, its photo,
        // or the album photo.
        updatePostLikeButton(LikeUtil.isLiked(getApplicationContext(), getCurrentObject()));
    }

    private void updatePostLikeButton(boolean isLiked) {
        postLikeButton.setSelected(isLiked);
        // Selection and label change together, so the button's look and text always agree.
        postLikeButton.setText(isLiked ? R.string.LIKED : R.string.LIKE);
    }

    /**
     * Shows the overlay and asks the server for the current object's comments, using the comment
     * content-type string. The callback hides the overlay on every outcome.
     */
    private void loadComments() {
        if (shouldUpdateComments()) {
            loadingOverlayComments.setVisibility(View.VISIBLE);
            client.requestAsync(FeedApi.class,
                                "getComments",
                                getCommentsCallback,
                                GlobalsUtil.GUIDE.getProductIdentifier(),
                                getCurrentObjectContentTypeString(),
                                getCurrentPostId());
        }
    }

    // check if we should update comments on the card
    private boolean shouldUpdateComments() {
        // True when either cache's comment timestamp for this id is more than a minute old, or
        // when an album photo is shown. Since feedCache is always built, its timestamp alone can
        // trigger a fetch. Example: the session cache stamped 30 s ago but the feed cache 90 s ago
        // gives 90,000 > 60,000, so the fetch runs.
        return (feedSessionDiscussionCache != null &&
                System.currentTimeMillis() - feedSessionDiscussionCache.getLastTimeCommentsUpdated(getCurrentPostId()) > SESSION_COMMENT_UPDATE_INTERVAL_MS) ||
                (feedCache != null &&
                        System.currentTimeMillis() - feedCache.getLastTimeCommentsUpdated(getCurrentPostId()) > SESSION_COMMENT_UPDATE_INTERVAL_MS) ||
                (albumPhoto != null);
    }

    /**
     * Fetches likers when the cache is stale and passes the session token and guide id, with empty
     * strings when either is missing. Otherwise it shows the cached list for the current object.
     */
    private void loadUserLikes() {
        if (shouldUpdateUserLikes()) {
            client.requestAsync(LikeApi.class,
                                "getWhoLikedObject",
                                getWhoLikedCallback,
                                (SessionState.getInstance(this).getData() != null) ? SessionState.getInstance(this).getData() : "",
                                (GlobalsUtil.GUIDE != null) ? GlobalsUtil.GUIDE.getProductIdentifier() : "",
                                getCurrentObjectContentTypeString(),
                                getCurrentPostId());
        } else {
            setUserLikes(whoLikedCache.getWhoHasLiked(getCurrentObject()));
        }
    }

    // check if we should update like users on the card
    private boolean shouldUpdateUserLikes() {
        // False when the cache is missing, so loadUserLikes then reads from a cache that is always
        // built in onCreate.
        return (whoLikedCache != null &&
                System.currentTimeMillis() - whoLikedCache.getLastTimeChecked(getCurrentPostId()) > POST_LIKE_UPDATE_INTERVAL_MS);
    }

    /**
     * Stores the list, pads it up to the object's like count, then hands a sorted copy to the
     * adapter once the strip has a width.
     */
    private void setUserLikes(WhoLiked whoLiked) {
        this.whoLiked = whoLiked;

        int likedCount = getCurrentObjectLikeCount();

        // guard against the like count being out of date
        if (this.whoLiked != null &&
                this.whoLiked.getUserList() != null &&
                this.whoLiked.getCount() < likedCount) {
            // add "unknown" likes until the user list count is met
            while (this.whoLiked.getUserList().size() < likedCount) {
                AttendeeConnection attendeeConnection = new AttendeeConnection();
                attendeeConnection.setIdLegacy("unknown");
                this.whoLiked.getUserList().add(attendeeConnection);
            }
        }

        // Posted so that getWidth returns the laid-out width rather than 0 during the first pass.
        userLikesRecyclerView.post(new Runnable() {

            @Override
            public void run() {
                userLikesAdapter.set(FeedUtil.getSortedWhoLikedList(getApplicationContext(),
                                                                    PostDetailActivity.this.whoLiked),
                                     userLikesRecyclerView.getWidth());
            }
        });

    }

    /**
     * Hides the button, sets whichever of the LIKE and LIKED labels is longer, and after layout
     * locks that width as the minimum. Toggling the label then never changes the button's size.
     * The real state and visibility are restored inside the posted runnable.
     */
    private void initializePostLikeButton() {
        postLikeButton.setVisibility(View.INVISIBLE);
        postLikeButton.setText(getString(R.string.LIKED).length() > getString(R.string.LIKE).length() ? getString(R.string.LIKED) : getString(R.string.LIKE));
        postLikeButton.post(new Runnable() {

            @Override
            public void run() {
                postLikeButton.setMinimumWidth(postLikeButton.getWidth());
                updatePostLikeButton();
                postLikeButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns the id that comments and likes are keyed by. Photo posts use the embedded photo's
     * id, other Posting cards their own id, and album photos theirs. Non-Posting cards and an
     * empty screen return -1.
     */
    private int getCurrentPostId() {
        if (feedCard != null) {
            if (!(feedCard instanceof Posting)) {
                return -1;
            } else if (FeedUtil.isPhotoPost(feedCard)) {
                return ((Post) feedCard).getPhoto().getId();
            } else {
                return ((Posting) feedCard).getId();
            }
        } else if (albumPhoto != null) {
            return albumPhoto.getId();
        }

        return -1;
    }

    /**
     * The content type for likes: PHOTO for album photos and photo posts, otherwise the card's own
     * type.
     */
    private NaturalKey.ContentType getCurrentObjectContentType() {
        return (feedCard == null) ? NaturalKey.ContentType.PHOTO :
                FeedUtil.isPhotoPost(feedCard) ? NaturalKey.ContentType.PHOTO : NaturalKey.getContentTypeForObject(feedCard);
    }

    /**
     * The content type for comments, which differs from the like type only for photos, where
     * ALBUM_PHOTO is used instead of PHOTO.
     */
    private NaturalKey.ContentType getCurrentObjectContentTypeForComments() {
        return (feedCard == null) ? NaturalKey.ContentType.ALBUM_PHOTO :
                FeedUtil.isPhotoPost(feedCard) ? NaturalKey.ContentType.ALBUM_PHOTO : NaturalKey.getContentTypeForObject(feedCard);
    }

    /**
     * The string form sent to the comment and who-liked endpoints. Photos map to the ALBUM_PHOTO
     * string, and other cards to their own mapping.
     */
    private String getCurrentObjectContentTypeString() {
        return (feedCard == null) ? NaturalKey.sContentTypeMap.get(NaturalKey.ContentType.ALBUM_PHOTO) :
                FeedUtil.isPhotoPost(feedCard) ? NaturalKey.sContentTypeMap.get(NaturalKey.ContentType.ALBUM_PHOTO) : NaturalKey.getContentTypeStringForObject(feedCard);
    }

    /**
     * The object whose like state is shown: the album photo when no card is set, the embedded
     * photo for photo posts, otherwise the card itself.
     */
    private Object getCurrentObject() {
        return (feedCard == null) ? albumPhoto : FeedUtil.isPhotoPost(feedCard) ? ((Post) feedCard).getPhoto() : feedCard;
    }

    /**
     * The like count of the current object, read according to its type. It returns -1 for any
     * other type or for null.
     */
    private int getCurrentObjectLikeCount() {
        Object obj = getCurrentObject();

        if (obj != null) {
            if (obj instanceof Posting) {
                return ((Posting) obj).getLikeCount();
            } else if (obj instanceof Photo) {
                return ((Photo) obj).getLikeCount();
            } else if (obj instanceof AlbumPhoto) {
                return ((AlbumPhoto) obj).getLikeCount();
            }
        }

        return -1;
    }
}
