/* Stand-in for a file entry of the platform's result package (the maker's platform cannot be had). */
package com.ralnoro.services.publish;

import java.io.InputStream;

public interface BinaryFileEntryInterface extends EntryInterface {

    String getName();

    String getMIMEType();

    InputStream getInputStream();
}
