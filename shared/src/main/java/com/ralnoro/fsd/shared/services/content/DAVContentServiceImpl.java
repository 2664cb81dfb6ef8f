/*
 * Gives callers access to a WebDAV repository by wrapping each operation in a DAVTransaction
 * object and running it through processTransaction. processTransaction borrows a connection from
 * the repository's shared resource and runs the transaction under a fixed run-as security context.
 * The constructor resolves the repository and a root folder path once, and derives a set of
 * attribute names by putting an application prefix in front of fixed suffixes. Most public methods
 * build one specific transaction, hand it to processTransaction, then read the result back from
 * the transaction object, so a transaction's result getter is only meaningful after
 * processTransaction has returned. The class also builds DAVResource objects and hands itself to
 * each one.
 */
package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.DAVRepositoryInterface;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResourceInterface;
import com.ralnoro.services.webdav.SharedResourceInterface;
import com.ralnoro.services.webdav.Version;
import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of <code>DAVContentService</code> interface.
 *  
 */
public class DAVContentServiceImpl implements DAVContentService {

	/**
	 * Shared by all instances; used only to report a failure to release the connection at the end
	 * of processTransaction.
	 */
	private static final Log LOG = LogFactory.getLog(DAVContentServiceImpl.class);

	/**
	 * Name passed to getRootFolder in the constructor; whether a folder by this name is found
	 * decides which of the two ways rootFolderPath is computed.
	 */
	private static final String ROOT_FOLDER_NAME = "Products";
	/**
	 * Installed on the security context holder for the duration of every transaction, whatever
	 * context the calling thread already carries; the caller's own context is put back afterwards.
	 */
	private final SecurityContext runAsSecurityContext;

	/**
	 * Resolved once in the constructor from the user and the information service, and never
	 * reassigned here; all reads go through getDAVRepository.
	 */
	private DAVRepositoryInterface davRepository;

	// root folder path within the DAV repository
	private String rootFolderPath;
	
	/**
	 * Every attribute name built below starts with this prefix, so isApplicationAttribute returns
	 * true for each of them.
	 */
	private final String appAttributePrefix;
	/**
	 * Full attribute names, each the prefix followed by a fixed suffix and built once in the
	 * constructor; with a prefix of "APP_" this one becomes "APP_CREATED_BY".
	 */
	private final String createdByAttributeName;
	private final String modifiedByAttributeName;

	private final String delegateAttributeName;
	private final String lockedByAttributeName;
	private final String deletedByAttributeName;
	private final String authorAttributeName;
	private final String businessObjectRefAttributeName;
	private final String changeAttributeName;
	private final String fileNameAttributeName;

