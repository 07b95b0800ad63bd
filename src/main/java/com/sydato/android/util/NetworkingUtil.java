/*
 * Looks up a user among the current user's connections or invitations by comparing each person's
 * legacy id with the given id. Lists, entries and people may be null and are skipped. The first
 * match in list order is returned, and null is returned when there is none.
 */
package com.sydato.android.util;

import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.Invitation;
import com.sydato.android.rest.model.User;

import java.util.List;

/**
 * Finds a user, by legacy id, among the people of the current user's connections and invitations.
 */
public class NetworkingUtil {

    public static User getConnectionUser(List<Connection> connections, String userId) {
        if (connections != null) {
            for (Connection connection : connections) {
                // A connection with no user, or with a user whose legacy id is null, never
                // matches.
                if (connection != null && isUser(connection.getConnectionUser(), userId)) {
                    return connection.getConnectionUser();
                }
            }
        }
        return null;
    }

    public static User getInvitationUser(List<Invitation> invitations, String userId) {
        if (invitations != null) {
            for (Invitation invitation : invitations) {
                if (invitation == null) {
                    continue;
                }
                // The inviter is checked before the invitee, so an invitation naming the user on
                // both sides returns the inviter.
                if (isUser(invitation.getInviter(), userId)) {
                    return invitation.getInviter();
                }
                if (isUser(invitation.getInvitee(), userId)) {
                    return invitation.getInvitee();
                }
            }
        }
        return null;
    }

    private static boolean isUser(AttendeeConnection user, String userId) {
        // A null userId never matches, because a null legacy id is rejected before equals is
        // called.
        return user != null && user.getIdLegacy() != null && user.getIdLegacy().equals(userId);
    }
}
