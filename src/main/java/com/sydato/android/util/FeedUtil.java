/*
 * Static helpers behind the event guide's social feed: copying, reporting and deleting cards,
 * building analytics events, converting tag markup to and from readable titles, validating post
 * input, sorting who-liked lists and opening the post detail screen. Network actions go through
 * RestClient with anonymous callbacks, and results reach other screens through EventBus events
 * such as FeedEvent, LoadingStarted and LoadingFinished. Class-wide static state holds the "my
 * schedule" session ids and a limited-session flag, shared by every caller in the process. Most
 * helpers read the current guide, user and session from GlobalsUtil, so that state should be set
 * before they are used.
 */
package com.sydato.android.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;

import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.cache.ConnectionCache;
import com.sydato.android.cache.FeedCache;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.feed.PostDetailActivity;
import com.sydato.android.feed.model.Photo;
import com.sydato.android.feed.model.Tag;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.feed.model.card.Comment;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.feed.model.card.Sponsor;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.util.Guide;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.messaging.event.LoadingFinished;
import com.sydato.android.messaging.event.LoadingStarted;
import com.sydato.android.persistence.GuideOptionPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.User;
import com.sydato.android.rest.model.WhoLiked;
import com.sydato.android.rest.payload.ReportPayload;
import com.sydato.android.rest.response.GetCommentsResponse;
import com.sydato.android.rest.util.ModelUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Response;

public class FeedUtil {
    /**
     * Tag for the Log.d output of the tracking helpers, so the analytics trace can be filtered in
     * logcat.
     */
    private static String FEED_TRACKING_LOG_TAG = "FEED TRACKING";
    /**
     * Upper bound on posting length, enforced by isValidInputText against the untrimmed text.
     */
    public static final int FEED_POSTING_MAX_CHARS = 255;
    /**
     * Tag carried by the loading events of openNotificationCenterAlert, so listeners can tell the
     * post detail load apart from other loads.
     */
    public static final String LOADING_EVENT_POST_DETAILS = "loading_event_post_details";

    /**
     * Session ids for the "my schedule" feed card, shared process-wide; getMyScheduleSessionIds
     * hands out this same list, so callers see and change it directly.
     */
    private static List<Integer> mMyScheduleSessionIds = new ArrayList<>();
    /**
     * Flag with no logic here beyond its getter and setter; its meaning lies with the callers that
     * set and read it.
     */
    private static boolean misLimitedSessionUpdated = false;

    /**
     * Puts a plain-text version of a card on the clipboard; a null card or a type other than Post,
     * AdminPost or Sponsor copies nothing.
     */
    public static void copy(final Context context, final FeedCard card) {

        if (card != null) {

            // isAssignableFrom also accepts Post subclasses, so every card that is a Post takes
            // this branch before the AdminPost and Sponsor checks.
            if (Post.class.isAssignableFrom(card.getClass())) {
                Post post = (Post) card;

                // The clip label is the localized type word plus the id, and the text has tag
                // markup turned into readable titles, e.g. "Hi <@u:7>" with a matching tag titled
                // "Speaker" becomes "Hi Speaker".
                ClipboardUtil.copyText(
                    context,
                    String.format("%s %s", context.getString(card instanceof Post ? R.string.POST : R.string.COMMENT), post.getId()),
                    replaceTagsWithText(
                        post.getText(),
                        post.getTags() != null ? new ArrayList<Tag>(post.getTags().values()) : null
                    ).toString()
                );
            } else if (card instanceof AdminPost) {
                AdminPost post = (AdminPost) card;

                // Admin posts copy as the title, a newline, then the message with its tags
                // resolved.
                ClipboardUtil.copyText(
                    context,
                    String.format("%s %s", context.getString(R.string.POST), post.getId()),
                    String.format(
                        "%s\n%s",
                        post.getTitle(),
                        replaceTagsWithText(
                            post.getMessage(),
                            post.getTags() != null ? new ArrayList<Tag>(post.getTags().values()) : null
                        ).toString()
                ));
            } else if (card instanceof Sponsor) {
                Sponsor sponsor = (Sponsor) card;

                StringBuilder text = new StringBuilder();
                // Sponsor text starts with the name on its own line, followed by the sponsor text
                // with tags resolved.
                text.append(String.format(
                    "%s\n%s",
                    sponsor.getName(),
                    replaceTagsWithText(
                        sponsor.getText(),
                        sponsor.getTags() != null ? new ArrayList<Tag>(sponsor.getTags().values()) : null
                    ).toString()
                ));
                // The URL is appended on a third line only when present, so sponsors without a
                // link leave no trailing newline.
                if (!TextUtils.isEmpty(sponsor.getUrl())) {
                    text.append(String.format(
                        "\n%s",
                        sponsor.getUrl()
                    ));
                }

                // The sponsor name serves as the clip label.
                ClipboardUtil.copyText(
                    context,
                    sponsor.getName(),
                    text.toString()
                );
            }
        }
    }

