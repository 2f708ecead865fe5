/* Stand-in for the Dropbox SDK and its server: a session with the server. */
package com.dropbox.client2.session;

/**
 * Only APP_FOLDER and isLinked exist here; the SDK's Session also has DROPBOX access and many more
 * methods.
 */
public interface Session {
	enum AccessType {
		APP_FOLDER
	}

	boolean isLinked();
}
