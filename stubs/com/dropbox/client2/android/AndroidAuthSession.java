/*
 * Stand-in for the Dropbox SDK and its sign-in: startAuthentication stands for the user approving
 * the app on the sign-in screen; finishAuthentication then issues new tokens and links the session.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

/**
 * Ignores the access type passed in, unlike the SDK's session, which keeps it to choose app-folder
 * or full Dropbox access.
 */
public class AndroidAuthSession implements Session {
	private final AppKeyPair appKeys;
	private AccessTokenPair tokens;
	private boolean approved;

	public AndroidAuthSession(AppKeyPair appKeys, AccessType type) {
		this.appKeys = appKeys;
	}

	public void startAuthentication(Context context) {
		approved = true;
	}

	public boolean authenticationSuccessful() {
		return approved;
	}

	public void finishAuthentication() {
		if (!approved)
			throw new IllegalStateException("no sign-in was started");
		approved = false;
		tokens = new AccessTokenPair(appKeys.key + "-" + UUID.randomUUID(), UUID.randomUUID().toString());
	}

	public AccessTokenPair getAccessTokenPair() {
		return tokens;
	}

	public void setAccessTokenPair(AccessTokenPair tokens) {
		this.tokens = tokens;
	}

	public boolean isLinked() {
		return tokens != null;
	}
}
