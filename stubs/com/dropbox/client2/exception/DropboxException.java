/* Stand-in for the Dropbox SDK and its server (no registry serves them): an error from the server. */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
	public DropboxException(String message) {
		super(message);
	}

	public DropboxException(Throwable cause) {
		super(cause);
	}
}
