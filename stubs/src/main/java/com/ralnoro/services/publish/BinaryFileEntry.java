/* Stand-in for a file packaged by a stored process (the maker's platform cannot be had). */
package com.ralnoro.services.publish;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class BinaryFileEntry implements BinaryFileEntryInterface {

    private final String name;
    private final String mimeType;
    private final byte[] content;

    public BinaryFileEntry(String name, String mimeType, byte[] content) {
        this.name = name;
        this.mimeType = mimeType;
        this.content = content;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMIMEType() {
        return mimeType;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(content);
    }
}
