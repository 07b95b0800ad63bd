/*
 * Binds feed card data to recycled views: the card image and text with clickable tags, an optional
 * web link box, the footer with like and comment counts, an author's position and company line,
 * and a post's photo or upload state. setFeedCardContent picks a link layout or a plain layout and
 * passes the text to setTextWithClickableTags. That method builds the spans on a pool thread
 * through getSpannableStringWithClickableSpans and applies them only if the TextView still carries
 * the same object under the R.id.feedCardTextTop tag. The footer and photo methods share one rule:
 * a Post with a local album id that is not in the upload progress set counts as pending, so it is
 * dimmed to 0.4 alpha and its listeners are cleared. Because holders are recycled, the branches
 * reset the visibility, margins, alpha and listeners that an earlier binding may have left.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.WebViewActivity;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.app.activity.photos.GalleryActivity;
import com.sydato.android.cache.AttendeeCache;
import com.sydato.android.feed.model.Photo;
import com.sydato.android.feed.model.Tag;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.feed.model.card.Sponsor;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.rest.model.AppProfile;
import com.sydato.android.rest.model.NaturalKey;
import com.sydato.android.rest.model.User;
import com.sydato.android.ui.view.ClickableMovementMethod;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.ClickableSpanUtil;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.GuideUtil;
import com.sydato.android.util.LikeUtil;
import com.sydato.android.util.PhotoUtil;
import com.sydato.android.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class FeedViewHelper {

    /**
     * Colour and alpha of the " — " separator put before a session tag. The plain card text uses
     * the 0.4 alpha, and gallery captions override both values with opaque white.
     */
    public static final int DEFAULT_SEPARATOR_LINK_COLOR = R.color.app_bgd_text_main;
    public static final float DEFAULT_SEPARATOR_LINK_ALPHA = 0.4f;

    /**
     * Fills in the image and text of a feed card.
     *
     * @param view A main parent view of the feed card.
     * @param obj  The {@link com.sydato.android.feed.model.card.FeedCard} object.
     */
    public static void setFeedCardContent(View view, final FeedCard obj) {
        // With no link, the full overload always takes its plain, no-link branch.
        setFeedCardContent(view, obj, null, null, null);
    }

    public static void setFeedCardContent(View view, final FeedCard obj, String webSiteContentDescription) {
        // Also takes the no-link branch; the description only goes to the image and decides
        // whether the link container keeps its top padding.
        setFeedCardContent(view, obj, webSiteContentDescription, null, null);
    }

    /**
     * Fills in the image, text and optional link of a card.
     *
     * @param view        A main parent view of the feed card.
     * @param obj         The content object shown by the card.
     * @param contentDesc Passed on with the card image.
     * @param objTitle    Title shown for the link.
     * @param link        The link shown on the card; opened in a web view when clicked.
     */
    public static void setFeedCardContent(View view, final Object obj, String contentDesc, final String objTitle, final String link) {

        // Nothing is bound without a view and context to resolve resources and child views.
        if (view == null || view.getContext() == null) {
            return;
        }

        Context context = view.getContext();

        // The image is bound before the branch, so both layouts show it.
        ViewUtils.setImage(obj, view, contentDesc, R.id.feedCardImage, true, null);

        View feedCardImageLinkContainer = view.findViewById(R.id.feedCardImageLinkContainer);

        // The link layout needs both a non-empty link and a FeedCard, so an AlbumPhoto given a
        // link still falls through to the plain layout.
        if (!TextUtils.isEmpty(link) && obj instanceof FeedCard) {
            TextView tv = (TextView) view.findViewById(R.id.feedCardTextTop);
            setTextWithClickableTags(context, tv, obj);

            // Hiding the bottom text and clearing its tag makes any text task still running from
            // an earlier binding of this view drop its result, because its onPostExecute finds the
            // tag no longer matches.
            view.findViewById(R.id.feedCardTextBottom).setVisibility(View.GONE);
            view.findViewById(R.id.feedCardTextBottom).setTag(R.id.feedCardTextTop, null);

            ViewUtils.setText(view, objTitle, R.id.feedCardWebsiteTitle, true);
            ViewUtils.setText(view, link, R.id.feedCardLink, true);

            // Link cards get a rounded box inset from the card edges. For example, a
            // feed_item_margin of 16px gives 16 on the left and right and 8 at the bottom.
            feedCardImageLinkContainer.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.feed_rounded_corner_photo));

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) feedCardImageLinkContainer.getLayoutParams();
            int margin = (int) view.getResources().getDimension(R.dimen.feed_item_margin);
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.bottomMargin = margin / 2;
            feedCardImageLinkContainer.setPadding(feedCardImageLinkContainer.getPaddingLeft(), feedCardImageLinkContainer.getPaddingTop(), feedCardImageLinkContainer.getPaddingRight(), (int) view.getResources().getDimension(R.dimen.feed_item_padding_half));

            // Opens the link in WebViewActivity, passing the link and the title as the "url" and
            // "title" extras.
            feedCardImageLinkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), WebViewActivity.class);
                    i.putExtra("url", link);
                    i.putExtra("title", objTitle);
                    v.getContext().startActivity(i);
                }
            });
        } else {
            // Mirrors the link branch: the top text is hidden, and clearing its tag voids any
            // pending task that targets it.
            view.findViewById(R.id.feedCardTextTop).setVisibility(View.GONE);
            view.findViewById(R.id.feedCardTextTop).setTag(R.id.feedCardTextTop, null);
            view.findViewById(R.id.feedCardWebsiteTitle).setVisibility(View.GONE);
            view.findViewById(R.id.feedCardLink).setVisibility(View.GONE);
            // Removes the listener, clickability and background a link binding may have left on
            // this recycled container.
            feedCardImageLinkContainer.setOnClickListener(null);
            feedCardImageLinkContainer.setClickable(false);
            feedCardImageLinkContainer.setBackgroundDrawable(null);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) feedCardImageLinkContainer.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = 0;

            // Keeps the top padding only when there is an image description, and always drops the
            // bottom padding.
            feedCardImageLinkContainer.setPadding(feedCardImageLinkContainer.getPaddingLeft(), TextUtils.isEmpty(contentDesc) ? 0 : feedCardImageLinkContainer.getPaddingTop(), feedCardImageLinkContainer.getPaddingRight(), 0);

            // In the plain layout the text goes below the image instead of above it.
            TextView tv = (TextView) view.findViewById(R.id.feedCardTextBottom);
            setTextWithClickableTags(context, tv, obj);
        }
    }

    /**
     * Fills in the footer counts and icons and wires the like, comment, card click, long-click and
     * overflow actions. Returns early without a holder, item view or card.
     */
    public static void configureFeedCardFooter(final RecyclerView.ViewHolder holder, final FeedCard cardObject) {
        if (holder == null || holder.itemView == null || cardObject == null) {
            return;
        }

        boolean photoPostDisabled = false;
        // A Post is pending when it has a local album id other than -1 and a local bitmap, and its
        // id is not in the upload progress set. Such a post is shown dimmed and without actions.
        if (cardObject instanceof Post && ((Post) cardObject).getLocalAlbumId() != -1
                && ((Post) cardObject).getLocalBitmap() != null
                && PhotoUtil.isIdInPhotoPostUploadProgressSet(((Post) cardObject).getId()) == false) {
            photoPostDisabled = true;
        }

        int likeCount = 0;
        int commentCount = 0;

        // Starts with the unliked tint; the same icon is tinted again further down once the liked
        // state is known.
        ImageView ivLike = (ImageView) holder.itemView.findViewById(R.id.feedCardHeartIcon);
        ivLike.setImageDrawable(DrawableUtil.tint(
                holder.itemView.getContext(),
                R.drawable.ic_feed_heart,
                R.color.card_icon_secondary
        ));

        // Cards that are not a Posting keep zero counts and the unliked state.
        final Posting posting = cardObject != null && cardObject instanceof Posting ? (Posting) cardObject : null;
        if (posting != null) {
            commentCount = posting.getCommentCount();
        }
        boolean isLiked = false;
        // Only a Post has an avatar row; it opens the author's public profile unless the post is
        // pending.
        if (posting instanceof Post) {
            final Post post = (Post) posting;
            View avatarRow = holder.itemView.findViewById(R.id.postAvatarRow);
            if (photoPostDisabled) {
                avatarRow.setAlpha(0.4f);
                avatarRow.setOnClickListener(null);
            } else {
                avatarRow.setAlpha(1f);
                avatarRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicProfileActivity.start(v.getContext(), post.getAuthor());
                    }
                });
            }
            // A post with a photo shows the photo's likes. For example, a photo with 5 likes on a
            // post with 2 shows 5.
            likeCount = post.getPhoto() != null ? post.getPhoto().getLikeCount() : post.getLikeCount();
            isLiked = post.isLiked();
        } else if (posting != null) {
            likeCount = posting.getLikeCount();
            isLiked = posting.isLiked();
        }
        View footer = holder.itemView.findViewById(R.id.feedCardFooter);

        ivLike.setImageDrawable(DrawableUtil.tint(
                holder.itemView.getContext(),
                R.drawable.ic_feed_heart,
                isLiked ? R.color.card_icon_primary : R.color.card_icon_secondary
        ));

        TextView likeTextView = (TextView) holder.itemView.findViewById(R.id.feedCardHeartText);
        Resources resources = ivLike.getResources();
        LikeUtil.setLikeCount(likeTextView, likeCount);

        ImageView commentIcon = (ImageView) holder.itemView.findViewById(R.id.feedCardCommentIcon);
        // When user posting is disabled, both the comment icon and the comment label are hidden.
        if (FeedUtil.isUserPostingDisabled()) {
            commentIcon.setVisibility(View.GONE);
        } else {
            commentIcon.setVisibility(View.VISIBLE);
        }

        TextView commentTextView = (TextView) holder.itemView.findViewById(R.id.feedCardCommentText);
        // Uses the plural string with the count as its argument; zero comments shows the plain
        // COMMENT label instead of "0".
        if (commentCount > 0) {
            commentTextView.setText(resources.getQuantityString(R.plurals.COMMENTS, commentCount, commentCount));
        } else {
            commentTextView.setText(resources.getString(R.string.COMMENT));
        }

        commentTextView.setVisibility(FeedUtil.isUserPostingDisabled()? View.GONE : View.VISIBLE);

        View commentContainer = holder.itemView.findViewById(R.id.feedCardCommentContainer);
        View likeContainer = holder.itemView.findViewById(R.id.feedCardLikeContainer);

        // When disabled, the footer is dimmed and listeners set when this holder was bound
        // before are cleared.
        if (photoPostDisabled) {
            footer.setAlpha(0.4f);
            likeContainer.setOnClickListener(null);
            commentContainer.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            holder.itemView.setOnClickListener(null);
        } else {
            footer.setAlpha(1f);
            // The heart icon and text are looked up inside the clicked like container and passed
            // on to LikeUtil.like.
            likeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView ivLike = (ImageView) v.findViewById(R.id.feedCardHeartIcon);
                    TextView tvLike = (TextView) v.findViewById(R.id.feedCardHeartText);
                    LikeUtil.like(v, cardObject, ivLike, tvLike, false);
                }
            });

            // The comment area and the whole card both open the post detail; only the boolean
            // passed to openPostDetail differs, true here and false for the card click.
            commentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedUtil.trackCardInteraction(cardObject.getCardType(), AnalyticsTrackerUtil.FEED_INTERACTION_TYPE.VIEW_POST_DETAIL, -1);
                    FeedUtil.openPostDetail(cardObject, v.getContext(), true);
                }
            });

            // A long press posts a COPY FeedEvent on the default EventBus. Returning true consumes
            // the press, so no click follows.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    FeedEvent event = new FeedEvent(cardObject, FeedEvent.EventType.COPY);
                    EventBus.getDefault().post(event);
                    return true;
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedUtil.trackCardInteraction(cardObject.getCardType(), AnalyticsTrackerUtil.FEED_INTERACTION_TYPE.VIEW_POST_DETAIL, -1);
                    FeedUtil.openPostDetail(cardObject, v.getContext(), false);
                }
            });
        }

        // Only Posting cards set the overflow listener, so for other cards this method leaves any
        // existing listener as it is.
        if (cardObject instanceof Posting) {
            ImageView ivOverflow = (ImageView) holder.itemView.findViewById(R.id.feedCardOverflowIcon);
            // The menu is shifted by the icon's width plus its left padding. For example, a 24px
            // drawable with 8px padding gives an offset of 32.
            final int horizontalOffset = ivOverflow.getDrawable().getIntrinsicWidth() + ivOverflow.getPaddingLeft();

            if (photoPostDisabled == false) {
                ivOverflow.setOnClickListener(new OnPostOverFlowSelectedListener(ivOverflow.getContext(),
                        (Posting) cardObject,
                        horizontalOffset,
                        (int) (ivOverflow.getContext().getResources().getDimension(R.dimen.feed_post_overflow_menu_offset_y)),
                        true));
            } else {
                ivOverflow.setOnClickListener(null);
            }
        }
    }

    /**
     * Shows "position, company", or whichever part is present; the comma is added only when both
     * exist. For example, "Designer" and an empty company gives "Designer".
     */
    public static void setAppProfileText(AppProfile appProfile, TextView tv) {

        if (tv == null) {
            return;
        }

        // Hiding the view first means a null profile, or one with both parts empty, leaves it
        // hidden.
        tv.setVisibility(View.GONE);

        if (appProfile != null) {
            StringBuilder sb = new StringBuilder();

            if (!TextUtils.isEmpty(appProfile.getPosition())) {
                sb.append(appProfile.getPosition());
            }

            if (!TextUtils.isEmpty(appProfile.getCompany())) {
                if (!TextUtils.isEmpty(appProfile.getPosition())) {
                    sb.append(", ");
                }

                sb.append(appProfile.getCompany());
            }

            if (!TextUtils.isEmpty(sb.toString())) {
                tv.setText(sb.toString());
                tv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The spans are built on a pool thread, and the TextView is set in onPostExecute on the UI
     * thread. If the view is recycled in between, the late result is dropped.
     */
    public static void setTextWithClickableTags(final Context context, final TextView textView, final Object contentObject) {

        android.os.AsyncTask<Void, Void, Void> asyncTask = new android.os.AsyncTask<Void, Void, Void>() {

            // These fields are written in doInBackground and read in onPostExecute. If context,
            // textView or contentObject is null, the builder stays null and the view is hidden.
            String text;
            SpannableStringBuilder spannableStringBuilder;
            int linkColorResId;
            float linkAlpha;
            int separatorColorResId;
            float separatorAlpha;
            Map<String, Tag> tagMap;

            @Override
            protected Void doInBackground(Void... voids) {
                if (context != null && textView != null && contentObject != null) {
                    spannableStringBuilder = new SpannableStringBuilder();
                    linkColorResId = R.color.card_icon_primary;
                    linkAlpha = 0.8f;
                    separatorColorResId = DEFAULT_SEPARATOR_LINK_COLOR;
                    separatorAlpha = DEFAULT_SEPARATOR_LINK_ALPHA;
                    tagMap = new HashMap<>();

                    // Text comes from a Post's text, an AdminPost's message or a Sponsor's text;
                    // any other Posting leaves the text null, so only its tags are kept.
                    if (contentObject instanceof FeedCard && contentObject instanceof Posting) {
                        final Posting obj = (Posting) contentObject;

                        if (obj instanceof Post) {
                            text = ((Post)obj).getText();
                        } else if (obj instanceof AdminPost) {
                            text = ((AdminPost) obj).getMessage();
                        } else if (contentObject instanceof Sponsor) {
                            text = ((Sponsor) contentObject).getText();
                        }

                        tagMap = obj.getTags();
                    } else if (contentObject instanceof AlbumPhoto) {
                        final AlbumPhoto obj = (AlbumPhoto) contentObject;
                        text = obj.getCaption();

                        // Compares the context's simple class name, so captions shown in
                        // GalleryActivity get opaque white links and separators.
                        if (context.getClass().getSimpleName().equals("GalleryActivity")) {
                            separatorColorResId = R.color.white;
                            linkColorResId = R.color.white;
                            separatorAlpha = 1f;
                            linkAlpha = 1f;
                        }

                        tagMap = obj.getTags();
                    }

                    // Empty text skips span building, so the builder stays empty and onPostExecute
                    // hides the view, even if tags are present.
                    if (!TextUtils.isEmpty(text)) {
                        spannableStringBuilder.append(getSpannableStringWithClickableSpans(context, text, (tagMap != null) ? new ArrayList<Tag>(tagMap.values()) : null, linkColorResId, linkAlpha, separatorColorResId, separatorAlpha));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Drops the result if the view was rebound to another object while this task ran;
                // the tag is set just before the task starts.
                if (textView.getTag(R.id.feedCardTextTop) != contentObject) {
                    return;
                }

                if (!TextUtils.isEmpty(spannableStringBuilder)) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(spannableStringBuilder);
                    // Linkify runs after setText and adds web URL links next to the tag spans; the
                    // movement method then makes all of them respond to taps.
                    Linkify.addLinks(textView, Linkify.WEB_URLS);
                    ClickableMovementMethod.setTextViewLinkClickable(textView);
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        };
        // Tagging the view before execution lets a later binding overwrite the tag and void this
        // task's result.
        if (textView != null) {
            textView.setTag(R.id.feedCardTextTop, contentObject);
        }
        // Runs on the thread pool, so the text tasks of different cards can run in parallel.
        asyncTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Same as the full version, but uses the default separator colour and alpha.
     */
    private static SpannableStringBuilder getSpannableStringWithClickableSpans(final Context context, final String contentString, final List<Tag> tagList, final int linkColorResId, final float linkAlpha) {
        return getSpannableStringWithClickableSpans(context, contentString, tagList, linkColorResId, linkAlpha, DEFAULT_SEPARATOR_LINK_COLOR, DEFAULT_SEPARATOR_LINK_ALPHA);
    }

    /**
     * Copies the content text, then handles each tag in order. Session tags are appended after the
     * text, while user tags replace their raw form inside the text.
     */
    private static SpannableStringBuilder getSpannableStringWithClickableSpans(final Context context, final String contentString, final List<Tag> tagList, final int linkColorResId, final float linkAlpha, final int separatorColorResId, final float separatorAlpha) {

        final SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(contentString);

        if (tagList != null && !tagList.isEmpty()) {
            for (final Tag tag : tagList) {
                // && binds tighter than ||, so session tags count only while CURRENT_SESSION_ID is
                // -1L, and user tags always count. Other tags are skipped and get no trailing
                // space.
                if (tag != null && (tag.getContentType() == NaturalKey.ContentType.SESSION && GlobalsUtil.CURRENT_SESSION_ID == -1L || tag.getContentType() == NaturalKey.ContentType.USER)) {
                    // The separator span starts at the old end, so it covers only the text
                    // appended next.
                    int start = ssb.length();

                    switch (tag.getContentType()) {
                        case SESSION:
                            // For example, "Great talk" becomes "Great talk — <label> Keynote ",
                            // with the separator in the separator colour and the session name
                            // clickable. The backup title is used when the guide has no session or
                            // no name.
                            String extensionString = " — " + context.getString(R.string.SESSION_TAG_EXTENSION) + " ";
                            ssb.append(extensionString);
                            ssb.setSpan(new ForegroundColorSpan(ColorUtil.adjustAlpha(context.getResources().getColor(separatorColorResId), separatorAlpha)), start, start + extensionString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            GuideEvent guideEvent = GuideUtil.getSession(context, tag.getObjectId());
                            String textString = guideEvent != null && !TextUtils.isEmpty(guideEvent.getName()) ? guideEvent.getName() : tag.getBackupTitle();
                            ClickableSpanUtil.appendClickableSpan(ssb, textString, ClickableSpanUtil.getClickableSpanSession(context, guideEvent, linkColorResId, linkAlpha));
                            break;
                        case USER:
                            User user = null;

                            // The user comes from an attendee cache opened for the guide's product
                            // identifier, and the cache is closed again after this one lookup. The
                            // tag's object id is narrowed to int.
                            if (GlobalsUtil.GUIDE != null && !TextUtils.isEmpty(GlobalsUtil.GUIDE.getProductIdentifier())) {
                                AttendeeCache attendeeCache = new AttendeeCache(context, GlobalsUtil.GUIDE.getProductIdentifier());

                                if (attendeeCache != null) {
                                    user = attendeeCache.getAttendee(Long.valueOf(tag.getObjectId()).intValue());
                                }

                                attendeeCache.close();
                            }

                            // Falls back to the tag's backup title when no cached user with a name
                            // is found.
                            String tagTitle = tag.getBackupTitle();

                            if (user != null && !TextUtils.isEmpty(user.getName(context))) {
                                tagTitle = user.getName(context);
                            }

                            Matcher matcher = FeedUtil.getTagMatcher(ssb);

                            while (matcher.find()) {
                                // Replace the raw tag text with a clickable user name, then rescan the changed text.
                                if (!TextUtils.isEmpty(matcher.group()) && matcher.group().equals(tag.getTagRepresentation())) {
                                    SpannableStringBuilder innerSsb = new SpannableStringBuilder();
                                    ClickableSpanUtil.appendClickableSpan(innerSsb, tagTitle, ClickableSpanUtil.getClickableSpanUser(context, user, linkColorResId, linkAlpha));
                                    ssb.replace(matcher.start(), matcher.end(), innerSsb);
                                    // Spans the inserted title from the start of the replaced
                                    // match; the matcher still holds that offset until it is
                                    // rebuilt on the next line.
                                    ClickableSpanUtil.setClickableSpan(matcher.start(), ssb, tagTitle, ClickableSpanUtil.getClickableSpanUser(context, user, linkColorResId, linkAlpha));
                                    matcher = FeedUtil.getTagMatcher(ssb);
                                }
                            }
                            break;
                    }

                    // Every handled tag adds one trailing space, including user tags that were
                    // replaced inside the text.
                    ssb.append(" ");
                }
            }
        }

        return ssb;
    }

    /**
     * Shows the post's photo in one of three states: a downloaded photo that opens the gallery, a
     * local bitmap with a placeholder and progress bar, or no photo with the container hidden.
     */
    public static void setFeedCardPostPhotoAndUploadStatus(RecyclerView.ViewHolder holder, final Context context, final Post post, ProgressBar progressBar, ImageView ivImage, View container) {

        final Photo photo = post.getPhoto();

        // Checks the photo URL but loads the image's medium-size URL into the view, over a dark
        // background colour.
        if (photo != null && photo.getUrl() != null) {
            int backgroundColor = PhotoUtil.getDarkImageBackgroundColor(context);
            PhotoUtil.loadPhoto(context, photo.getImage().getMediumUrl(), backgroundColor, ivImage);

            container.setVisibility(View.VISIBLE);
            ivImage.setEnabled(true);

            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the tap with the photo id, then opens the gallery at this photo in
                    // its album.
                    FeedUtil.trackCardInteraction(post.getCardType(), AnalyticsTrackerUtil.FEED_INTERACTION_TYPE.VIEW_PHOTOS_DETAIL, photo.getId());
                    
                    GalleryActivity.start(photo.getId(), photo.getAlbumId(), (int) GlobalsUtil.GUIDE_ID, v.getContext());
                }
            });
            // Restores full alpha and hides progress, since a recycled holder may still be dimmed
            // from a pending post.
            progressBar.setVisibility(View.GONE);
            ivImage.setAlpha(1f);
            holder.itemView.setAlpha(1f);

        } else if (post.getLocalBitmap() != null && !post.getLocalBitmap().isRecycled()) {
            // A loading placeholder, centred and not cropped, stands in while the local bitmap is
            // uploaded.
            ivImage.setImageDrawable(DrawableUtil.createVectorDrawable(context, R.drawable.ic_loading_image, R.color.app_bgd_icon_secondary));
            ivImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ivImage.setOnClickListener(null);

            container.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            // Same pending rule as the footer: the image is disabled and the whole card is dimmed
            // to 0.4.
            if (post.getLocalAlbumId() != -1 && PhotoUtil.isIdInPhotoPostUploadProgressSet(post.getId()) == false) {
                ivImage.setEnabled(false);
                ivImage.setAlpha(0.4f);
                holder.itemView.setAlpha(0.4f);
            }
        } else {
            container.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            // Without any image, a pending post only disables the image view; the card keeps full
            // alpha.
            if (post.getLocalAlbumId() != -1 && PhotoUtil.isIdInPhotoPostUploadProgressSet(post.getId()) == false) {
                ivImage.setEnabled(false);
            }

            holder.itemView.setAlpha(1f);
        }
    }
}
