package com.ralnoro.fsd.shared.services.content;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The content of a {@link DAVResource}.
 */
public interface DAVResourceContent {
    /**
     * Returns the size of the resource.
     */
    public long getFileSize();

    /**
     * Returns the content type of the resource.
     */
    public String getContentType();

    /**
     * Returns the {@link InputStream} to read the content of the resource from.
     */
    public InputStream getInputStream() throws FileNotFoundException, IOException;
}
