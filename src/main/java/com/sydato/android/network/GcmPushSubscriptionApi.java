package com.sydato.android.network;

/**
 * Endpoints of the push subscription (ApiUtil.newPushApi); the app's present code calls none yet.
 */
public interface GcmPushSubscriptionApi {
}
