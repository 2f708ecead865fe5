/*
 * Stand-in for the Dropbox SDK and its server: the app folder is a local directory, named by the
 * system property dropbox.folder (default: dropbox-app-folder under java.io.tmpdir). Each file's
 * revision is kept beside it in ".<name>.rev".
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Ignores the upload listener and metadata's fileLimit, hash, list and rev, and Entry holds only
 * rev; folders and missing paths fail with a plain DropboxException, and getFileStream serves only
 * the latest revision, whereas the SDK lists folders, answers a missing path with
 * DropboxServerException and serves earlier revisions.
 */
public class DropboxAPI<SESS_T extends Session> {
	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	public Entry putFileOverwrite(String path, InputStream is, long length, Object listener)
			throws DropboxException {
		File file = file(path);
		file.getParentFile().mkdirs();
		String rev = UUID.randomUUID().toString();
		try (OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[4096];
			int read;
			while (length > 0 && (read = is.read(buffer, 0, (int) Math.min(buffer.length, length))) > 0) {
				out.write(buffer, 0, read);
				length -= read;
			}
			Files.write(revFile(file).toPath(), rev.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new DropboxException(e);
		}
		return new Entry(rev);
	}

	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
			throws DropboxException {
		File file = file(path);
		if (!file.isFile())
			throw new DropboxException("not found: " + path);
		try {
			return new Entry(new String(Files.readAllBytes(revFile(file).toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new DropboxException(e);
		}
	}

	public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
		if (rev != null && !rev.equals(metadata(path, 1, null, false, null).rev))
			throw new DropboxException("no revision " + rev + " of " + path);
		try {
			return new DropboxInputStream(new FileInputStream(file(path)));
		} catch (IOException e) {
			throw new DropboxException(e);
		}
	}

	private File file(String path) throws DropboxUnlinkedException {
		if (!session.isLinked())
			throw new DropboxUnlinkedException();
		String root = System.getProperty("dropbox.folder",
				new File(System.getProperty("java.io.tmpdir"), "dropbox-app-folder").getPath());
		return new File(root, path);
	}

	private static File revFile(File file) {
		return new File(file.getParentFile(), "." + file.getName() + ".rev");
	}

	public static class Entry {
		public final String rev;

		Entry(String rev) {
			this.rev = rev;
		}
	}

	public static class DropboxInputStream extends FilterInputStream {
		DropboxInputStream(InputStream in) {
			super(in);
		}
	}
}
