package com.ralnoro.fsd.shared.services.content;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * {@link DAVResourceContent} combining a {@link DAVResource} with a supplied input stream of its contents.
 */
public class WrappedDAVResourceContent implements DAVResourceContent {
	/** Our local DAV resource object */
	private final DAVResource davResource;

	/** Our delegate InputStream */
	private InputStream inputStream;

	/**
	 * Constructor.
	 * 
	 * @param davResource our local DAV resource object
	 * @param inputStream the input stream of the contents
	 */
	public WrappedDAVResourceContent(final DAVResource davResource, final InputStream inputStream) {
		this.davResource = davResource;
		this.inputStream = inputStream;
	}

	/**
	 * Get the file name.
	 * 
	 * @return the file name
	 * @see DAVResource#getFileName()
	 */
	public String getFileName() {
		// Metadata comes from the resource, so a size or type not matching the stream goes
		// unnoticed.
		return davResource.getFileName();
	}

	/**
	 * @see com.ralnoro.fsd.shared.services.content.DAVResourceContent#getFileSize()
	 */
	public long getFileSize() {
		return davResource.getFileSize();
	}

	/**
	 * @see com.ralnoro.fsd.shared.services.content.DAVResourceContent#getContentType()
	 */
	public String getContentType() {
		return davResource.getContentType();
	}

	/**
	 * @see com.ralnoro.fsd.shared.services.content.DAVResourceContent#getInputStream()
	 */
	public InputStream getInputStream() throws FileNotFoundException, IOException {
		// The same stream is returned on every call, so it can be consumed only once, and the
		// caller closes it.
		return inputStream;
	}
}
