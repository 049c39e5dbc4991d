// Stand-in for the old Facebook SDK's Facebook class (Facebook's sign-in and posting service, not served):
// authorize signs in at once and answers the listener with a new token; request keeps each Graph post in
// `posts` and answers with the new post's id, as Graph does; logout ends the session.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Facebook {
    public static final List<Bundle> posts = new ArrayList<Bundle>();
    private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private final String appId;
    private String accessToken;
    private long accessExpires;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        accessToken = UUID.randomUUID().toString();
        accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", String.valueOf(SESSION_MILLIS / 1000));
        listener.onComplete(values);
    }

    /**
     * This body is empty, unlike the SDK, where the call finishes the single sign-on that
     * authorize started and then answers the listener; here authorize has already answered, so the
     * activity result is ignored.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public String logout(Context context) throws MalformedURLException, IOException {
        accessToken = null;
        accessExpires = 0;
        return "true";
    }

    public String request(String graphPath, Bundle parameters, String httpMethod) throws MalformedURLException, IOException {
        if (!isSessionValid()) {
            return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token must be used.\"}}";
        }
        Bundle post = new Bundle(parameters);
        post.putString("path", graphPath);
        post.putString("method", httpMethod);
        post.putString("app_id", appId);
        posts.add(post);
        return "{\"id\":\"me_" + posts.size() + "\"}";
    }
}
