package com.ralnoro.fsd.shared.services.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * {@link DAVResourceContent} backed by an on-disk file.
 * 
 */
public class FileDAVResourceContent implements DAVResourceContent {

	/** Local file containing contents */
	private final File file;

	/** MIME content type */
	private final String contentType;

	/**
	 * Constructor.
	 * 
	 * @param file local file with contents
	 * @param contentType MIME type
	 */
	public FileDAVResourceContent(final File file, final String contentType) {
		this.file = file;
		this.contentType = contentType;
	}

	/**
	 * @see com.ralnoro.fsd.shared.services.content.DAVResourceContent#getFileSize()
	 */
	public long getFileSize() {
		// Returns 0 when the file does not exist, as File.length does.
		return file.length();
	}

	/**
	 * @see com.ralnoro.fsd.shared.services.content.DAVResourceContent#getContentType()
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * @see com.ralnoro.fsd.shared.services.content.DAVResourceContent#getInputStream()
	 */
	public InputStream getInputStream() throws FileNotFoundException, IOException {
		// Each call opens a new stream, and the caller must close it.
		return new FileInputStream(file);
	}
}
