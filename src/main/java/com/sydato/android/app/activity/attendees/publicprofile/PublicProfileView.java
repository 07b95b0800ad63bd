/*
 * Builds the public profile screen for one user. `refresh` fetches networking data in the
 * background and keeps the freshest record for that user: an invitation match beats a connection
 * match, which beats the user passed in. It then calls `refreshContent`, which fills the header,
 * the action views, contact info, callout and message button. The `user` field is shared by that
 * path, by `removeConnection` and by `removeConnectionCallback`. Removing a connection asks for
 * confirmation, shows the shared loading overlay and sends a REST request. On success the callback
 * updates the connection cache, clears the status and posts a `ConnectionChangedEvent`. The
 * activity observer is registered in the constructor and unregistered on detach.
 */
package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.InboundActionView;
import com.sydato.android.cache.ConnectionCache;
import com.sydato.android.feature.networking.AsyncTaskNetworkingDataFetch;
import com.sydato.android.feature.user.profile.misc.ConnectionChangedEvent;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.NetworkingApi;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AvatarPlaceholderDrawer;
import com.sydato.android.util.BlurTransformation;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.LocaleUtil;
import com.sydato.android.util.NetworkingUtil;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import retrofit2.Response;

public class PublicProfileView extends RelativeLayout {

    /**
     * Margins are in dp and are converted to pixels in `setMessagingAction`.
     */
    private final int SOCIAL_CONTAINER_TOP_MARGIN_MESSAGING_VISIBLE = 32;
    private final int SOCIAL_CONTAINER_TOP_MARGIN_MESSAGING_GONE = 16;
    /**
     * Computed once in the constructor; nothing in this class updates it later.
     */
    private boolean messagingAllowed = true;

    private final ObservableActivity activity;
    private ImageView coverImage;
    private View loadingOverlay;
    private View loadingOverlayOpaque;
    private View userInfoUnavailable;

    private View removeConnectionButton;

    private RestClient restClient;
    private ConnectionCache connectionCache;

    private ImageView avatar;
    private TextView name;
    private TextView title;
    private User user;

    private PublicProfileContactInfoView contactInfoView;
    private CalloutView calloutView;
    private NotConnectedTextView notConnectedView;
    private InboundActionView publicProfileInboundActionView;
    private PublicProfileOutboundActionView publicProfileOutboundActionView;
    private SendMessageButtonView sendMessageButton;
    private TextView socialContainer;