    /**
     * Sends a report for the given post in the background and shows a toast with the outcome; no
     * confirmation is asked.
     */
    public static void reportPost(final Context context,
                                  final Post post) {

        final RestClient client = new RestClient(Post.class);
        // A null post still sends a request, with -1 as the id.
        int commentId = post != null ? post.getId() : -1;

        client.setCallback(new RestClient.RestCallback() {

            @Override
            public void onSuccess(Response<Object> response) {

                // Success is judged by a non-null body; an empty body shows the generic error
                // toast.
                if (response.body() != null) {
                    ToastUtil.showToastBottom(context, context.getResources().getString(R.string.REPORTED_SUCCESSFULLY));
                } else {
                    ToastUtil.showToastBottom(context, R.string.ERROR);
                }
            }

            @Override
            public void onFailure(Response<Object> response) {
                // Both failure paths hand the message to the client's shared failure handling.
                client.onApiCallFailure(context, response.message());

            }

            @Override
            public void onFailure(Throwable t) {
                client.onApiCallFailure(context, t.getLocalizedMessage());

            }
        });

        // The request goes through FeedApi's "reportComment" call, identifying the reporter by
        // device id and naming the current guide's product in the payload, so GlobalsUtil.GUIDE
        // must be set.
        client.requestAsync(FeedApi.class,
                "reportComment",
                DeviceUtil.getDeviceId(context),
                commentId,
                new ReportPayload(GlobalsUtil.GUIDE.getProductIdentifier()));
    }

    /**
     * Asks for confirmation, then deletes the post or comment on the server; the suppression
     * covers lint's check of the format arguments of the alert string.
     */
    @SuppressLint("StringFormatInvalid")
    public static void deletePost(final Context context,
                                  final Post post) {

        if (post != null) {
            // The alert message receives the lower-cased word for comment or post, chosen by
            // whether the card is a Comment.
            AlertDialog.Builder dlg = new AlertDialog.Builder(context)
                    .setMessage(context.getResources().getString(
                            R.string.ALERT_DELETE_POSTING,
                            context.getResources().getString(post instanceof Comment ? R.string.COMMENT : R.string.POST).toLowerCase()))
                    .setPositiveButton(R.string.DELETE, new DialogInterface.OnClickListener() {

                        // Runs only after the user confirms; cancelling dismisses the dialog with
                        // no request.
                        public void onClick(DialogInterface dialog, int whichButton) {

                            final RestClient client = new RestClient(Post.class);
                            final int postId = post.getId();

                            client.setCallback(new RestClient.RestCallback() {

                                @Override
                                public void onSuccess(Response<Object> response) {

                                    // Here the HTTP status decides success, unlike reportPost
                                    // which checks the body.
                                    if (response.isSuccessful()) {

                                        // The DELETED event lets feed and detail screens drop the
                                        // card; it is posted before the toast and only on success.
                                        EventBus.getDefault().post(new FeedEvent(post, FeedEvent.EventType.DELETED));
                                        ToastUtil.showToastBottom(context,
                                                context.getResources().getString(
                                                        R.string.CONFIRMATION_DELETE_POSTING,
                                                        context.getResources().getString(
                                                                post instanceof Comment ? R.string.COMMENT : R.string.POST)));
                                    } else {
                                        ToastUtil.showToastBottom(context, R.string.ERROR);
                                    }
                                }

                                @Override
                                public void onFailure(Response<Object> response) {
                                    client.onApiCallFailure(context, response.message());

                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    client.onApiCallFailure(context, t.getLocalizedMessage());

                                }
                            });

                            // The signed-in session token authorizes the delete; without one an
                            // empty string is sent and the server decides.
                            String userToken = SessionState.getInstance(context).getData();
                            client.requestAsync(FeedApi.class,
                                    "deletePost",
                                    userToken != null ? userToken : "",
                                    postId);
                        }
                    })
                    .setNegativeButton(R.string.CANCEL, null);
            dlg.show();
        }
    }

