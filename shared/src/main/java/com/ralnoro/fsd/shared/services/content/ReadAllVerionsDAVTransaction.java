package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResourceInterface;
import com.ralnoro.services.webdav.Version;

import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Provides logic for the retrieval of all versions for all versionable {@link DAVResource} instances in a collection.
 * 
 */
public class ReadAllVerionsDAVTransaction implements DAVTransaction {
	/** File(s) whose version list is required */
	private final Collection<? extends DAVResource> davResourceList;
	/** Factory for creating new DAV resource instances */
	private final DAVResourceFactory davResourceFactory;
	/** List of DAV resources containing all versions for the versionable resources in davResourceList */
	private List<DAVResource> allVersionsDAVResourceList;

	/**
	 * Constructor.
	 * 
	 * @param davResourceList versionable resources whose version list is required
	 * @param davResourceFactory the DAV resource factory for creating new instances
	 */
	public ReadAllVerionsDAVTransaction(final Collection<? extends DAVResource> davResourceList,
			final DAVResourceFactory davResourceFactory) {
		this.davResourceList = davResourceList;
		this.davResourceFactory = davResourceFactory;
	}

	/**
	 * @see com.ralnoro.fsd.shared.services.content.DAVTransaction#process(com.ralnoro.services.webdav.DAVResourceInterface)
	 */
	public void process(final DAVResourceInterface remoteDAVResource) throws DAVException, RemoteException {
		// Reset on every call, so the result reflects only the last process run.
		allVersionsDAVResourceList = new ArrayList<DAVResource>();
		for (final DAVResource davResource : davResourceList) {
			final DAVResourcePath davResourcePath = davResource.getInitialPath();
			remoteDAVResource.setPath(davResourcePath.getFullPath());

			ContentServiceUtil.checkExists(davResourcePath, remoteDAVResource, true);

			// Only previous versions are listed, so the current version is never in the result; a
			// resource with no history adds nothing.
			final List<String> versionNameList = remoteDAVResource.getPreviousVersionNames();
			for (final String versionName: versionNameList) {
				try {
					remoteDAVResource.setPath(davResourcePath.getFullPath());
					final Version version = remoteDAVResource.getVersion(versionName);
					// The version href may be an absolute URL; only its path part is usable by
					// setPath.
					final String versionPath = new URI(version.getHref()).getPath();

					// This moves the remote cursor onto the version, which is why the path is set
					// back to the resource before each version is looked up.
					remoteDAVResource.setPath(versionPath);

					final DAVResourcePath versionDAVResourcePath = DAVResourcePath.createFromFilePath(versionPath);
					// User and delegate are taken from the owning resource, and its path is given
					// as the latest path.
					final DAVResource versionDAVResource = davResourceFactory.createHistoricalDAVResource(versionDAVResourcePath, davResource.getUserId(), davResource.getDelegateId(), version, davResourcePath);

					versionDAVResource.read(remoteDAVResource);
					allVersionsDAVResourceList.add(versionDAVResource);

				} catch (URISyntaxException e) {
					// A malformed href aborts the whole run and discards every version gathered so
					// far.
					throw new DAVException("Unable to get URL to previous version", e);
				}
			}
		}
	}

	/**
	 * Get all versions of all resources in the input list.
	 * 
	 * @return list of DAV resources representing the file's versions
	 */
	public List<DAVResource> getAllVersionsDAVResourceList() {
		return allVersionsDAVResourceList;
	}
}
