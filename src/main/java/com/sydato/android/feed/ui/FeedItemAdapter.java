/*
 * Turns a list of feed cards into RecyclerView rows, each a FeedAdapterItem holding the card and
 * its view type. Rows hold at most one banner first and one empty row last, both without a card.
 * Every change method keeps that shape, dropping the empty row when a card arrives and adding it
 * back when the last card leaves. Creating and binding both switch on the view type, and binding
 * casts the card to the class that type stands for, so a row's view type must match its card's
 * class.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.component.ComponentButton;
import com.sydato.android.feed.FeedAdapterItem;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.feed.model.card.Attendance;
import com.sydato.android.feed.model.card.CheckIn;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.LatestCheckIn;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.feed.model.card.SessionCard;
import com.sydato.android.feed.model.card.Sponsor;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.rest.model.User;
import com.sydato.android.rest.util.ModelUtil;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.CircleTransformation;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.PhotoUtil;
import com.sydato.android.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a feed: an optional banner with the guide, then one row per card in the view type of
 * its card (1 post, 2 admin post, 3 sponsor, 4 check-in, 5 latest check-ins, 9 to 12 session
 * cards), or the empty view when there is no card.
 */
public class FeedItemAdapter<T extends FeedCard> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept above the card view types 1 to 12 from FeedCard's table, so banner and empty rows are
     * never taken for cards.
     */
    private static final int VIEW_TYPE_BANNER = 13;
    private static final int VIEW_TYPE_EMPTY = 14;

    /**
     * setAllItems replaces this with a new list, so a list got earlier from getAllItems stops
     * following the adapter.
     */
    protected List<FeedAdapterItem<T>> mItemList = new ArrayList<>();

    private final boolean mShowBanner;

    public FeedItemAdapter(Context context) {
        this(context, true);
    }

    /**
     * Without the banner (as in a session's discussion) the cards start at the top.
     */
    public FeedItemAdapter(Context context, boolean showBanner) {
        mShowBanner = showBanner;
    }

    protected int getEmptyViewLayoutResource() {
        return R.layout.view_empty_feed;
    }

    public boolean isEmptyViewShown() {
        // The empty row is always last when present, so only the last row is checked.
        return !mItemList.isEmpty() && getItemViewType(mItemList.size() - 1) == VIEW_TYPE_EMPTY;
    }

    /**
     * Cards of a type the app does not know are left out. A null or empty list shows the empty
     * view.
     */
    public void setAllItems(List<?> items) {
        // A new list, so the whole set is swapped at once and the single notifyDataSetChanged
        // below covers every change.
        mItemList = new ArrayList<>();
        if (mShowBanner) {
            mItemList.add(new FeedAdapterItem<T>(null, VIEW_TYPE_BANNER));
        }
        if (items != null) {
            for (Object item : items) {
                // The cast to T is unchecked, so any card of a known type is accepted whatever T
                // is.
                if (item instanceof FeedCard && ((FeedCard) item).getCardViewType() != -1) {
                    mItemList.add(new FeedAdapterItem<>((T) item, ((FeedCard) item).getCardViewType()));
                }
            }
        }
        // Example: with the banner on and a list holding only an unknown card type, the rows
        // become banner (13) and empty (14).
        if (!hasCards()) {
            mItemList.add(new FeedAdapterItem<T>(null, VIEW_TYPE_EMPTY));
        }
        notifyDataSetChanged();
    }

    /**
     * An index past the end adds the card last; the empty view gives way to it.
     */
    public void addItem(FeedCard card, int viewType, int index) {
        if (isEmptyViewShown()) {
            mItemList.remove(mItemList.size() - 1);
            // After the removal the size equals the removed row's old index; [banner, empty]
            // shrinks to size 1 and row 1 is reported removed.
            notifyItemRemoved(mItemList.size());
        }
        // The index is only clamped at the end, so a negative index throws. The view type is the
        // caller's and is not read from the card.
        index = Math.min(index, mItemList.size());
        mItemList.add(index, new FeedAdapterItem<>((T) card, viewType));
        notifyItemInserted(index);
    }

    /**
     * The card is found by its type and id, as it may be a copy of the one shown; removing the last
     * card shows the empty view.
     */
    public void removeItem(FeedCard card) {
        int index = findItemIndex(card);
        // An unknown card changes nothing and sends no notification.
        if (index == -1) {
            return;
        }
        mItemList.remove(index);
        notifyItemRemoved(index);

        // The new empty row goes last, after the banner if there is one.
        if (!hasCards()) {
            mItemList.add(new FeedAdapterItem<T>(null, VIEW_TYPE_EMPTY));
            notifyItemInserted(mItemList.size() - 1);
        }
    }

    public void changeItem(FeedCard card, int viewType, int index) {
        changeItem(new FeedAdapterItem<>((T) card, viewType), index);
    }

    public void changeItem(FeedAdapterItem<T> item, int index) {
        // The index must be an existing row; the empty row is neither removed nor added here.
        mItemList.set(index, item);
        notifyItemChanged(index);
    }

    public void changeItem(LatestCheckIn latestCheckIn) {
        // Looks up the first row of the card's own view type, 5, so only that row is replaced;
        // when none is shown the card is not added.
        int index = findSessionCardIndex(latestCheckIn.getCardViewType());
        if (index != -1) {
            changeItem(latestCheckIn, latestCheckIn.getCardViewType(), index);
        }
    }

    /**
     * -1 when no posting has the id.
     */
    public int findPostItemIndex(int id) {
        // Rows without a card and cards that are not Postings are skipped; with duplicate ids the
        // first row wins.
        for (int i = 0; i < mItemList.size(); i++) {
            Object object = mItemList.get(i).getObject();
            if (object instanceof Posting && ((Posting) object).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first row of the view type; -1 when there is none.
     */
    public int findSessionCardIndex(int cardViewType) {
        for (int i = 0; i < mItemList.size(); i++) {
            // Matches any row, banner and empty rows included; 13, for example, finds the banner
            // at 0.
            if (mItemList.get(i).getViewType() == cardViewType) {
                return i;
            }
        }
        return -1;
    }

    public List<FeedAdapterItem<T>> getAllItems() {
        // The live list: changes made through it send no notification.
        return mItemList;
    }

    /**
     * The cards shown, without the banner and the empty view.
     */
    public List<T> getAllObjects() {
        // A new list on each call, in row order.
        List<T> objects = new ArrayList<>();
        for (FeedAdapterItem<T> item : mItemList) {
            if (item.getObject() != null) {
                objects.add(item.getObject());
            }
        }
        return objects;
    }

    public List<FeedCard> getAllSessionCards() {
        List<FeedCard> sessionCards = new ArrayList<>();
        for (FeedAdapterItem<T> item : mItemList) {
            // Covers all four session card types; rows without a card fail instanceof and are
            // skipped.
            if (item.getObject() instanceof SessionCard) {
                sessionCards.add(item.getObject());
            }
        }
        return sessionCards;
    }

    /**
     * Removes the My Schedule session card (view type 11), if shown.
     */
    public void removeMyScheduleItem() {
        int index = findSessionCardIndex(11);
        if (index != -1) {
            // Goes through removeItem, so removing the last card brings the empty row back.
            removeItem(mItemList.get(index).getObject());
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItemList.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 and 3 share the post layout, 9, 11 and 12 share the session layout, and 10 has
        // its own holder. The empty row (14) and any unlisted type fall to the default and get the
        // empty layout.
        switch (viewType) {
            case 1:
            case 3:
                return new CardViewHolder(parent, R.layout.feed_card_post);
            case 2:
                return new ViewHolderAdminPost(parent);
            case 4:
                return new ViewHolderCheckIn(parent);
            case 5:
                return new CardViewHolder(parent, R.layout.feed_card_latest_check_in);
            case 10:
                return new ViewHolderPopularSession(parent);
            case 9:
            case 11:
            case 12:
                return new CardViewHolder(parent, R.layout.feed_card_session);
            case VIEW_TYPE_BANNER:
                return new ViewHolderFeedBanner(parent);
            default:
                return new CardViewHolder(parent, getEmptyViewLayoutResource());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object object = mItemList.get(position).getObject();
        int viewType = getItemViewType(position);

        // Each cast assumes the class FeedCard's table gives the view type, e.g. view type 2 must
        // hold an AdminPost; a row added or changed with a mismatched type fails with a
        // ClassCastException.
        switch (viewType) {
            case 1:
                configurePost(holder, (Post) object);
                break;
            case 2:
                ((ViewHolderAdminPost) holder).configure((AdminPost) object);
                break;
            case 3:
                configureSponsor(holder, (Sponsor) object);
                break;
            case 4:
                ((ViewHolderCheckIn) holder).configure((CheckIn) object);
                break;
            case 5:
                configureLatestCheckIn(holder, (LatestCheckIn) object);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                configureSessionCard(holder, (SessionCard) object, viewType);
                break;
            case VIEW_TYPE_BANNER:
                ((ViewHolderFeedBanner) holder).configure();
                break;
            // Reached by the empty row, which has no card to cast.
            default:
                configureEmptyView(holder);
                break;
        }
    }

    /**
     * A photo post still on the device starts its upload the first time it is shown; the upload
     * then reports to this row's views.
     */
    private void configurePost(RecyclerView.ViewHolder holder, Post post) {
        View view = holder.itemView;
        Context context = view.getContext();

        User author = post.getAuthor();
        // The author may be null; then the avatar, name and subtitle get null values.
        AccountUtil.setAvatarThumbnail(context, (ImageView) view.findViewById(R.id.postAvatar),
                author != null ? author.getAvatar() : null, author != null ? author.getFirstName() : null, true);
        ViewUtils.setText(view, author != null ? author.getName(context) : null, R.id.postAuthorName, false);
        FeedViewHelper.setAppProfileText(author != null ? author.getAppProfile() : null, (TextView) view.findViewById(R.id.postAuthorSubtitle));
        ViewUtils.setText(view, DateUtil.getRelativeTimeSpanString(context, post.getCreatedAt()), R.id.postTime, true);

        FeedViewHelper.setFeedCardContent(view, post);

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.postPhotoProgress);
        ImageView photoImage = (ImageView) view.findViewById(R.id.postPhoto);
        TextView loadingText = (TextView) view.findViewById(R.id.postPhotoLoadingText);
        ComponentButton retryButton = (ComponentButton) view.findViewById(R.id.postPhotoRetryButton);

        // Both conditions mark a post written on this device whose photo is not yet uploaded; a
        // post read from JSON has no bitmap and album -1.
        if (post.getLocalBitmap() != null && post.getLocalAlbumId() != -1) {
            // The id set in PhotoUtil lets only the first binding start the upload; later bindings
            // of the same post, such as after scrolling, skip it.
            if (!PhotoUtil.isIdInPhotoPostUploadProgressSet(post.getId())) {
                PhotoUtil.setIdToPhotoPostUploadProgressSet(post.getId());
                new PhotoPostUploaderTaskHelper(context, post, post.getText(), progressBar, photoImage, loadingText,
                        post.getLocalBitmap(), post.getLocalAlbumId(), retryButton, post.getTags(), post.getId()).beginPhotoUpload();
            }
        } else {
            // Hidden for every other post, since a reused holder may still show them from a
            // pending one.
            loadingText.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
        }

        FeedViewHelper.setFeedCardPostPhotoAndUploadStatus(holder, context, post, progressBar, photoImage, view.findViewById(R.id.postPhotoContainer));
        FeedViewHelper.configureFeedCardFooter(holder, post);
    }

    private void configureSponsor(RecyclerView.ViewHolder holder, Sponsor sponsor) {
        View view = holder.itemView;

        // The logo takes the avatar's place, cut to a circle.
        ViewUtils.setImage(null, (ImageView) view.findViewById(R.id.postAvatar), sponsor.getLogoUrl(), true, false, new CircleTransformation());
        ViewUtils.setText(view, sponsor.getName(), R.id.postAuthorName, false);
        ViewUtils.setText(view, view.getContext().getString(R.string.SPONSORED), R.id.postAuthorSubtitle, true);
        // Sponsors have no time, and a reused holder may still show a post's time.
        view.findViewById(R.id.postTime).setVisibility(View.GONE);

        // The layout is shared with posts, so a reused holder may still show a photo or upload
        // state; all four views are hidden.
        view.findViewById(R.id.postPhotoContainer).setVisibility(View.GONE);
        view.findViewById(R.id.postPhotoProgress).setVisibility(View.GONE);
        view.findViewById(R.id.postPhotoLoadingText).setVisibility(View.GONE);
        view.findViewById(R.id.postPhotoRetryButton).setVisibility(View.GONE);

        FeedViewHelper.setFeedCardContent(view, sponsor, sponsor.getImageUrl(), sponsor.getTitle(), sponsor.getUrl());
        FeedViewHelper.configureFeedCardFooter(holder, sponsor);
    }

    /**
     * The avatars of the users who checked in last, each opening the user's profile, and their
     * names.
     */
    private void configureLatestCheckIn(RecyclerView.ViewHolder holder, LatestCheckIn latestCheckIn) {
        Context context = holder.itemView.getContext();
        LinearLayout usersView = (LinearLayout) holder.itemView.findViewById(R.id.latestCheckInUsers);
        // Cleared first, as a reused holder would otherwise keep the previous card's avatars.
        usersView.removeAllViews();

        int avatarSize = context.getResources().getDimensionPixelSize(R.dimen.user_avatar_size);
        int avatarMargin = context.getResources().getDimensionPixelSize(R.dimen.user_avatar_margin);
        List<String> names = new ArrayList<>();

        if (latestCheckIn.getAttendanceList() != null) {
            for (Attendance attendance : latestCheckIn.getAttendanceList()) {
                final User user = attendance != null ? attendance.getUser() : null;
                // Null entries and entries without a user get neither an avatar nor a name, so
                // avatars and names stay in step.
                if (user == null) {
                    continue;
                }

                ImageView avatar = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
                // Each avatar is a square of user_avatar_size with user_avatar_margin on all four
                // sides.
                layoutParams.setMargins(avatarMargin, avatarMargin, avatarMargin, avatarMargin);
                usersView.addView(avatar, layoutParams);
                AccountUtil.setAvatarThumbnail(context, avatar, user.getAvatar(), user.getFirstName(), true);
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicProfileActivity.start(v.getContext(), user);
                    }
                });

                // The names are joined with ", " below, so two users read as "A, B"; with none the
                // text is emptied.
                names.add(user.getName(context));
            }
        }

        ((TextView) holder.itemView.findViewById(R.id.latestCheckInNames)).setText(TextUtils.join(", ", names));
    }

    /**
     * A new helper per binding, so a changed card (or a changed schedule) loads its sessions
     * again.
     */
    private void configureSessionCard(RecyclerView.ViewHolder holder, SessionCard sessionCard, int viewType) {
        TextView titleView = (TextView) holder.itemView.findViewById(R.id.feedSessionCardTitle);
        // Only 9, 10 and 11 are named; 12 and any other type get the limited-space title.
        switch (viewType) {
            case 9:
                titleView.setText(R.string.UPCOMING_SESSIONS);
                break;
            case 10:
                titleView.setText(R.string.MOST_POPULAR_SESSIONS);
                break;
            case 11:
                titleView.setText(R.string.MY_SCHEDULE_UP_NEXT);
                break;
            default:
                titleView.setText(R.string.LIMITED_SPACE_SESSIONS);
                break;
        }

        new SessionCardViewHelper(holder.itemView.getContext(), holder, sessionCard, viewType);
    }

    /**
     * The empty feed invites the user to share a photo; the feed starts the upload.
     */
    private void configureEmptyView(RecyclerView.ViewHolder holder) {
        View joinButton = holder.itemView.findViewById(R.id.feedEmptyJoinButton);
        // The layout comes from getEmptyViewLayoutResource, which subclasses can change, so the
        // button may be absent.
        if (joinButton != null) {
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event goes to the default EventBus, where subscribers to FeedEvent
                    // handle it.
                    EventBus.getDefault().post(new FeedEvent(FeedEvent.EventType.JOIN_THE_FUN));
                }
            });
        }
    }

    private boolean hasCards() {
        // Banner and empty rows hold no card, so only rows with a card count.
        for (FeedAdapterItem<T> item : mItemList) {
            if (item.getObject() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * A posting matches by class and id, any other card by class and card type.
     */
    private int findItemIndex(FeedCard card) {
        // A null card is never found.
        if (card == null) {
            return -1;
        }
        for (int i = 0; i < mItemList.size(); i++) {
            T object = mItemList.get(i).getObject();
            // Matches the same instance, or the same class, card type and ModelUtil id, so a fresh
            // copy of a shown post with the same id finds its row.
            if (object == card || (object != null
                    && object.getClass() == card.getClass()
                    && TextUtils.equals(object.getCardType(), card.getCardType())
                    && ModelUtil.getIdForObject(object) == ModelUtil.getIdForObject(card))) {
                return i;
            }
        }
        return -1;
    }

    private static class CardViewHolder extends RecyclerView.ViewHolder {

        /**
         * A plain holder; the configure methods look up views through itemView at each binding.
         */
        private CardViewHolder(ViewGroup parent, int layoutResource) {
            super(LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false));
        }
    }
}