    /**
     * Records that the feed was viewed, with only the guide and organization ids as properties.
     */
    public static void trackFeedView() {
        TrackerEventBuilder event = createTrackerEventCommon("InteractFeedView");

        AnalyticsTrackerUtil.trackEvent(event.build());
    }

    /**
     * Records a newly created post under its id.
     */
    public static void trackCreatedPost(int postId) {
        Log.d(FEED_TRACKING_LOG_TAG, String.format("post id=%s", postId));

        TrackerEventBuilder event = createTrackerEventCommon("InteractFeedPostCreated")
                .addProperty("post_id", postId);

        AnalyticsTrackerUtil.trackEvent(event.build());
    }

    /**
     * Records a new comment with both its parent post id and its own id.
     */
    public static void trackCreatedComment(int postId, int commentId) {
        Log.d(FEED_TRACKING_LOG_TAG, String.format("post id=%s like comment id=%s", postId, commentId));

        TrackerEventBuilder event = createTrackerEventCommon("InteractFeedPostComment")
                .addProperty("post_id", postId)
                .addProperty("comment_id", commentId);

        AnalyticsTrackerUtil.trackEvent(event.build());
    }

    /**
     * Records a like with the card type, content id and resulting like count.
     */
    public static void trackCardLike(String cardType, int contentId, int likeCount) {
        Log.d(FEED_TRACKING_LOG_TAG, String.format("content id=%s like count=%s", contentId, likeCount));

        TrackerEventBuilder event = createTrackerEventCommon("InteractFeedCardLike")
                .addProperty("card_type", cardType)
                .addProperty("content_id", contentId)
                .addProperty("like_count", likeCount);

        AnalyticsTrackerUtil.trackEvent(event.build());
    }

    /**
     * Records removal of a photo post, naming the card type, its content id and the photo id.
     */
    public static void trackDeletedPhotoPost(String cardType, int contentId, int photoId) {
        Log.d(FEED_TRACKING_LOG_TAG, String.format("post id=%s photo id=%s", contentId, photoId));

        TrackerEventBuilder event = createTrackerEventCommon("InteractFeedPhotoPostDeleted")
                .addProperty("card_type", cardType)
                .addProperty("content_id", contentId)
                .addProperty("photo_id", photoId);

        AnalyticsTrackerUtil.trackEvent(event.build());
    }

    /**
     * Same property set as trackDeletedPhotoPost, under the reported-photo event name.
     */
    public static void trackReportPhotoPost(String cardType, int contentId, int photoId) {
        Log.d(FEED_TRACKING_LOG_TAG, String.format("post id=%s photo id=%s", contentId, photoId));

        TrackerEventBuilder event = createTrackerEventCommon("InteractFeedPhotoPostReported")
                .addProperty("card_type", cardType)
                .addProperty("content_id", contentId)
                .addProperty("photo_id", photoId);

        AnalyticsTrackerUtil.trackEvent(event.build());
    }