	public DAVContentServiceImpl(UserContextInterface securedUser, InformationServiceInterface informationService,
			SecurityContext runAsSecurityContext, String appAttributePrefix) {

		this.runAsSecurityContext = runAsSecurityContext;
		// Must run before the root folder lookup below, which reads this field through
		// getDAVRepository.
		davRepository = ContentServiceUtil.getDAVRepository(securedUser, informationService);

		
			// Each checked failure of the lookup is rethrown as an unchecked RuntimeException, so
			// construction fails instead of continuing with an unresolved root folder path.
			try {
				FolderInterface rootFolder = getDAVRepository().getRootFolder(ROOT_FOLDER_NAME);
				//
				// NOTE: The root folder may not exist; fall back to the repository base path
				//
				if(rootFolder==null) {
					String sep = "/";
					rootFolderPath = getDAVRepository().getBase();
					// Normalises the base so it starts and ends with a slash: a base of "files"
					// becomes "/files/", while "/files/" is left unchanged.
					if(!rootFolderPath.startsWith(sep)) {
						rootFolderPath = sep + rootFolderPath;
					}
					if(!rootFolderPath.endsWith(sep)) {
						rootFolderPath = rootFolderPath + sep;
					}
				}
				else {
					// use the path of the root folder's parent
					String rootUrl = rootFolder.getParent().getEntityURL();
					// Only the path component of the parent folder's URL is kept, dropping scheme,
					// host, query and fragment; unlike the fallback branch, no leading or trailing
					// slash is added, and a malformed URL raises URISyntaxException.
					rootFolderPath = new URI(rootUrl).getPath();
				}
				
			} catch (URISyntaxException e) {
				throw new RuntimeException("Unable to find root folder path.", e);
			} catch (ServiceException e) {
				throw new RuntimeException("Error accessing DAV repository.", e);
			} catch (RemoteException e) {
				throw new RuntimeException("Error accessing remote DAV repository.", e);
			}
		

		// Kept so isApplicationAttribute can test names against the same prefix used to build the
		// names below; these names are only built if the root folder lookup succeeded.
		this.appAttributePrefix = appAttributePrefix;

		createdByAttributeName = appAttributePrefix + "CREATED_BY";
		modifiedByAttributeName = appAttributePrefix + "MODIFIED_BY";

		delegateAttributeName = appAttributePrefix + "DELEGATE";
		lockedByAttributeName = appAttributePrefix + "LOCKED_BY";
		deletedByAttributeName = appAttributePrefix + "DELETED_BY";

		authorAttributeName = appAttributePrefix + "AUTHOR";
		businessObjectRefAttributeName = appAttributePrefix + "BUSINESS_OBJECT_REF";
		changeAttributeName = appAttributePrefix + "CHANGE";
		fileNameAttributeName = appAttributePrefix + "FILE_NAME";
	}
	
