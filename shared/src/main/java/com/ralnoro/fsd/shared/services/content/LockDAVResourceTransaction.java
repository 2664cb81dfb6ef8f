package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResourceInterface;

import java.rmi.RemoteException;

/**
 * Provides logic for the locking of a {@link DAVResource} instance.
 * 
 */
public class LockDAVResourceTransaction implements DAVTransaction {
	/** The DAV resource */
	private final DAVResource davResource;
	/** Should the lock be forced? True means yes */
	private final boolean force;

	/**
	 * Constructor.
	 * 
	 * @param davResource the associated DAV resource
	 * @param force should the lock be forced?
	 */
	public LockDAVResourceTransaction(final DAVResource davResource, final boolean force) {
		this.davResource = davResource;
		this.force = force;
	}

	/**
	 * @see com.ralnoro.fsd.shared.services.content.DAVTransaction#process(com.ralnoro.services.webdav.DAVResourceInterface)
	 */
	public void process(final DAVResourceInterface remoteDAVResource) throws DAVException, RemoteException {
		final DAVResourcePath davResourcePath = davResource.getInitialPath();
		remoteDAVResource.setPath(davResourcePath.getFullPath());
		ContentServiceUtil.checkExists(davResourcePath, remoteDAVResource, true);

		final String userId = davResource.getUserId();
		// A forced lock passes a null user, presumably so checkLock does not reject a lock held by
		// someone else; the returned holder is used below.
		final String lockedByUserId = ContentServiceUtil.checkLock(remoteDAVResource, force ? null : userId, davResource
				.getDAVContentService());

		// Already locked by this user, so nothing is written and no new version is created.
		if (userId.equals(lockedByUserId)) {
			return;
		}
		remoteDAVResource.doCheckout();
		ContentServiceUtil.setChange(remoteDAVResource, DAVResourceChange.LOCKED, davResource.getDAVContentService());
		ContentServiceUtil.setModifiedBy(remoteDAVResource, davResource.getUserId(), davResource
				.getDAVContentService());
		ContentServiceUtil.setDelegate(remoteDAVResource, davResource.getDelegateId(), davResource
				.getDAVContentService());
		// The change, modifier, delegate and lock attributes are all set before checkin so they
		// land in one version.
		ContentServiceUtil.lock(remoteDAVResource, userId, davResource.getDAVContentService());
		remoteDAVResource.doCheckin();
		// Read, not refresh, so local state is replaced by what the server now holds.
		davResource.read(remoteDAVResource);
	}
}
