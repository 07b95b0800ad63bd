/*
 * Stores invitations in a cache database named per user. It keeps that user id to tell inbound
 * invitations, those whose invitee's legacy id equals it, from all others.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.rest.model.Invitation;

import java.util.List;

/**
 * Cache of the connection invitations the current user sent and received, keyed by invitation id.
 */
public class InvitationCache extends Cache {

    private static final String DB_NAME = "invitations";

    private final String userId;

    public InvitationCache(Context context, String userId) {
        super(context, String.format("%s:%s", DB_NAME, userId));
        this.userId = userId;
    }

    public List<Invitation> getInvitations() {
        return readAll(Invitation.class);
    }

    /**
     * Invitations the current user received.
     */
    public int getNumInboundInvitations() {
        // Compares the user id as a string with the invitee's getIdLegacy. A null user id,
        // invitation or invitee counts nothing, so with no user id the result is 0.
        int count = 0;
        for (Invitation invitation : getInvitations()) {
            if (invitation != null && invitation.getInvitee() != null
                    && userId != null && userId.equals(invitation.getInvitee().getIdLegacy())) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected String generateKey(Object obj) {
        return String.format("%020d", ((Invitation) obj).getId());
    }
}