    /**
     * Records a generic card interaction without a content id.
     */
    public static void trackCardInteraction(String cardType, AnalyticsTrackerUtil.FEED_INTERACTION_TYPE interactionType) {
        TrackerEventBuilder event = createCardInteractionTrackerEventCommon(cardType, interactionType);

        AnalyticsTrackerUtil.trackEvent(event.build());
    }

    /**
     * Variant that adds the content id; it is typed Object so callers may pass numeric or string
     * ids.
     */
    public static void trackCardInteraction(String cardType, AnalyticsTrackerUtil.FEED_INTERACTION_TYPE interactionTYpe, Object contentId) {
        Log.d(FEED_TRACKING_LOG_TAG, String.format("content id=%s", contentId));

        TrackerEventBuilder event = createCardInteractionTrackerEventCommon(cardType, interactionTYpe).addProperty("content_id", contentId);

        AnalyticsTrackerUtil.trackEvent(event.build());
    }

    /**
     * Records a feed refresh and whether a network request was made for it.
     */
    public static void trackRefresh(boolean isNetworkRequestMade) {
        Log.d(FEED_TRACKING_LOG_TAG, String.format("network request made=%s", isNetworkRequestMade));

        TrackerEventBuilder event = createTrackerEventCommon("InteractFeedRefresh")
                .addProperty("network_request_made", isNetworkRequestMade);

        AnalyticsTrackerUtil.trackEvent(event.build());
    }

    /**
     * Builds the shared interaction event; the enum is turned into its string through
     * FEED_INTERACTION_TYPE_MAP, so a type missing from that map is sent as a null property.
     */
    private static TrackerEventBuilder createCardInteractionTrackerEventCommon(String cardType, AnalyticsTrackerUtil.FEED_INTERACTION_TYPE interactType) {
        Log.d(FEED_TRACKING_LOG_TAG, String.format("card type=%s interaction type=%s", cardType, AnalyticsTrackerUtil.FEED_INTERACTION_TYPE_MAP.get(interactType)));

        TrackerEventBuilder event = createTrackerEventCommon("InteractFeedCardInteraction")
                .addProperty("card_type", cardType)
                .addProperty("interaction_type", AnalyticsTrackerUtil.FEED_INTERACTION_TYPE_MAP.get(interactType));

        return event;
    }

    /**
     * Base for every feed event: sets the name and attaches the guide and organization ids from
     * GlobalsUtil, which callers then extend with addProperty.
     */
    private static TrackerEventBuilder createTrackerEventCommon(String name) {
        Log.d(FEED_TRACKING_LOG_TAG, String.format("event name=%s guide id=%s org id=%s", name, GlobalsUtil.GUIDE_ID, GlobalsUtil.GUIDE_OWNER_ID));

        return new TrackerEventBuilder()
                .setEvent(name)
                .addProperty("guide_id", GlobalsUtil.GUIDE_ID)
                .addProperty("organization_id", GlobalsUtil.GUIDE_OWNER_ID);
    }

    /**
     * Maps a numeric session card type to its analytics name, e.g. 11 gives "my_schedule"; any
     * value outside 9 to 12 gives an empty string.
     */
    public static String getSessionCardType(int sessionCardType) {
        switch (sessionCardType) {
            case 9: {
                return "upcoming_session";
            }
            case 10: {
                return "most_popular_session";
            }
            case 11: {
                return "my_schedule";
            }
            case 12: {
                return "limited_space_session";
            }
        }
        return "";
    }

