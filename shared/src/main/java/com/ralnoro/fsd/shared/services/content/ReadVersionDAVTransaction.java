package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResourceInterface;
import com.ralnoro.services.webdav.Version;

import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.RemoteException;

/**
 * Provides logic for the retrieval of a specific version of a versionable {@link DAVResource} instance.
 * 
 */
public class ReadVersionDAVTransaction implements DAVTransaction {
	/** File to retrieve specific version for */
	private final DAVResource davResource;
	/** Name of version to retrieve */
	private final String versionName;
	/** Factory for creating new DAV resource instances */
	private final DAVResourceFactory davResourceFactory;
	/** Version we requested to retrieve */
	private DAVResource versionDAVResource;

	/**
	 * Constructor.
	 * 
	 * @param davResource resource to retrieve a version for
	 * @param versionName name of version to retrieve
	 * @param davResourceFactory the DAV resource factory for creating new instances
	 */
	public ReadVersionDAVTransaction(final DAVResource davResource, final String versionName, final DAVResourceFactory davResourceFactory) {
		this.davResource = davResource;
		this.versionName = versionName;
		this.davResourceFactory = davResourceFactory;
	}

	/**
	 * @see com.ralnoro.fsd.shared.services.content.DAVTransaction#process(com.ralnoro.services.webdav.DAVResourceInterface)
	 */
	public void process(final DAVResourceInterface remoteDAVResource) throws DAVException, RemoteException {
		final DAVResourcePath davResourcePath = davResource.getInitialPath();
		remoteDAVResource.setPath(davResourcePath.getFullPath());

		ContentServiceUtil.checkExists(davResourcePath, remoteDAVResource, true);

		try {
			// An unknown version name is handled by the remote getVersion call; only a malformed
			// href is wrapped here.
			final Version version = remoteDAVResource.getVersion(versionName);
			final String versionPath = new URI(version.getHref()).getPath();

			// The remote cursor is left on the version path after this call.
			remoteDAVResource.setPath(versionPath);

			final DAVResourcePath versionDAVResourcePath = DAVResourcePath.createFromFilePath(versionPath);
			versionDAVResource = davResourceFactory.createHistoricalDAVResource(versionDAVResourcePath, davResource.getUserId(), davResource.getDelegateId(), version, davResourcePath);

			versionDAVResource.read(remoteDAVResource);
			// The read version is kept in a field for getVersionDAVResource; it stays null if
			// process failed or never ran.
			return;

		} catch (URISyntaxException e) {
			throw new DAVException("Unable to get URL to previous version", e);
		}
	}

	/**
	 * Get the DAV resource which relates to the specified version of the specified versionable resource.
	 * 
	 * @return the historical version of the specified versionable resource.
	 */
	public DAVResource getVersionDAVResource() {
		return versionDAVResource;
	}
}
