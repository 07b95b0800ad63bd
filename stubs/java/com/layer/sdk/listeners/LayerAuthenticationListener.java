// Stand-in for the Layer messaging SDK (com.layer.sdk, not served), which keeps the conversations
// and messages in memory on this machine. Told of the authentication steps: the challenge is given on a
// background thread (answering it may block on the network), the other calls on the main thread.
package com.layer.sdk.listeners;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;

public interface LayerAuthenticationListener {
    void onAuthenticated(LayerClient client, String userId);

    void onDeauthenticated(LayerClient client);

    void onAuthenticationChallenge(LayerClient client, String nonce);

    void onAuthenticationError(LayerClient client, LayerException exception);
}