    /**
     * Reads the current guide's stored options; when the persistence store or the guide's entry is
     * absent, posting counts as enabled.
     */
    public static boolean isUserPostingDisabled() {
        GuideOptionPersistence guideOptionPersistence = Persistence.GUIDE_OPTION_PERSISTENCE != null ? Persistence.GUIDE_OPTION_PERSISTENCE.get(GlobalsUtil.GUIDE_ID) : null;
        return guideOptionPersistence != null && guideOptionPersistence.feedPostingDisabled();
    }

    /**
     * Shows a one-button alert that inserts the current guide's name into the blocked-user
     * message; GlobalsUtil.GUIDE must be set.
     */
    public static void displayBlockedUserMessage(final Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(String.format(context.getString(R.string.BLOCKING_USER_MESSAGE), GlobalsUtil.GUIDE.getName()))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * Accepts text that is non-empty, not only whitespace and at most FEED_POSTING_MAX_CHARS long;
     * e.g. "   " fails the trim check, and 256 characters fails the limit even if some are spaces.
     */
    public static boolean isValidInputText(Editable editable) {
        return editable != null && editable.length() > 0 && !editable.toString().trim().isEmpty() && editable.length() <= FEED_POSTING_MAX_CHARS;
    }

    /**
     * Appends to the shared list without clearing it; a null or empty list changes nothing.
     */
    public static void setMyScheduleSessionIds(List<Integer> sessionIds) {
        if (sessionIds != null && !sessionIds.isEmpty()) {
            mMyScheduleSessionIds.addAll(sessionIds);
        }
    }

    public static void removeMyScheduleSessionId(Integer sessionId) {
        // The Integer argument selects remove(Object), so the first entry equal to this id is
        // removed rather than the entry at that index.
        if (mMyScheduleSessionIds != null && !mMyScheduleSessionIds.isEmpty() && mMyScheduleSessionIds.contains(sessionId)) {
            mMyScheduleSessionIds.remove(sessionId);
        }
    }
    public static void removeAllMyScheduleSessionIds() {
        // Empties the shared list; the guards only skip the call when it is already empty.
        if (mMyScheduleSessionIds != null && !mMyScheduleSessionIds.isEmpty()) {
            mMyScheduleSessionIds.clear();
        }
    }

    /**
     * Adds the session only when it is not already listed, exists in the guide's local database
     * and starts within the next hour; otherwise, or when the database is unavailable, the list is
     * unchanged.
     */
    public static void addMyScheduleSessionId(Context context, Integer sessionId) {
        if (mMyScheduleSessionIds != null && (mMyScheduleSessionIds.isEmpty() || !mMyScheduleSessionIds.contains(sessionId))) {

            // Each link in the guide, database and session chain is null-checked so a missing
            // database simply skips the add.
            final DaoSession daoSession = GlobalsUtil.GUIDE != null && GlobalsUtil.GUIDE.getDatabase(context) != null ? GlobalsUtil.GUIDE.getDatabase(context).getSession() : null;
            final GuideEventDao guideEventDao = daoSession != null ? daoSession.getGuideEventDao() : null;

            if (guideEventDao != null
                    && guideEventDao.queryBuilder() != null) {

                // unique() gives the single event with this id, or null when none exists.
                GuideEvent guideEvent = guideEventDao.queryBuilder().where(GuideEventDao.Properties.Id.eq(sessionId)).unique();
                // The stored local start time string is converted to a date for the current
                // context before the one-hour window check.
                if (guideEvent != null  && DateUtil.isInNextHour(DateUtil.getLocalizedDate(context, guideEvent.getLocalStartTimeString()))) {
                    mMyScheduleSessionIds.add(sessionId);
                }
            }
        }
    }

    /**
     * Returns the live shared list, not a copy.
     */
    public static List<Integer> getMyScheduleSessionIds() {
        return mMyScheduleSessionIds;
    }

    public static void setIsLimitedSessionUpdated(boolean isLimitedSessionUpdated) {
        misLimitedSessionUpdated = isLimitedSessionUpdated;
    }
    public static boolean getIsLimitedSessionUpdated() {
        return misLimitedSessionUpdated;
    }

    /**
     * Writes the object to the current guide's feed cache only when it is a FeedCard, then closes
     * the cache; feedCard must not be null because its class is read.
     */
    public static void updateFeedCache(Context context, Object feedCard) {
        FeedCache feedCache = new FeedCache(context, GlobalsUtil.GUIDE.getProductIdentifier());

        if (feedCache != null && FeedCard.class.isAssignableFrom(feedCard.getClass())) {
            feedCache.write(feedCard);
            feedCache.close();
        }
    }

    /**
     * Turns tag markup into readable titles by mapping each tag's markup to its backup title and
     * replacing every matching markup in the text.
     */
    public static CharSequence replaceTagsWithText(CharSequence text, List<Tag> tags) {
        Map<String, String> tagMap = new HashMap<>();
        if (tags != null && !tags.isEmpty()) {
            for (Tag tag : tags) {
                tagMap.put(tag.getTagRepresentation(), tag.getBackupTitle());
            }
        }

        // Empty text or no tags returns the input unchanged.
        if (!TextUtils.isEmpty(text) && tagMap != null && !tagMap.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            Matcher matcher = getTagMatcher(text);
            while (matcher.find()) {
                // Markup with no matching tag is not replaced here; the next appendReplacement or
                // appendTail copies it through verbatim with the surrounding text.
                if (!TextUtils.isEmpty(matcher.group()) && tagMap.containsKey(matcher.group())) {
                    // quoteReplacement keeps "$" and "\" in titles literal instead of treating
                    // them as group references.
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(tagMap.get(matcher.group())));
                }
            }
            matcher.appendTail(sb);
            // The result is a plain String, so any styling spans on the incoming CharSequence are
            // dropped.
            text = sb.toString();
        }

        return text;
    }

