package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResourceInterface;

import java.rmi.RemoteException;

/**
 * Provides logic for the unlocking of a {@link DAVResource} instance.
 * 
 */
public class UnlockDAVResourceTransaction implements DAVTransaction {
	/** The DAV resource */
	private final DAVResource davResource;
	/** Should the unlock be forced? True means yes */
	private final boolean force;

	/**
	 * Constructor.
	 * 
	 * @param davResource the associated DAV resource
	 * @param force should the unlock be forced?
	 */
	public UnlockDAVResourceTransaction(final DAVResource davResource, final boolean force) {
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

		// A null result means nothing was locked, so the unlock writes nothing.
		final String lockedByUserId = ContentServiceUtil.checkLock(remoteDAVResource, force ? null : davResource
				.getUserId(), davResource.getDAVContentService());
		if (lockedByUserId == null) {
			return;
		}
		remoteDAVResource.doCheckout();
		ContentServiceUtil.setChange(remoteDAVResource, DAVResourceChange.UNLOCKED, davResource
				.getDAVContentService());
		ContentServiceUtil.setModifiedBy(remoteDAVResource, davResource.getUserId(), davResource
				.getDAVContentService());
		ContentServiceUtil.setDelegate(remoteDAVResource, davResource.getDelegateId(), davResource
				.getDAVContentService());
		// All attribute changes and the unlock go into one checked-in version.
		ContentServiceUtil.unlock(remoteDAVResource, davResource.getDAVContentService());
		remoteDAVResource.doCheckin();
		// Read replaces local state with the server's post-unlock state.
		davResource.read(remoteDAVResource);
	}
}
