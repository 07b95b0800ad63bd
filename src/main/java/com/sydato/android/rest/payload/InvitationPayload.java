/*
 * Immutable request body holding the invitee's id and an optional guide id.
 */
package com.sydato.android.rest.payload;

/**
 * Body of sending a connection request (NetworkingApi.sendInvitation): the invited user's id and
 * the guide it is sent from, if any.
 */
public class InvitationPayload {
    private final String invitee;
    /**
     * A boxed Long, so the guide can be null when the request comes from no guide.
     */
    private final Long guide;

    public InvitationPayload(String invitee, Long guide) {
        this.invitee = invitee;
        this.guide = guide;
    }
}
