package com.sydato.android.feature.networking;

/**
 * Posted after the connection invitations were fetched again.
 */
public class EventConnectInvitationUpdated {
}
