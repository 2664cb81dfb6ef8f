package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResourceInterface;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides logic for the refresh of the {@link DAVResource} instance list maintained by a {@link DirectoryDAVResource}
 * instance. Only those entries which are {@link DAVResource} instances and not nested DAV collections are represented
 * in the collection of {@link DAVResource} instances this transaction operates on.
 */
public abstract class RefreshDirectoryFileListDAVTransaction implements DAVTransaction {
	/**
	 * Not final, though it is only assigned here.
	 */
	private static Log LOG = LogFactory.getLog(RefreshDirectoryFileListDAVTransaction.class);

	/** The instance which holds the DAV resource list */
	private final Map<String, DAVResource> davResourceByFileNameMap;
	/** Factory for creating new DAV resource instances */
	private final DAVResourceFactory davResourceFactory;
	/** The user id */
	private final String userId;
	/** The delegate id */
	private final String delegateId;

	/**
	 * Constructor.
	 * 
	 * @param davResourceByFileNameMap map of file names to DAVResource objects
	 * @param userId the user id
	 * @param delegateId the delegate id
	 * @param davResourceFactory the DAV resource factory for creating new instances
	 */
	public RefreshDirectoryFileListDAVTransaction(final Map<String, ? extends DAVResource> davResourceByFileNameMap, final String userId,
			final String delegateId, final DAVResourceFactory davResourceFactory) {
		// Unchecked cast: the transaction puts plain DAVResource values into the caller's map, so
		// the caller must not rely on a narrower value type.
		this.davResourceByFileNameMap = (Map<String, DAVResource>)davResourceByFileNameMap;
		this.userId = userId;
		this.delegateId = delegateId;
		this.davResourceFactory = davResourceFactory;
	}

	/**
	 * Get the directory path to be refreshed.
	 * 
	 * @return the directory path
	 * @param resource the remote DAV resource object
	 * @exception DAVException if any problem retrieving the DAV resource
	 * @exception RemoteException if any problem communicating with the DAV server
	 */
	protected abstract DAVResourcePath getDirectoryPath(DAVResourceInterface resource) throws DAVException, RemoteException;

	/**
	 * Refreshes the map of DAVResources with the files contained in the directory, reading any that have not been
	 * read during this pass and removing entries that are no longer present.
	 * 
	 * @param remoteDAVResource the remote DAV resource object
	 * @exception DAVException if any problem retrieving the DAV resource
	 * @exception RemoteException if any problem communicating with the DAV server
	 */
	public void process(final DAVResourceInterface remoteDAVResource) throws DAVException, RemoteException {
		// Get the directory path
		final DAVResourcePath directoryPath = getDirectoryPath(remoteDAVResource);
		// A null directory means there is nothing to show, so the map is emptied rather than left
		// stale.
		if (directoryPath == null) {
			// Clear out the old contents
			davResourceByFileNameMap.clear();
			return;
		}

		remoteDAVResource.setPath(directoryPath.getFullPath());

		try {
			// A missing path or a non-directory is treated as an empty directory; other DAV errors
			// propagate with the map untouched.
			ContentServiceUtil.checkExists(directoryPath, remoteDAVResource, true);
		} catch (DAVNoSuchDirectoryException e) {
			// Clear out the old contents
			davResourceByFileNameMap.clear();
			return;
		} catch (DAVPathIsNotDirectoryException e) {
			// Clear out the old contents
			davResourceByFileNameMap.clear();
			return;
		}

		// This marks the pass: a resource whose last read time is before it has not yet been seen
		// in this run.
		final long currentTime = System.currentTimeMillis();
		final long start = System.currentTimeMillis();

		final String directoryPathStr = directoryPath.getDirectoryPath();

		// Set resource back to directory
		remoteDAVResource.setPath(directoryPathStr);

		// Get the paths of the entries present in the directory
		final List<String> childPathList = remoteDAVResource.getChildrenList(directoryPathStr);

		for (final String childPath : childPathList) {
			remoteDAVResource.setPath(childPath);

			final DAVResourcePath davResourcePath = DAVResourcePath.createFromFilePath(childPath);
			final String fileName = davResourcePath.getFileName();

			// If the path is to a directory then it is a nested collection
			if (remoteDAVResource.isCollection()) {
				// Nested folders are dropped in case a file of the same name was previously
				// cached.
				davResourceByFileNameMap.remove(davResourcePath.getFileName());
			} else {
				// Get or create the DAVResource object
				DAVResource davResource = davResourceByFileNameMap.get(davResourcePath.getFileName());

				// The cached object is reused so callers holding references see it updated in
				// place.
				davResource = buildDAVResource(davResource, remoteDAVResource, davResourceFactory, DAVResourcePath.createFromFilePath(childPath), userId, delegateId);
				if (davResource != null) {
					davResourceByFileNameMap.put(fileName, davResource);

					// Only read if we haven't read the resource this pass
					if (davResource.getLastReadTime() < currentTime) {
						// The path is taken from the resource, which may differ from the child
						// path if it was reused.
						remoteDAVResource.setPath(davResource.getPath().toString());
						davResource.read(remoteDAVResource);
						davResource.setLastReadTime(currentTime);
					}
				}
			}
		}

		final long end = System.currentTimeMillis();
		if (LOG.isDebugEnabled()) {
			LOG.debug("Load time for " + directoryPathStr + ": " + ((end - start) / 1000.0) + "s");
		}

		// Remove any DAVResources which have not been read, as they are no longer present in the directory
		final Iterator<? extends DAVResource> iter = davResourceByFileNameMap.values().iterator();
		while (iter.hasNext()) {
			final DAVResource davResource = iter.next();
			// Anything not stamped in this pass is gone from the directory. A resource whose read
			// throws aborts the pass before this sweep, leaving the map part-updated.
			if (davResource.getLastReadTime() < currentTime) {
				iter.remove();
			}
		}
	}

	/**
	 * Build the DAV resource to represent the supplied remote DAV resource.
	 * 
	 * @param currentDAVResource the existing DAV resource for the file, or null
	 * @param remoteDAVResource the remote DAV resource object
	 * @param davResourceFactory the DAV resource factory for creating new instances
	 * @param path the path of the file
	 * @param userId the user id
	 * @param delegateId the delegate id
	 * @return {@code currentDAVResource} if not null, otherwise a new DAV resource
	 * @throws DAVException if any problem retrieving the DAV resource
	 * @throws RemoteException if any problem communicating with the DAV server
	 */
	protected DAVResource buildDAVResource(final DAVResource currentDAVResource, final DAVResourceInterface remoteDAVResource,
			final DAVResourceFactory davResourceFactory, final DAVResourcePath path, final String userId, final String delegateId)
			throws RemoteException, DAVException {
		// Reuse the existing DAVResource if there is one
		if (currentDAVResource != null) {
			// Subclasses may override this to filter entries; returning null keeps the file out of
			// the map.
			return currentDAVResource;
		}
		return davResourceFactory.createDAVResource(path, userId, delegateId);
	}
}
