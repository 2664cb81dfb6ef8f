package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResourceInterface;

import java.net.URL;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.Date;

/**
 * Provides logic for the retrieval of the URL of a {@link DAVResource} instance.
 */
public class ReadDAVResourceURLTransaction implements DAVTransaction {
	/** The DAV resource path */
	private final DAVResourcePath davResourcePath;
	
	/** The URL of the DAV resource */
	private URL url;	
	
	/** The last modified date of the DAV resource. */
	private Date lastModifiedDate;
	
	/**
	 * Constructor
	 * 
	 * @param davResourcePath the DAV resource path
	 */
	public ReadDAVResourceURLTransaction(final DAVResourcePath davResourcePath) {
		this.davResourcePath = davResourcePath;
	}
	
	/**
	 * @see com.ralnoro.fsd.shared.services.content.DAVTransaction#process(com.ralnoro.services.webdav.DAVResourceInterface)
	 */
	public void process(final DAVResourceInterface remoteDAVResource) throws DAVException, RemoteException {
		remoteDAVResource.setPath(davResourcePath.getFullPath());
		
		// False means a missing resource is not an error; the URL and date just stay null.
		final boolean exists = ContentServiceUtil.checkExists(davResourcePath, remoteDAVResource, false);
		if (exists) {
			url = remoteDAVResource.getURL();
			try {
				lastModifiedDate = ContentServiceUtil.getAttributeAsDate(remoteDAVResource, "{DAV:}getlastmodified");
			} catch (ParseException e) {
				// An unparseable date is treated as unknown rather than failing the lookup.
				lastModifiedDate = null;
			}
		}
	}
	
	/**
	 * Get the URL of the dav resource
	 * 
	 * @return the URL of the dav resource
	 */
	public URL getDavResourceAsURL() {
		return url;
	}
	
	/**
	 * Get the date the dav resource was last modified
	 * 
	 * @return the date the dav resource was last modified, or null if unknown
	 */
	public Long getDateLastModified() {
		// Milliseconds since the epoch, boxed so that null can mean unknown.
		return lastModifiedDate == null ? null : lastModifiedDate.getTime();
	}
}
