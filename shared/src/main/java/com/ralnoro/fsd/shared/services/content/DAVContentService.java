/*
 * Contract for reading and changing versioned WebDAV content addressed by DAVResourcePath. It
 * covers creation, reads, version history, refresh, lock and delete on DAVResource objects,
 * directory operations, and running a DAVTransaction against the remote resource. Failures mostly
 * surface as DAVContentServiceException, which is unchecked. Lock and concurrent-modification
 * failures have their own exception types. The attribute-name getters supply the property names
 * under which ContentServiceUtil stores application metadata.
 */
package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.webdav.DAVException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

public interface DAVContentService 
{
   ////////////////////////////////////////////////////////
   // CRUD Operations
   ////////////////////////////////////////////////////////
   DAVResource createDAVResource(DAVResourcePath path, String filename, String userId);

   Long readDAVResourceLastModified(DAVResourcePath path) throws DAVException, RemoteException;

   InputStream readContent(DAVResourcePath path) throws DAVContentServiceException;

   URL readURL(DAVResourcePath path) throws DAVException, RemoteException;

   Long readLastModified(DAVResourcePath path) throws DAVContentServiceException;

   List<DAVResource> readAllVersions(DAVResource davResource, DAVResourceFactory resourceFactory) throws DAVContentServiceException;

   List<DAVResource> readAllVersions(Collection<? extends DAVResource> davResources, DAVResourceFactory resourceFactory) throws DAVContentServiceException;

   DAVResource readVersion(DAVResource davResource, String historicalFileName, DAVResourceFactory resourceFactory) throws DAVContentServiceException;

   void refresh(DAVResource davResource, boolean strict) throws DAVContentServiceException;

   void refresh(List<DAVResource> davResource, boolean strict) throws DAVContentServiceException;

   public void lock(DAVResource davResource) throws DAVContentServiceException, DAVResourceLockedException;

   public void forceLock(DAVResource davResource) throws DAVContentServiceException, DAVResourceLockedException;

   public void unlock(DAVResource davResource) throws DAVContentServiceException, DAVResourceLockedException;

   public void forceUnlock(DAVResource davResource) throws DAVContentServiceException, DAVResourceLockedException;

   public void checkForConcurrentModification(DAVResource davResource) throws DAVContentServiceException, DAVResourceConcurrentModificationException;

   public void delete(DAVResource davResource) throws DAVContentServiceException, DAVResourceLockedException;

   public void permanentlyDelete(DAVResource davResource) throws DAVContentServiceException, DAVResourceLockedException;

   public void undelete(DAVResource davResource) throws DAVContentServiceException, DAVResourceLockedException;



   ////////////////////////////////////////////////////////
   // Directory operations
   ////////////////////////////////////////////////////////
   void createDirectories(DAVResourcePath... paths);

   boolean exists(DAVResourcePath path);

   /**
    * Runs a caller-built transaction. The transactions in this package set the remote resource's
    * path inside process before acting on it, and the caller reads their result afterwards.
    */
   void processTransaction(DAVTransaction trans) throws DAVContentServiceException;

   ////////////////////////////////////////////////////////
   // Misc public helper data
   ////////////////////////////////////////////////////////

   String getContentAsString(DAVResourcePath path, String defaultEncoding) throws DAVException, IOException, RemoteException;

   String getRootFolderPath();

   ////////////////////////////////////////////////////////
   // WebDAV attribute operations
   ////////////////////////////////////////////////////////
   String getCreatedByAttributeName();
   /**
    * ContentServiceUtil reads and writes properties under these names. lockedBy is used in lock,
    * unlock and checkLock; deletedBy in delete, undelete and isFileDeleted; modifiedBy in
    * setModifiedBy and conflict reports; delegate in setDelegate; change in setChange. Changing a
    * name leaves properties written under the old name unread.
    */
   String getModifiedByAttributeName();
   String getDelegateAttributeName();
   String getLockedByAttributeName();
   String getDeletedByAttributeName();
   String getAuthorAttributeName();
   String getBusinessObjectRefAttributeName();
   String getChangeAttributeName();
   String getFileNameAttributeName();

   boolean isApplicationAttribute(String attributeName);
}
