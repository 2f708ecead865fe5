/* Stand-in for the Dropbox SDK and its server: the tokens that sign-in issues to a user's session. */
package com.dropbox.client2.session;

public class AccessTokenPair {
	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