	/**
	 * Used by the constructor and by processTransaction for every repository access.
	 */
	protected DAVRepositoryInterface getDAVRepository() {
		return davRepository;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#getRootFolderPath()
	 */
	@Override
	public String getRootFolderPath() {
		// Either the path of the root folder's parent or the slash-wrapped repository base, as
		// resolved in the constructor.
		return rootFolderPath;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#getCreatedByAttributeName()
	 */
	@Override
	public String getCreatedByAttributeName() {
		return createdByAttributeName;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#getModifiedByAttributeName()
	 */
	@Override
	public String getModifiedByAttributeName() {
		return modifiedByAttributeName;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#getDelegateAttributeName()
	 */
	@Override
	public String getDelegateAttributeName() {
		return delegateAttributeName;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#getLockedByAttributeName()
	 */
	@Override
	public String getLockedByAttributeName() {
		return lockedByAttributeName;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#getDeletedByAttributeName()
	 */
	@Override
	public String getDeletedByAttributeName() {
		return deletedByAttributeName;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#getAuthorAttributeName()
	 */
	@Override
	public String getAuthorAttributeName() {
		return authorAttributeName;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#getBusinessObjectRefAttributeName()
	 */
	@Override
	public String getBusinessObjectRefAttributeName() {
		return businessObjectRefAttributeName;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#getChangeAttributeName()
	 */
	@Override
	public String getChangeAttributeName() {
		return changeAttributeName;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#getFileNameAttributeName()
	 */
	@Override
	public String getFileNameAttributeName() {
		return fileNameAttributeName;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#processTransaction(com.ralnoro.fsd.shared.services.content.DAVTransaction)
	 */
	@Override
	public void processTransaction(DAVTransaction transaction) throws DAVContentServiceException   {
		// Remote failures while getting the shared resource or its connection are wrapped in
		// DAVContentServiceException and thrown straight away, before the security context has
		// been switched.
		SharedResourceInterface sharedResource = null;
		try {
			sharedResource = getDAVRepository().getSharedResource();
		} catch (RemoteException e) {
			throw new DAVContentServiceException(e);
		}
		DAVResourceInterface remoteDAVResource;
		try {
			remoteDAVResource = sharedResource.getConnection();
		} catch (RemoteException e) {
			throw new DAVContentServiceException(e);
		}
		// Captured before switching so the finally block can restore the thread's previous context
		// even when the transaction throws.
		final SecurityContext originalSecurityContext = SecurityContextHolder.getSecurityContext();
		try {
			// The transaction runs with the run-as context rather than the caller's, so any code
			// reading the holder during process gets runAsSecurityContext.
			SecurityContextHolder.setSecurityContext(runAsSecurityContext);
			// Results stay inside the transaction object; the calling methods read them only after
			// this method returns.
			transaction.process(remoteDAVResource);
		} catch (RemoteException e) {
			// Remote and DAV failures from the transaction are both wrapped in
			// DAVContentServiceException; unchecked exceptions propagate as they are, after the
			// finally block has run.
			throw new DAVContentServiceException(e);
		} catch (DAVException e) {
			throw new DAVContentServiceException(e);
		} finally {
			// The context is restored before the connection is released, and a failure to release
			// is only logged, so it never replaces an exception already thrown by the transaction.
			SecurityContextHolder.setSecurityContext(originalSecurityContext);
			try {
				sharedResource.releaseConnection();
			} catch (RemoteException e) {
				LOG.error("Error releasing "+SharedResourceInterface.class.getSimpleName()+" connection.", e);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#readContent(com.ralnoro.fsd.shared.services.content.DAVResourcePath)
	 */
	@Override
	public InputStream readContent(DAVResourcePath davResourcePath) throws DAVContentServiceException {
		// The stream is taken from the transaction after processTransaction has released the
		// connection and restored the caller's context; the caller owns it and must close it, as
		// getContentAsString does.
		ReadDAVResourceContentTransaction transaction = new ReadDAVResourceContentTransaction(davResourcePath);
		processTransaction(transaction);
		return transaction.getDAVResourceInputStream();
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#readURL(com.ralnoro.fsd.shared.services.content.DAVResourcePath)
	 */
	@Override
	public URL readURL(DAVResourcePath davResourcePath) throws DAVContentServiceException {
		// Same pattern as readContent: the URL is read from the transaction once it has run.
		ReadDAVResourceURLTransaction transaction = new ReadDAVResourceURLTransaction(davResourcePath);
		processTransaction(transaction);
		return transaction.getDavResourceAsURL();
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#readLastModified(com.ralnoro.fsd.shared.services.content.DAVResourcePath)
	 */
	@Override
	public Long readLastModified(DAVResourcePath davResourcePath) throws DAVContentServiceException {
		// Uses the URL transaction, which also records the last-modified value;
		// readDAVResourceLastModified below follows the same steps.
		ReadDAVResourceURLTransaction transaction = new ReadDAVResourceURLTransaction(davResourcePath);
		processTransaction(transaction);
		return transaction.getDateLastModified();
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#getContentAsString(com.ralnoro.fsd.shared.services.content.DAVResourcePath, java.lang.String)
	 */
	@Override
	public String getContentAsString(DAVResourcePath davResourcePath, String encoding) throws DAVException, IOException, RemoteException {
		// The whole content is read into memory before it is decoded, so memory use grows with the
		// size of the resource.
		InputStream in = readContent(davResourcePath);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 1024-byte chunks until read returns -1; a 2500-byte resource might come
			// back as reads of 1024, 1024 and 452, then -1.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding happens once on the complete byte array, so a multi-byte character split
			// across two chunks is still decoded correctly; an unknown encoding name fails with
			// UnsupportedEncodingException, which is an IOException.
			return new String(out.toByteArray(), encoding);
		} finally {
			try {
				// A failure to close is logged as a warning and not thrown, so it cannot hide the
				// returned string or an earlier exception.
				in.close();
			} catch (IOException e) {
				Log log = LogFactory.getLog(DAVContentServiceImpl.class);
				log.warn("Error closing DAV resource content input stream.", e);
			}
		}
	}

	// Content Management Utility Methods

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#lock(com.ralnoro.fsd.shared.services.content.DAVResource)
	 */
	@Override
	public void lock(DAVResource davResource) throws DAVResourceLockedException, DAVContentServiceException {
		// lock and forceLock differ only in the boolean given to LockDAVResourceTransaction: false
		// here, true in forceLock.
		LockDAVResourceTransaction transaction = new LockDAVResourceTransaction(davResource, false);
		processTransaction(transaction);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#forceLock(com.ralnoro.fsd.shared.services.content.DAVResource)
	 */
	@Override
	public void forceLock(DAVResource davResource)  throws DAVContentServiceException, DAVResourceLockedException {
		// Same transaction type as lock, with the flag set to true.
		LockDAVResourceTransaction transaction = new LockDAVResourceTransaction(davResource, true);
		processTransaction(transaction);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#unlock(com.ralnoro.fsd.shared.services.content.DAVResource)
	 */
	@Override
	public void unlock(DAVResource davResource) throws DAVContentServiceException, DAVResourceLockedException {
		// unlock and forceUnlock share UnlockDAVResourceTransaction and differ only in the flag:
		// false here, true in forceUnlock.
		UnlockDAVResourceTransaction transaction = new UnlockDAVResourceTransaction(davResource, false);
		processTransaction(transaction);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#forceUnlock(com.ralnoro.fsd.shared.services.content.DAVResource)
	 */
	@Override
	public void forceUnlock(DAVResource davResource)throws DAVContentServiceException, DAVResourceLockedException {
		UnlockDAVResourceTransaction transaction = new UnlockDAVResourceTransaction(davResource, true);
		processTransaction(transaction);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#checkForConcurrentModification(com.ralnoro.fsd.shared.services.content.DAVResource)
	 */
	@Override
	public void checkForConcurrentModification(DAVResource davResource) throws DAVContentServiceException, DAVResourceConcurrentModificationException {
		// Nothing is read back from the transaction; any outcome of the check can only surface as
		// an exception from processTransaction.
		CheckForConcurrentModificationTransaction transaction = new CheckForConcurrentModificationTransaction(davResource);
		processTransaction(transaction);            
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#refresh(com.ralnoro.fsd.shared.services.content.DAVResource, boolean)
	 */
	@Override
	public void refresh(DAVResource davResource, boolean overwriteChanges) throws DAVContentServiceException {
		// Wraps one resource; the list overload below builds the same transaction type from a
		// list, so every resource in a list is refreshed over a single connection.
		RefreshDAVResourcesTransaction transaction = new RefreshDAVResourcesTransaction(davResource, overwriteChanges);
		processTransaction(transaction);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#refresh(java.util.List, boolean)
	 */
	@Override
	public void refresh(List<DAVResource> davResourceList, boolean overwriteChanges) throws DAVContentServiceException {
		RefreshDAVResourcesTransaction transaction = new RefreshDAVResourcesTransaction(davResourceList, overwriteChanges);
		processTransaction(transaction);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#delete(com.ralnoro.fsd.shared.services.content.DAVResource)
	 */
	@Override
	public void delete(DAVResource davResource) throws DAVContentServiceException, DAVResourceLockedException {
		// delete and permanentlyDelete use the same transaction type; only the flag differs, false
		// here and true in permanentlyDelete.
		DeleteDAVResourceTransaction transaction = new DeleteDAVResourceTransaction(davResource, false);
		processTransaction(transaction);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#permanentlyDelete(com.ralnoro.fsd.shared.services.content.DAVResource)
	 */
	@Override
	public void permanentlyDelete(DAVResource davResource) throws DAVContentServiceException, DAVResourceLockedException {
		DeleteDAVResourceTransaction transaction = new DeleteDAVResourceTransaction(davResource, true);
		processTransaction(transaction);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#undelete(com.ralnoro.fsd.shared.services.content.DAVResource)
	 */
	@Override
	public void undelete(DAVResource davResource) throws DAVContentServiceException, DAVResourceLockedException {
		UndeleteDAVResourceTransaction transaction = new UndeleteDAVResourceTransaction(davResource);
		processTransaction(transaction);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#readAllVersions(com.ralnoro.fsd.shared.services.content.DAVResource, com.ralnoro.fsd.shared.services.content.DAVResourceFactory)
	 */
	@Override
	public List<DAVResource> readAllVersions(DAVResource davResource, DAVResourceFactory davResourceFactory) throws DAVContentServiceException {
		// Wraps the resource in a one-element list and delegates, so single and multiple lookups
		// share one code path and one transaction.
		List<DAVResource> davResourceList = new ArrayList<DAVResource>(1);
		davResourceList.add(davResource);
		return readAllVersions(davResourceList, davResourceFactory);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#readAllVersions(java.util.Collection, com.ralnoro.fsd.shared.services.content.DAVResourceFactory)
	 */
	@Override
	public List<DAVResource> readAllVersions(Collection<? extends DAVResource> davResourceList, DAVResourceFactory davResourceFactory) throws DAVContentServiceException {
		// All resources in the collection are handled in one transaction over one connection; the
		// factory is handed to the transaction unchanged.
		ReadAllVerionsDAVTransaction transaction = new ReadAllVerionsDAVTransaction(davResourceList, davResourceFactory);
		processTransaction(transaction);
		return transaction.getAllVersionsDAVResourceList();
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.fsd.shared.services.content.DAVContentService#readVersion(com.ralnoro.fsd.shared.services.content.DAVResource, java.lang.String, com.ralnoro.fsd.shared.services.content.DAVResourceFactory)
	 */
	@Override
	public DAVResource readVersion(DAVResource davResource, String versionName, DAVResourceFactory davResourceFactory) throws DAVContentServiceException {
		// Returns whatever the transaction recorded for the named version once it has run.
		ReadVersionDAVTransaction transaction = new ReadVersionDAVTransaction(davResource, versionName, davResourceFactory);
		processTransaction(transaction);
		return transaction.getVersionDAVResource();
	}

	@Override
	public boolean isApplicationAttribute(String attributeName) {
		// A null name returns false instead of throwing; otherwise this is a plain prefix test, so
		// "APP_AUTHOR" matches a prefix of "APP_" while "AUTHOR" does not.
		return (attributeName!=null && attributeName.startsWith(appAttributePrefix));
	}

	@Override
	public void createDirectories(final DAVResourcePath ... directories) {

		// Anonymous transaction that captures the varargs array; directories are created in the
		// order given over one connection, a failing mkdir stops the loop before later
		// directories, and an empty array still borrows and releases a connection.
		DAVTransaction transaction = new DAVTransaction() {

			@Override
			public void process(DAVResourceInterface remoteDAVResource) throws DAVException, RemoteException {

				for(DAVResourcePath directoryPath : directories) {
					ContentServiceUtil.mkdir(directoryPath,  remoteDAVResource);
				}

			}

		};
		processTransaction(transaction);
	}

	@Override
	public DAVResource createDAVResource(DAVResourcePath davResourcePath, String userId, String delegateId) {
		// Only builds the object; nothing is read from or written to the repository here.
		return new DAVResource(davResourcePath, userId, delegateId, this);
	}
	
	public DAVResource createHistoricalDAVResource(DAVResourcePath davResourcePath, String userId, String delegateId, Version version, DAVResourcePath latestDAVResourcePath) {
		// Like createDAVResource, but also records the version and the path of the latest
		// resource; no repository call is made here either.
		return new DAVResource(davResourcePath, userId, delegateId, this, version, latestDAVResourcePath);
	}

	
	@Override
	public Long readDAVResourceLastModified(DAVResourcePath davResourcePath) throws DAVException,
	RemoteException {
		// Same steps and result as readLastModified, but declared with DAV and remote exceptions
		// instead of DAVContentServiceException.
		ReadDAVResourceURLTransaction transaction = new ReadDAVResourceURLTransaction(davResourcePath);
		processTransaction(transaction);
		return transaction.getDateLastModified();
	}
	
	@Override
	public boolean exists(DAVResourcePath davResourcePath) {
		// The answer is read from the transaction after it has run inside processTransaction.
		CheckExistsDAVTransaction transaction = new CheckExistsDAVTransaction(davResourcePath);
		processTransaction(transaction);
		return transaction.exists();
	}

}
