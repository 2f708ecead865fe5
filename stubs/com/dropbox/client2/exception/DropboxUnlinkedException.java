/* Stand-in for the Dropbox SDK and its server: a call made on a session that isn't linked. */
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {
	public DropboxUnlinkedException() {
		super("session is not linked");
	}
}