    /**
     * Handles responses for `restClient`, whose only request in this class is the removal sent
     * from `removeConnection`.
     */
    private RestClient.RestCallback removeConnectionCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            // Acts on whatever user the view holds when the response arrives, and only if that
            // user is an `AttendeeConnection`.
            if (user != null && (user instanceof AttendeeConnection)) {
                AttendeeConnection connection = (AttendeeConnection) user;

                if (connectionCache != null) {
                    // The cache entry is removed by connection id only when a cache was created,
                    // which needs a current user at construction.
                    connectionCache.removeConnection(connection.getConnectionId());
                }

                // The status is set to NONE before the event is posted, so subscribers receive the
                // connection already in its cleared state.
                connection.setConnectionStatus(AttendeeConnection.ConnectionStatus.NONE);
                EventBus.getDefault().post(new ConnectionChangedEvent(connection));
            }
            // The overlay is hidden on every outcome, including a success where the held user is
            // not a connection.
            setLoading(false);
        }

        @Override
        public void onFailure(Response<Object> response) {
            setLoading(false);
            // The message from the failed response is passed to the client's shared failure
            // handling.
            restClient.onApiCallFailure(getContext(), response.message());
        }

        @Override
        public void onFailure(Throwable throwable) {
            setLoading(false);
            restClient.onApiCallFailure(getContext(), throwable.getLocalizedMessage());
        }
    };

    /**
     * True only when a guide id is set (greater than 0) and the persisted menu items for that
     * guide have a messages item. A guide id of 0 gives null, so the result is false.
     */
    private boolean messagingAllowed() {
        return (GlobalsUtil.GUIDE_ID > 0 ?
                Persistence.MENU_ITEMS_PERSISTENCE.get(GlobalsUtil.GUIDE_ID).getMessagesMenuItem() : null) != null;
    }

    public PublicProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor preview, the activity cast, observer and network setup are skipped,
        // and `activity` stays null.
        if (isInEditMode()) {
            activity = null;
            return;
        }

        // The hosting context must be an `ObservableActivity`, or this cast throws
        // `ClassCastException`.
        activity = (ObservableActivity) context;
        activity.activityObservable.register(activityObserver);
        messagingAllowed = messagingAllowed();
        restClient = new RestClient(removeConnectionCallback);
        // With no current user, `connectionCache` stays null and the success callback skips the
        // cache update.
        if (GlobalsUtil.CURRENT_USER != null) {
            connectionCache = new ConnectionCache(context, GlobalsUtil.CURRENT_USER.getIdLegacy());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatar = (ImageView) findViewById(R.id.avatar);
        coverImage = (ImageView) findViewById(R.id.coverImage);
        name = (TextView) findViewById(R.id.name);
        title = (TextView) findViewById(R.id.title);
        loadingOverlay = findViewById(R.id.loadingOverlayPublicProfileView);
        loadingOverlayOpaque = findViewById(R.id.loadingOverlayPublicProfileViewOpaque);
        calloutView = (CalloutView) findViewById(R.id.calloutView);
        notConnectedView = (NotConnectedTextView) findViewById(R.id.notConnectedView);
        sendMessageButton = (SendMessageButtonView) findViewById(R.id.sendMessageButtonView);
        socialContainer = (TextView) findViewById(R.id.socialContainer);
        contactInfoView = (PublicProfileContactInfoView) findViewById(R.id.contactInfo);
        userInfoUnavailable = findViewById(R.id.emptyUserInfo);
        publicProfileOutboundActionView = (PublicProfileOutboundActionView) findViewById(R.id.publicProfileOutboundActionView);
        // Both action views and the remove flow share one overlay, so any of them shows the same
        // spinner.
        publicProfileOutboundActionView.setLoadingView(loadingOverlay);
        publicProfileInboundActionView = (InboundActionView) findViewById(R.id.publicProfileInboundActionView);
        publicProfileInboundActionView.setLoadingView(loadingOverlay);
        removeConnectionButton = findViewById(R.id.removeConnectionAction);
        // Taps go through `removeConnection`, which does nothing unless the held user is an ACTIVE
        // connection.
        removeConnectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeConnection();
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the registration in the constructor. The social container margin is then
        // reset to 0.
        activity.activityObservable.unregister(activityObserver);
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams)socialContainer.getLayoutParams();
        params.topMargin = 0;
        super.onDetachedFromWindow();
    }

    private void setMessagingAction(boolean messagingAllowed) {
        // The message action is hidden on the user's own profile or when messaging is not allowed.
        boolean showMessageAction = !AccountUtil.isCurrentUser(getContext(), user) && messagingAllowed;
        this.sendMessageButton.setVisibility(showMessageAction ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams)this.socialContainer.getLayoutParams();
        // The margin follows the visibility just set. At a display density of 2.0, 32 dp becomes
        // 64 px and 16 dp becomes 32 px, and the int cast drops any fraction.
        if (this.sendMessageButton.getVisibility() == View.VISIBLE) {
            params.topMargin = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, SOCIAL_CONTAINER_TOP_MARGIN_MESSAGING_VISIBLE, getResources().getDisplayMetrics());
        } else {
            params.topMargin = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, SOCIAL_CONTAINER_TOP_MARGIN_MESSAGING_GONE, getResources().getDisplayMetrics());
        }
    }

    /**
     * Both callbacks only delegate to the default behaviour.
     */
    private final ActivityDelegate.Observer activityObserver = new ActivityDelegate.Observer() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }
    };

    /**
     * A null user is ignored, so the view keeps whatever content it already shows.
     */
    public void refresh(final User user) {
        if (null != user) {
            AsyncTaskNetworkingDataFetch asyncTaskNetworkingDataFetch = new AsyncTaskNetworkingDataFetch(getContext(), false, GlobalsUtil.GUIDE) {
                @Override
                protected void onPostExecute(NetworkingDataFetchResult result) {
                    super.onPostExecute(result);
                    // The fetched connections and invitations are searched by the legacy id of the
                    // user passed in.
                    User connectionUser = NetworkingUtil.getConnectionUser(result.getConnections(), user.getIdLegacy());
                    User invitationUser = NetworkingUtil.getInvitationUser(result.getInvitations(), user.getIdLegacy());
                    // Starts from the user passed in. If both lists match, the invitation record
                    // wins over the connection record.
                    PublicProfileView.this.user = user;

                    if (invitationUser != null) {
                        PublicProfileView.this.user = invitationUser;
                    } else if (connectionUser != null) {
                        PublicProfileView.this.user = connectionUser;
                    }

                    // The UI is filled only after the fetch completes. Until then the opaque
                    // overlay stays as it is.
                    refreshContent();
                }

            };

            asyncTaskNetworkingDataFetch.execute();
        }
    }

    /**
     * Does nothing when no user is held.
     */
    private void refreshContent() {
        if (user != null) {
            setView(user);

            boolean isCurrentUser = AccountUtil.isCurrentUser(getContext(), user);
            // On the user's own profile, both action views are hidden. The not-connected view is
            // also hidden a few steps below, and its content is never set in this case.
            if (isCurrentUser) {
                publicProfileOutboundActionView.setVisibility(GONE);
                publicProfileInboundActionView.setVisibility(GONE);
            } else {
                publicProfileOutboundActionView.refresh(user);
                publicProfileInboundActionView.refresh(user);
                notConnectedView.setContent(user);
            }
            notConnectedView.setVisibility(isCurrentUser ? GONE : View.VISIBLE);
            sendMessageButton.refresh(user);
            setMessagingAction(messagingAllowed);
            userInfoUnavailable.setVisibility(GONE);

            contactInfoView.setContent(user, isCurrentUser);
            calloutView.setContent(user, isCurrentUser);

            // Asks the activity to rebuild its options menu now that the user is known.
            activity.invalidateOptionsMenu();
            // The opaque overlay is removed only here, after all content has been set.
            loadingOverlayOpaque.setVisibility(GONE);
        }
    }

    private void setView(User user) {
        String displayName = LocaleUtil.getName(getContext(), user.getFirstName(), user.getLastName());
        this.name.setText(displayName);
        AccountUtil.setTitleView(user, this.title);
        setAvatar(user);
        setCoverImage(user);
    }

    private void setAvatar(User user) {
        AccountUtil.setAvatar(getContext(), avatar, user.getAvatar(), user.getFirstName());
    }

    private void setCoverImage(User user) {
        String avatar = user.getAvatar();
        // The background colour comes from the first name. It stays visible when there is no
        // avatar and while the blurred image loads.
        int color = AvatarPlaceholderDrawer.getBackgroundColor(user.getFirstName());

        coverImage.setBackgroundColor(color);
        if (!TextUtils.isEmpty(avatar)) {
            // The avatar URL is passed through `AccountUtil.addHttpToUrl`, blurred by
            // `BlurTransformation`, and loaded into the cover image.
            Picasso.with(getContext())
                    .load(AccountUtil.addHttpToUrl(avatar, getContext()))
                    .transform(new BlurTransformation(getContext()))
                    .into(coverImage);
        }

    }

    public void removeConnection() {
        // Returns silently when there is no connection user, or when there is no REST client, as
        // in the editor preview.
        if (user == null || !(user instanceof AttendeeConnection) || restClient == null) {
            return;
        }

        AttendeeConnection connection = (AttendeeConnection) user;

        // A null status is treated as NONE, which leads to no action below.
        AttendeeConnection.ConnectionStatus connectionStatus = AttendeeConnection.ConnectionStatus.NONE;
        if (connection.getConnectionStatus() != null) {
            connectionStatus = connection.getConnectionStatus();
        }

        // Requires non-empty session data, which is sent as the token. Without it, nothing
        // happens.
        final String jwt = SessionState.getInstance(getContext()).getData();
        if (!TextUtils.isEmpty(jwt)) {
            // Only ACTIVE connections get the confirmation dialog. Every other status is a no-op.
            if (connectionStatus.equals(AttendeeConnection.ConnectionStatus.ACTIVE)) {
                // The id is captured now, so the dialog removes this connection even if `refresh`
                // replaces `user` before the user confirms.
                final long connectionId = connection.getConnectionId();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setMessage(getContext().getResources().getString(R.string.REMOVE_CONNECTION_QUESTION))
                        .setPositiveButton(getContext().getResources().getString(R.string.REMOVE),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The overlay is shown before the asynchronous call. The
                                        // callback hides it on success and on failure.
                                        setLoading(true);
                                        // Calls `removeConnection` on `NetworkingApi` by name,
                                        // with the token and the connection id as arguments.
                                        restClient.requestAsync(NetworkingApi.class, "removeConnection",
                                                jwt,
                                                connectionId);
                                    }
                                })
                        .setNegativeButton(getContext().getResources().getString(R.string.CANCEL),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling makes sure the overlay is hidden, then closes
                                        // the dialog.
                                        setLoading(false);
                                        dialog.cancel();
                                    }
                                });
                builder.show();
            }
        }

    }

    private void setLoading(boolean loading) {
        loadingOverlay.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