    public static Matcher getTagMatcher(CharSequence text) {
        Pattern pattern = Pattern.compile("<@[^:]*:[^>]*>");
        return pattern.matcher(text);
    }

    /**
     * Reverse of replaceTagsWithText: each occurrence of a tag's backup title is replaced with its
     * markup, tag by tag in list order, so a later tag sees the text already changed by earlier
     * ones.
     */
    public static String replaceTextWithTags(String text, List<Tag> tags) {
        if (!TextUtils.isEmpty(text) && tags != null && !tags.isEmpty()) {
            for (Tag tag : tags) {
                if (text.contains(tag.getBackupTitle())) {
                    text = text.replace(tag.getBackupTitle(), tag.getTagRepresentation());
                }
            }
        }

        return text;
    }

    /**
     * The feed counts as enabled when the guide has at least one menu item whose purpose is "Guide
     * feed"; a null context gives false.
     */
    public static boolean isFeedEnabled(Context context) {
        List<GuideMenuItem> guideMenuItemList = context != null ? GuideUtil.getMenuItemsWithPurpose(context, "Guide feed") : null;
        return guideMenuItemList != null && !guideMenuItemList.isEmpty();
    }

    /**
     * Opens PostDetailActivity for a feed card or an album photo; other objects open it with
     * neither key set.
     */
    public static void openPostDetail(Object cardObject, Context context, boolean isPostingComment) {
        Intent postDetailIntent = new Intent(context, PostDetailActivity.class);

        Bundle bundle = new Bundle();
        if (cardObject instanceof FeedCard) {
            bundle.putParcelable("feedCard", (FeedCard) cardObject);
        } else if (cardObject instanceof AlbumPhoto) {
            bundle.putParcelable("albumPhoto", (AlbumPhoto) cardObject);
        }
        // The comment flag and the current session id from GlobalsUtil are passed whatever the
        // object type.
        bundle.putBoolean("isPostingComment", isPostingComment);
        bundle.putLong("sessionId", GlobalsUtil.CURRENT_SESSION_ID);
        postDetailIntent.putExtras(bundle);

        context.startActivity(postDetailIntent);
    }

