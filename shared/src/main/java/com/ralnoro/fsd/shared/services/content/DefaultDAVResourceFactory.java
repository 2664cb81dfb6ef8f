/*
 * Creates DAVResource objects for the content service, passing each one the DAVContentService
 * given at construction. A current resource gets a path, a user id and a delegate id. A historical
 * resource also gets its Version and the path of the latest resource.
 */
package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.webdav.Version;

public class DefaultDAVResourceFactory implements DAVResourceFactory {
	/**
	 * This field is public and not final, so it can be reassigned, and each create call uses
	 * whatever value it holds at that moment.
	 */
	public DAVContentService davContentService;
	
	public DefaultDAVResourceFactory(final DAVContentService davContentService) {
		this.davContentService = davContentService;
	}

	/**
	 * @see com.ralnoro.fsd.shared.services.content.DAVResourceFactory#createDAVResource(com.ralnoro.fsd.shared.services.content.DAVResourcePath,
	 *      java.lang.String, java.lang.String)
	 */
	public DAVResource createDAVResource(final DAVResourcePath davResourcePath, final String userId,
			final String delegateId) {
		return new DAVResource(davResourcePath, userId, delegateId, davContentService);
	}
	
	/**
	 * @see com.ralnoro.fsd.shared.services.content.DAVResourceFactory#createHistoricalDAVResource(com.ralnoro.fsd.shared.services.content.DAVResourcePath,
	 *      java.lang.String, java.lang.String, com.ralnoro.services.webdav.Version, com.ralnoro.fsd.shared.services.content.DAVResourcePath)
	 */
	public DAVResource createHistoricalDAVResource(final DAVResourcePath davResourcePath, final String userId,
			final String delegateId, final Version version, final DAVResourcePath latestDAVResourcePath) {
		return new DAVResource(davResourcePath, userId, delegateId, davContentService, version, latestDAVResourcePath);
	}
}
