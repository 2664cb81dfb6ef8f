package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResourceInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides logic for the refresh of {@link DAVResource} instances.
 * 
 */
public class RefreshDAVResourcesTransaction implements DAVTransaction {
	/** The DAV resource(s) */
	private final List<DAVResource> davResourceList;
	/** Should we overwrite any changes made to the DAV resource(s)? */
	private final boolean overwriteChanges;

	/**
	 * Constructor.
	 * 
	 * @param davResource the associated DAV resource
	 * @param overwriteChanges should we overwrite changes?
	 */
	public RefreshDAVResourcesTransaction(final DAVResource davResource, final boolean overwriteChanges) {
		// The single-resource form wraps the resource in its own one-element list.
		davResourceList = new ArrayList<DAVResource>(1);
		davResourceList.add(davResource);
		this.overwriteChanges = overwriteChanges;
	}

	/**
	 * Constructor.
	 * 
	 * @param davResourceList list of DAV resources to refresh
	 * @param overwriteChanges should we overwrite changes?
	 */
	public RefreshDAVResourcesTransaction(final List<DAVResource> davResourceList, final boolean overwriteChanges) {
		// The list is held, not copied, so later changes by the caller affect process.
		this.davResourceList = davResourceList;
		this.overwriteChanges = overwriteChanges;
	}

	/**
	 * @see com.ralnoro.fsd.shared.services.content.DAVTransaction#process(com.ralnoro.services.webdav.DAVResourceInterface)
	 */
	public void process(final DAVResourceInterface remoteDAVResource) throws DAVException, RemoteException {
		for (final DAVResource davResource : davResourceList) {
			final DAVResourcePath davResourcePath = davResource.getInitialPath();

			remoteDAVResource.setPath(davResourcePath.getFullPath());

			// A missing resource throws and stops the loop, so earlier entries stay refreshed and
			// later ones do not.
			ContentServiceUtil.checkExists(davResourcePath, remoteDAVResource, true);
			// Overwrite uses read, which discards local edits; otherwise refresh is used, which
			// keeps them.
			if (overwriteChanges) {
				davResource.read(remoteDAVResource);
			} else {
				davResource.refresh(remoteDAVResource);
			}
		}
	}
}