    /**
     * True only for a Post whose photo has a non-empty URL; a photo object without a URL does not
     * count.
     */
    public static boolean isPhotoPost(Object postObject) {
        return postObject != null && postObject instanceof Post && ((Post) postObject).getPhoto() != null && !TextUtils.isEmpty(((Post) postObject).getPhoto().getUrl());
    }

    /**
     * Returns the photo only for objects that pass isPhotoPost, otherwise null.
     */
    public static Photo getPhotoFromPhotoPost(Object postObject) {
        if (isPhotoPost(postObject)) {
            return ((Post) postObject).getPhoto();
        }
        return null;
    }

    /**
     * Returns the likers ordered current user first, then the current user's connections, then
     * others; it returns null, not an empty list, when there are no likers.
     */
    public static List<User> getSortedWhoLikedList(Context context, WhoLiked whoLiked) {
        List<User> sortedUserList = null;

        if (whoLiked != null && whoLiked.getUserList() != null && !whoLiked.getUserList().isEmpty()) {
            ConnectionCache connectionCache;
            List<User> connections = new ArrayList<>();
            // Connections come from the cache for the current user; with no user or context the
            // list stays empty and only the current-user and null rules order the result.
            if (GlobalsUtil.CURRENT_USER != null && context != null) {
                connectionCache = new ConnectionCache(context, GlobalsUtil.CURRENT_USER.getIdLegacy());
                if (connectionCache != null) {
                    connections = connectionCache.getConnectionUsers();
                }
            }
            // The likers are copied into a new list so sorting does not reorder the list held by
            // whoLiked.
            sortedUserList = new ArrayList<>();
            for (AttendeeConnection attendeeConnection : whoLiked.getUserList()) {
                sortedUserList.add(attendeeConnection);
            }
            sortUserLikesList(sortedUserList, connections);
        }
        return sortedUserList;
    }

    /**
     * Sorts in place by a three-tier rule; Collections.sort is stable, so users in the same tier
     * keep their incoming order, e.g. [A, Me, C] with C a connection becomes [Me, C, A].
     */
    public static void sortUserLikesList(List<? extends User> userList, final List<? extends User> connectionList) {
        // Current user first, then connections, then everyone else
        Collections.sort(userList, new Comparator<User>() {

            @Override
            public int compare(User lhs, User rhs) {
                // Null entries sort to the end.
                if (lhs == null) {
                    return rhs == null ? 0 : 1;
                }

                if (rhs == null) {
                    return -1;
                }

                // Identity uses User.equals, and the contains checks below rely on the same
                // equality.
                if (GlobalsUtil.CURRENT_USER != null) {
                    if (GlobalsUtil.CURRENT_USER.equals(lhs)) {
                        return -1;
                    }
                    if (GlobalsUtil.CURRENT_USER.equals(rhs)) {
                        return 1;
                    }
                }

                // Without connections this tier is skipped and any two other users compare equal.
                if (connectionList != null && !connectionList.isEmpty()) {
                    boolean lhsConnection = connectionList.contains(lhs);
                    boolean rhsConnection = connectionList.contains(rhs);
                    if (lhsConnection != rhsConnection) {
                        return lhsConnection ? -1 : 1;
                    }
                }
                return 0;
            }
        });
    }

