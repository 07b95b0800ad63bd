/*
 * Every call builds a fresh twitter4j instance from the consumer keys in the resources, the host
 * that Settings gives and whatever access token the preferences hold. Sign-in takes three steps in
 * order: getRequestToken, then the page from getAuthorizationURL, then signIn with the same
 * request token and the verifier from the redirect. isSignedIn and logout only read and clear the
 * two preference keys.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sydato.android.R;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.ui.view.TwitterAuthenticationView;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The app's Twitter session (OAuth 1): the user signs in on Twitter's authorization page, whose
 * redirect hands back a verifier; the access token it is exchanged for is kept in the app's
 * preferences until logout.
 */
public class TwitterClient {

    /**
     * Keys in the app's default shared preferences. Both are written together and removed
     * together.
     */
    private static final String TOKEN = "twitterToken";
    private static final String TOKEN_SECRET = "twitterTokenSecret";

    /**
     * Twitter at the host Settings names, signed with the kept access token, if any.
     */
    public static Twitter getTwitter() {
        Context context = GuidebookApplication.INSTANCE;
        String host = Settings.getTwitterHost(context);
        // Before sign-in both token values are null, so the instance is signed with the consumer
        // keys alone. All three endpoints use the same host, so changing the host in Settings
        // moves the whole session.
        return new TwitterFactory(new ConfigurationBuilder()
                .setOAuthConsumerKey(context.getString(R.string.twitter_consumer_key))
                .setOAuthConsumerSecret(context.getString(R.string.twitter_consumer_secret))
                .setOAuthAccessToken(preferences(context).getString(TOKEN, null))
                .setOAuthAccessTokenSecret(preferences(context).getString(TOKEN_SECRET, null))
                .setRestBaseURL(host + "/1.1/")
                .setOAuthRequestTokenURL(host + "/oauth/request_token")
                .setOAuthAccessTokenURL(host + "/oauth/access_token")
                .build()).getInstance();
    }

    public static boolean isSignedIn(Context context) {
        // Checks only the token key, because signIn and logout always change the secret together
        // with it.
        return preferences(context).contains(TOKEN);
    }

    /**
     * A request token whose authorization page redirects to TwitterAuthenticationView's redirect.
     */
    public static RequestToken getRequestToken() throws TwitterException {
        // The callback is a localhost address ending in the view's REDIRECT_URL. The authorization
        // page redirects there with the verifier.
        return getTwitter().getOAuthRequestToken("http://localhost/" + TwitterAuthenticationView.REDIRECT_URL);
    }

    /**
     * Twitter's page where the user lets the app use the request token (RequestToken's own
     * getAuthorizationURL reads twitter4j's default configuration, not this one's host).
     */
    public static String getAuthorizationURL(RequestToken requestToken) {
        return Settings.getTwitterHost(GuidebookApplication.INSTANCE) + "/oauth/authorize?oauth_token=" + requestToken.getToken();
    }

    /**
     * Exchanges the verifier of the authorization page for the user's access token, and keeps it.
     */
    public static void signIn(Context context, RequestToken requestToken, String verifier) throws TwitterException {
        // A network call that throws TwitterException on failure, in which case nothing is stored.
        AccessToken token = getTwitter().getOAuthAccessToken(requestToken, verifier);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // isSignedIn is true right after this call.
        preferences(context).edit()
                .putString(TOKEN, token.getToken())
                .putString(TOKEN_SECRET, token.getTokenSecret())
                .apply();
    }

    /**
     * Drops the session, so the next user starts without it.
     */
    public static void logout(Context context) {
        preferences(context).edit().remove(TOKEN).remove(TOKEN_SECRET).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
