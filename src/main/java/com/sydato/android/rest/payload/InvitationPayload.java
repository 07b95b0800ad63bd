package com.sydato.android.rest.payload;

/**
 * Body of sending a connection request (NetworkingApi.sendInvitation); no part of the app builds
 * one yet.
 */
public class InvitationPayload {
}