    /**
     * Handles a notification tap on feed content: if the target guide is not on the device it
     * offers to download it, otherwise it loads the card with its comments and opens the detail
     * screen.
     */
    public static void openNotificationCenterAlert(Context context, int productId, String contentType, int contentId) {
        // Parameters are copied to final locals so the anonymous listener and task classes can
        // capture them.
        final int guideId = productId;
        final Context currentContext = context;
        final String feedCardType = contentType;
        final int feedCardId = contentId;

        final Guide guide = GuideUtil.getGuideById(guideId);
        // A null lookup means the guide is not available locally, so the download screen is
        // offered instead of the post.
        if (guide == null) {
            new android.support.v7.app.AlertDialog.Builder(currentContext)
                    .setTitle(R.string.OPEN_GUIDE_MESSAGE)
                    .setMessage(R.string.ALERT_DIFFERENT_GUIDE_MESSAGE)
                    .setPositiveButton(R.string.DOWNLOAD, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DownloadDetailsActivity.start(currentContext, guideId, true, false);
                        }
                    })
                    .setNegativeButton(R.string.CANCEL, null)
                    .show();
        } else {
            // Signals the start of loading; the server callbacks below post LoadingFinished on
            // success and on failure.
            EventBus.getDefault().post(new LoadingStarted(FeedUtil.LOADING_EVENT_POST_DETAILS));

            // The task's result decides the path in onPostExecute, which runs on the main thread:
            // a non-null result opens directly, otherwise the card is fetched from the server.
            AsyncTask<Void, Void, Object> getCommentTask = new AsyncTask<Void, Void, Object>() {

                @Override
                protected Object doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    if (result != null) {
                        // The notification's guide becomes the current guide before the detail
                        // screen opens.
                        GlobalsUtil.setGuide(guide);
                        FeedUtil.openPostDetail(result, currentContext, false);
                    } else {
                        // Get comment from server
                        final RestClient getCommentClient = new RestClient(FeedCard.class);
                        // Loading is marked finished in success and failure alike, so the
                        // indicator does not stay on.
                        getCommentClient.setCallback(new RestClient.RestCallback() {
                            @Override
                            public void onSuccess(Response<Object> response) {
                                // Only a GetCommentsResponse carrying a card opens the detail
                                // screen; other bodies just end loading.
                                if (response.body() != null && (response.body() instanceof GetCommentsResponse)) {

                                    GetCommentsResponse getCommentsResponse = (GetCommentsResponse) response.body();
                                    FeedCard feedCard = getCommentsResponse.getFeedCard();

                                    if (feedCard != null) {
                                        // Add comments to card posting
                                        if (feedCard instanceof Posting && getCommentsResponse.getComments() != null) {
                                            ((Posting) feedCard).setComments(getCommentsResponse.getComments());
                                        }

                                        // Store the card in the feed cache
                                        FeedCache feedCache = new FeedCache(currentContext, guide.getProductIdentifier());
                                        // The card is cached under the notification's guide, not
                                        // necessarily the current one, and the comment refresh
                                        // time is recorded by the card's id before closing.
                                        if (feedCache != null) {
                                            feedCache.write(feedCard);

                                            // Record when this card's comments were last fetched
                                            feedCache.updateLastTimeCommentsUpdated(ModelUtil.getIdForObject(feedCard));

                                            feedCache.close();
                                        }

                                        // Set just before opening so the detail screen runs
                                        // against the notification's guide.
                                        GlobalsUtil.setGuide(guide);
                                        FeedUtil.openPostDetail(feedCard, currentContext, false);
                                    }
                                }

                                // Finish loading event
                                EventBus.getDefault().post(new LoadingFinished(LOADING_EVENT_POST_DETAILS));
                            }

                            @Override
                            public void onFailure(Response<Object> response) {
                                EventBus.getDefault().post(new LoadingFinished(LOADING_EVENT_POST_DETAILS));
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                EventBus.getDefault().post(new LoadingFinished());
                            }
                        });

                        // The card is requested by the notification's guide product id, content
                        // type and content id.
                        getCommentClient.requestAsync(FeedApi.class,
                                "getComments",
                                guide.getProductIdentifier(),
                                feedCardType,
                                feedCardId);
                    }
                }
            };
            // Starts the task; its onPostExecute continues on the main thread.
            getCommentTask.execute();

        }
    }
}
