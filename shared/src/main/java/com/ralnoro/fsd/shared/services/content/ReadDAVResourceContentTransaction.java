package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResourceInterface;

import java.io.InputStream;
import java.rmi.RemoteException;

/**
 * Provides logic for the returning of an {@link InputStream} to a {@link DAVResource}.
 */
public class ReadDAVResourceContentTransaction implements DAVTransaction {
	/** The DAV resource path */
	private final DAVResourcePath davResourcePath;
	// Input stream to the resource contents. May be null if the requested resource doesn't exist or is a directory
	private InputStream davResourceInputStream;


	/**
	 * Constructor.
	 * 
	 * @param davResourcePath the resource path
	 */
	public ReadDAVResourceContentTransaction(final DAVResourcePath davResourcePath) {
		this.davResourcePath = davResourcePath;
	}

	/**
	 * @see com.ralnoro.fsd.shared.services.content.DAVTransaction#process(com.ralnoro.services.webdav.DAVResourceInterface)
	 */
	public void process(final DAVResourceInterface remoteDAVResource) throws DAVException, RemoteException {
		// Unlike other transactions there is no checkExists, so a missing path or a directory
		// leaves the stream null instead of throwing.
		remoteDAVResource.setPath(davResourcePath.getFullPath());

		if (remoteDAVResource.exists() && !remoteDAVResource.isCollection()) {
			// The caller owns this stream and must close it.
			davResourceInputStream = remoteDAVResource.getContentsInputStream();
		}
	}

	/**
	 * Get the DAV resource input stream object.
	 * 
	 * @return the DAV resource input stream object.
	 */
	public InputStream getDAVResourceInputStream() {
		return davResourceInputStream;
	}
}
