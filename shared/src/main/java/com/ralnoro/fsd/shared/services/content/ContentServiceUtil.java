/*
 * Static helpers shared by the DAV transactions. They locate the user's DAV repository, convert
 * between property strings and dates or longs, and read and write single WebDAV properties. They
 * keep application metadata such as lock holder, deleter, modifier and change type in properties
 * whose names DAVContentService supplies. Most helpers act on whatever path the remote resource
 * currently holds, so callers set that path first. checkin combines the others: it validates,
 * moves, checks out, writes and checks in, and rolls back the checkout and the move if a later
 * step fails.
 */
package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.DAVRepository;
import com.ralnoro.services.information.DAVRepositoryInterface;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.RepositoryDef;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResourceInterface;
import com.ralnoro.services.webdav.PropertyName;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.webdav.lib.Property;

public class ContentServiceUtil
{
   private static Log log = LogFactory.getLog(ContentServiceUtil.class);

   private static final TimeZone GMT_TIME_ZONE;

   /**
    * Patterns in the order convertToDate tries them; convertToString always formats with index 0.
    */
   private static final List<SimpleDateFormat> formats;

   static {
      GMT_TIME_ZONE = TimeZone.getTimeZone("GMT");
      formats = new ArrayList<SimpleDateFormat>();
      for (SimpleDateFormat format : DAVRepository.formats) {
         // Each insert at index 0 reverses DAVRepository.formats, and the millisecond ISO pattern
         // added after the loop ends up first: for formats [A, B] the list becomes [ISO, B, A].
         formats.add(0, format);
      }
      formats.add(0, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US));
   }

   /**
    * Prefers a DAV repository the user context already holds. Otherwise it connects using the
    * first repository definition whose protocol is exactly "dav", so "DAV" does not match. It
    * throws RuntimeException when no definition matches, when connect returns null, or when the
    * connection is not a DAV repository, and wraps ServiceException and RemoteException the same
    * way.
    */
   public static DAVRepositoryInterface getDAVRepository(UserContextInterface userContext, InformationServiceInterface informationService) {

      try {
         List<?> userRepositories = userContext.getRepositories();
         for (Iterator<?> it = userRepositories.iterator(); it.hasNext();) {
            RepositoryInterface next = (RepositoryInterface)(it.next());
            if (next instanceof DAVRepositoryInterface) {
               return (DAVRepositoryInterface)next;
            }
         }

         RepositoryDef davReposDef = null;

         List<RepositoryDef> reposDefs = informationService.getReposDefs();
         for (RepositoryDef reposDef : reposDefs) {
            if (log.isDebugEnabled()) {
               log.debug("reposDef name:" + reposDef.getName() + " host:" + reposDef.getHost() + " port:" + reposDef.getPort() + " domain:" + reposDef.getDomain() + " protocol:" + reposDef.getProtocol());
            }
            if ("dav".equals(reposDef.getProtocol())) {
               davReposDef = reposDef;
               break;

            }
         }

         if (davReposDef != null) {
            RepositoryInterface repos = informationService.connect(userContext, davReposDef);
            if (repos == null) {
               throw new RuntimeException("Failed to connect to DAV server " + davReposDef);
            }
            if (repos instanceof DAVRepositoryInterface) {
               return (DAVRepositoryInterface)repos;
            }
         }
         throw new RuntimeException("DAV service not found");
      }
      catch (ServiceException ex) {
         throw new RuntimeException(ex);
      }
      catch (RemoteException ex) {
         throw new RuntimeException(ex);
      }
   }

   /**
    * Trims the input and returns null for null or blank text. It then tries each pattern in list
    * order and returns the first successful parse. If every pattern fails, it rethrows the first
    * failure, which comes from the ISO pattern.
    */
   public static Date convertToDate(String dateTimeStr) throws ParseException
   {
      dateTimeStr = StringUtils.trimToNull(dateTimeStr);
      if (dateTimeStr == null)
      {
         return null;
      }

      ParseException firstParseException = null;

      for (SimpleDateFormat format : formats)
      {
         try
         {
            // SimpleDateFormat is not thread-safe and these instances are shared statically, so
            // each one is locked while its zone is set and it parses. GMT matters because the ISO
            // pattern quotes its Z as literal text and so carries no zone of its own.
            synchronized (format)
            {
               format.setTimeZone(GMT_TIME_ZONE);
               return format.parse(dateTimeStr);
            }
         }
         catch (ParseException ex)
         {
            if (firstParseException == null)
            {
               firstParseException = ex;
            }
         }
      }
      throw firstParseException;
   }

   /**
    * Null gives null; otherwise the date is written in GMT with the first pattern, the millisecond
    * ISO form.
    */
   public static String convertToString(Date date)
   {
      if (date == null)
      {
         return null;
      }
      if (formats.isEmpty())
      {
         throw new RuntimeException("Unable to convert date attribute "
            + "value to string because no format patterns are defined "
            + "in DAVRepository.formats.");
      }
      SimpleDateFormat format = formats.get(0);
      synchronized (format)
      {
         format.setTimeZone(GMT_TIME_ZONE);
         return format.format(date);
      }
   }

   public static String convertToString(long value)
   {
      return Long.toString(value);
   }

   public static Long convertToLong(String longStr) throws NumberFormatException
   {
      // Null passes through as null so it stays distinct from zero; non-numeric text throws
      // NumberFormatException.
      return (longStr == null) ? null : Long.parseLong(longStr);
   }

   /**
    * Reads one property by name. A null or empty result gives null, exactly one match gives its
    * string value, and two or more throw DAVException.
    */
   public static String getAttributeAsString(final DAVResourceInterface remoteDAVResource, final String key) throws DAVException, RemoteException
   {
      Property[] properties = remoteDAVResource.getProperty(new PropertyName(key));
      if (properties == null)
      {
         return null;
      }
      else if (properties.length == 1)
      {
         return properties[0].getPropertyAsString();
      }
      else if (properties.length > 1)
      {
         throw new DAVException("More than one property with name \"" +
            key + "\" " + "found. Expected zero or one matches.");
      }
      return null;
   }

   public static Date getAttributeAsDate(final DAVResourceInterface remoteDAVResource, final String key)
      throws DAVException, RemoteException, ParseException
   {
      // A missing property gives null; text that no pattern can parse propagates as
      // ParseException.
      String value = getAttributeAsString(remoteDAVResource, key);
      if (value == null)
      {
         return null;
      }
      else
      {
         return convertToDate(value);
      }
   }

   public static void setAttribute(final DAVResourceInterface remoteDAVResource, final String key, final String value)
      throws DAVException, RemoteException
   {
      remoteDAVResource.setProperty(new PropertyName(key), value);
   }

   /**
    * The lock is only the lockedBy property holding the user id. unlock writes null to the same
    * property, and delete and undelete do the same with deletedBy. None of these four makes any
    * other remote call.
    */
   public static void lock(
      DAVResourceInterface remoteDAVResource,
      String userId, DAVContentService davContentService)
         throws DAVException, RemoteException
   {
      setAttribute(remoteDAVResource, davContentService.getLockedByAttributeName(), userId);
   }

   public static void unlock(
      DAVResourceInterface remoteDAVResource,
      DAVContentService davContentService) throws DAVException, RemoteException
   {
      setAttribute(remoteDAVResource, davContentService.getLockedByAttributeName(), null);
   }

   public static void delete(
      DAVResourceInterface remoteDAVResource,
      String userId, DAVContentService davContentService) throws DAVException, RemoteException
   {
      setAttribute(remoteDAVResource, davContentService.getDeletedByAttributeName(), userId);
   }

   public static void undelete(
      DAVResourceInterface remoteDAVResource,
      DAVContentService davContentService) throws DAVException, RemoteException
   {
      setAttribute(remoteDAVResource, davContentService.getDeletedByAttributeName(), null);
   }

   public static void setModifiedBy(
      DAVResourceInterface remoteDAVResource,
      String userId, DAVContentService davContentService) throws DAVException, RemoteException
   {
      setAttribute(remoteDAVResource, davContentService.getModifiedByAttributeName(), userId);
   }

   public static void setDelegate(
      DAVResourceInterface remoteDAVResource,
      String userId, DAVContentService davContentService) throws DAVException, RemoteException
   {
      setAttribute(remoteDAVResource, davContentService.getDelegateAttributeName(), userId);
   }

   public static void setChange(
      DAVResourceInterface remoteDAVResource,
      DAVResourceChange change, DAVContentService davContentService)
         throws DAVException, RemoteException
   {
      setAttribute(remoteDAVResource, davContentService.getChangeAttributeName(), change.name());
   }

   /**
    * The version number is the count of previous version names, so a resource with no history
    * gives 0. If the history cannot be read, the method returns 1 instead.
    */
   public static int getVersionNumber(
      DAVResourceInterface remoteDAVResource,
      DAVContentService davContentService) throws RemoteException
   {
      try {
         return remoteDAVResource.getPreviousVersionNames().size();
      }
      catch (DAVException e) {
         return 1;
      }
   }

   public static String checkLock(
      DAVResourceInterface remoteDAVResource, String userId, DAVContentService davContentService) throws DAVResourceLockedException, DAVException, RemoteException
   {
      // The holder is trimmed, so a blank lockedBy value counts as unlocked.
      String lockHolderUserId = StringUtils.trimToNull(getAttributeAsString(
         remoteDAVResource, davContentService.getLockedByAttributeName()));
      // Throws only when both ids are present and differ. Holder "a" with userId "b" throws;
      // userId null or no holder never throws. The holder, possibly null, is returned.
      if (userId != null && lockHolderUserId != null && !lockHolderUserId.equals(userId))
      {
         DAVResourcePath davResourcePath = DAVResourcePath.createFromFilePath(remoteDAVResource.getPath());
         throw new DAVResourceLockedException(davResourcePath, lockHolderUserId);
      }
      return lockHolderUserId;
   }

   /**
    * Compares the local version number with the remote count of previous versions. Equal means up
    * to date. If the remote is ahead and there are no local edits, the resource is simply reread.
    * If there are local edits, it throws a conflict carrying the last modifier and last-modified
    * date: local 3 with remote 4 and dirty throws.
    */
   public static void checkModifyingLatestVersion(DAVResource davResource, DAVResourceInterface remoteDAVResource, DAVContentService davContentService) throws DAVResourceConcurrentModificationException, DAVException, RemoteException
   {
      int versionNumberBeingUpdated = davResource.getVersionNumber();
      int latestVersionNumber = remoteDAVResource.getPreviousVersionNames().size();
      if (versionNumberBeingUpdated == latestVersionNumber)
      {
         return;
      }
      if (!davResource.isDirty())
      {
         davResource.read(remoteDAVResource);
         return;
      }
      String lastModifiedByUserId = getAttributeAsString(remoteDAVResource, davContentService.getModifiedByAttributeName());
      Date lastModifiedDate;
      try
      {
         // An unparseable last-modified value leaves the date null, so the conflict is still
         // reported rather than replaced by a parse error.
         lastModifiedDate = getAttributeAsDate(remoteDAVResource, "{DAV:}getlastmodified");
      }
      catch (ParseException e)
      {
         lastModifiedDate = null;
      }
      throw new DAVResourceConcurrentModificationException(
         davResource.getInitialPath(),
         lastModifiedByUserId,
         lastModifiedDate,
         versionNumberBeingUpdated,
         latestVersionNumber);
   }

   /**
    * Returns true only when the resource exists as the kind the path expects. A directory path on
    * an existing non-collection always throws DAVPathIsNotDirectoryException. Absence, including a
    * file path that names a collection, throws DAVNoSuchFileException or
    * DAVNoSuchDirectoryException when failOnError is set, and otherwise returns false.
    */
   public static boolean checkExists(DAVResourcePath path, DAVResourceInterface remoteDAVResource, boolean failOnError) throws DAVException, RemoteException
   {
      try {
         if (remoteDAVResource.exists()) {
            if (path.isFile()) {
               if (!remoteDAVResource.isCollection()) {
                  return true;
               }
            }
            else if (remoteDAVResource.isCollection()) {
               return true;
            } else {
               throw new DAVPathIsNotDirectoryException(path);
            }
         }
         if (failOnError) {
            if (path.isFile())
            {
               throw new DAVNoSuchFileException(path);
            }
            else
            {
               throw new DAVNoSuchDirectoryException(path);
            }
         }
         else
         {
            return false;
         }
      } catch (DAVException e) {
         throw e;
      }
   }

   /**
    * A resource counts as deleted when deletedBy holds non-blank text; whitespace alone counts as
    * not deleted.
    */
   public static boolean isFileDeleted(
      DAVResourceInterface remoteDAVResource,
      DAVContentService davContentService) throws RemoteException, DAVException
   {
      String deletedBy = StringUtils.trimToNull(
         getAttributeAsString(
            remoteDAVResource,
            davContentService.getDeletedByAttributeName()));

      return (deletedBy != null);
   }

   /**
    * Ensures the path's directory is a collection, creating it when isCollection says it is not or
    * throws.
    */
   public static void mkdir(DAVResourcePath directoryPath, DAVResourceInterface remoteDAVResource) throws DAVException, RemoteException
   {
      remoteDAVResource.setPath(directoryPath.getDirectoryPath());
      try {
         boolean collection = remoteDAVResource.isCollection();
         if (!collection) {
            remoteDAVResource.makeCollection();
         }
      } catch (DAVException e) {
         // Assumes a FileNotFound exception is thrown.
         remoteDAVResource.makeCollection();
      }
   }

   /**
    * Walks the given path object itself, calling rootDirectory and then downDirectory once per "/"
    * segment. After each step it creates the directory reached if it is not a collection. For
    * "a/b/c", "a" is never checked or created, while "a/b" and "a/b/c" are.
    */
   public static void mkdirs(DAVResourcePath path, DAVResourceInterface remoteDAVResource) throws DAVException, RemoteException
   {
      String directoryPath = path.getDirectoryPath();
      StringTokenizer tokenizer = new StringTokenizer(directoryPath, "/");
      path.rootDirectory();
      if (tokenizer.hasMoreTokens())
      {
         path.downDirectory(tokenizer.nextToken());
         while (tokenizer.hasMoreTokens())
         {
            path.downDirectory(tokenizer.nextToken());
            remoteDAVResource.setPath(path.getDirectoryPath());
            if (!remoteDAVResource.isCollection())
            {
               try
               {
                  remoteDAVResource.makeCollection();
               }
               catch (DAVException e)
               {
                  // Continue if directory now created
               }
            }
         }
      }
   }

   /**
    * Sets the standard WebDAV content type property on the current path.
    */
   public static void setContentType(DAVResourceInterface remoteDAVResource, String contentType) throws DAVException, RemoteException
   {
      setAttribute(remoteDAVResource, "{DAV:}getcontenttype", contentType);
   }

   /**
    * Writes a dirty resource to the server as a new version. It returns true after writing and
    * false when there was nothing to write. Any failure undoes the local changes, the checkout and
    * the move before being rethrown.
    */
   public static boolean checkin(DAVResource davResource, DAVResourceInterface remoteDAVResource) throws RemoteException, DAVException
   {
      final DAVResourcePath initialPath = davResource.getInitialPath();
      final String initialFullPath = initialPath.getFullPath();

      final boolean moved = davResource.isMoved();
      boolean movePerformed = false;

      boolean newFile = davResource.isNew();
      boolean checkoutPerformed = false;

      boolean deleted = false;

      // Detect error conditions before writing anything to the remote repository.
      try
      {
         remoteDAVResource.setPath(initialFullPath);
         boolean fileExists = ContentServiceUtil.checkExists(initialPath, remoteDAVResource, false);
         // A resource that is not new must already exist at its initial path.
         if (!fileExists && !newFile) {
            throw new DAVNoSuchFileException(initialPath);
         }

         if (moved || newFile)
         {
            DAVResourcePath newPath = davResource.getPath();
            remoteDAVResource.setPath(newPath.getFullPath());
            boolean targetFileExists = ContentServiceUtil.checkExists(newPath, remoteDAVResource, false);
            if (targetFileExists)
            {
               boolean targetFileDeleted = ContentServiceUtil.isFileDeleted(remoteDAVResource, davResource.getDAVContentService());
               // A moved file may never land on an existing target, even a deleted one. A new file
               // may only take the place of a deleted one. For a renamed file the exception names
               // the initial path; for a new file it passes null.
               if (moved || !targetFileDeleted)
               {
                  throw new DAVTargetFileAlreadyExistsException(newFile ? null : davResource.getInitialPath(), newPath, targetFileDeleted);
               }
               // A new file replaces a deleted one: take over the remote deleted state
               // while keeping the local deletedBy value.
               if (newFile && targetFileDeleted && !davResource.isOriginallyDeleted())
               {
                  String deletedBy = davResource.getDeletedBy();
                  davResource.refreshDeletedBy(ContentServiceUtil.getAttributeAsString(remoteDAVResource, davResource.getDAVContentService().getDeletedByAttributeName()));
                  davResource.setDeletedBy(deletedBy);
               }
            }
            // Back to the initial path, so the refresh and checkout below act on the existing
            // resource, not the target.
            remoteDAVResource.setPath(initialFullPath);
         }


         // Captured before refresh replaces the local state. For a new file replacing a deleted
         // remote one, it is retaken after refresh.
         int versionBeingModified = 0;
         if (fileExists)
         {
            versionBeingModified = davResource.getVersionNumber();
            davResource.refresh(remoteDAVResource);
            deleted = davResource.isOriginallyDeleted();
            if (newFile && deleted)
            {
               versionBeingModified = davResource.getVersionNumber();
            }
         }

         // Nothing to write: returns false before any move, checkout or write.
         if (!davResource.isDirty())
         {
            return false;
         }

         String userId = davResource.getUserId();

         if (fileExists)
         {
            // A deleted remote file skips the lock check; only the version check applies.
            if (deleted)
            {
               davResource.checkModifyingLatestVersion(versionBeingModified);
               davResource.setChange(DAVResourceChange.UNDELETED_AND_EDITED);
            }
            else
            {
               davResource.checkLock(userId);
               davResource.checkModifyingLatestVersion(versionBeingModified);
               davResource.setChange(DAVResourceChange.EDITED);
            }

            // The move comes before checkout, so checkout and write act at the new path.
            // movePerformed lets the catch block move the file back.
            if (moved)
            {
               final DAVResourcePath path = davResource.getPath();
               final String fullPath = path.getFullPath();
               remoteDAVResource.move(fullPath);
               remoteDAVResource.setPath(fullPath);
               davResource.refreshPath(path);
               movePerformed = true;
               if (deleted)
               {
                  davResource.setChange(DAVResourceChange.UNDELETED_RENAMED_AND_EDITED);
               }
               else
               {
                  davResource.setChange(DAVResourceChange.RENAMED_AND_EDITED);
               }
            }
         }
         else
         {
            // A resource that is not on the server yet gets empty contents here; davResource.write
            // then writes its data.
            remoteDAVResource.setContents(new byte[0]);
            davResource.setChange(DAVResourceChange.CREATED);
         }

         if (fileExists)
         {
            // If file is checked in, check it out.
            remoteDAVResource.doCheckout();
            if (remoteDAVResource.getStatusCode() == 405)
            {
               // Checkout not allowed: put the resource under version control and retry.
               remoteDAVResource.doControl();
               remoteDAVResource.doCheckout();
            }
            // Set only after checkout succeeds, so an earlier failure does not trigger an
            // uncheckout.
            checkoutPerformed = true;
         }

         // Set locally before write so they go out with it; createdBy and delegate are set only
         // while the resource is still new.
         davResource.setLastModifiedBy(userId);
         if (davResource.isNew())
         {
            davResource.setCreatedBy(userId);
            davResource.setDelegate(davResource.getDelegateId());
         }
         davResource.setHistoricalFileName(davResource.getFileName());

         davResource.write(remoteDAVResource);

         // An existing file is checked back in. A new one is put under version control only after
         // its first write.
         if (fileExists)
         {
            remoteDAVResource.doCheckin();
            // Cleared once checked in, so a failure in the read below does not uncheckout a
            // finished version.
            checkoutPerformed = false;
         }
         else
         {
            remoteDAVResource.doControl();
         }
         // Reloads local state from the server so the version number matches the new checkin.
         davResource.read(remoteDAVResource);
         return true;
      }
      catch (Exception e)
      {
         // Rollback order is local changes, then checkout, then move. Failures in the remote undo
         // steps are only logged, so the original exception is the one rethrown.
         davResource.undoChanges();
         if (checkoutPerformed)
         {
            try
            {
               remoteDAVResource.doUncheckout();
            }
            catch (Exception restoreException)
            {
               Log log = LogFactory.getLog(WriteDAVResourcesTransaction.class);
               log.warn("Error unchecking out file after write failed.", restoreException);
            }
         }
         if (movePerformed)
         {
            try {
               remoteDAVResource.move(initialFullPath);
               remoteDAVResource.setPath(initialFullPath);
               davResource.refreshPath(initialPath);
            }
            catch (Exception restoreException)
            {
               Log log = LogFactory.getLog(WriteDAVResourcesTransaction.class);
               log.warn("Error moving renamed file back to original location after write failed.", restoreException);
            }
         }
         throwDAVException(e);
      }
      // Reached only when the caught exception is a checked one other than DAVException or
      // RemoteException, which throwDAVException lets pass.
      return false;
   }

   /**
    * Rethrows runtime, DAV and remote exceptions as their own types. Any other exception returns
    * normally.
    */
   public static void throwDAVException(Exception e) throws DAVException, RemoteException {
      if (e instanceof RuntimeException) {
         throw (RuntimeException)e;
      }
      else if (e instanceof DAVException) {
         throw (DAVException)e;
      }
      else if (e instanceof RemoteException) {
         throw (RemoteException)e;
      }
   }
}
