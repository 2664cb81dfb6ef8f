/*
 * Keeps an editable local copy of a WebDAV resource: its path, version number, pending content and
 * a map of attributes keyed by "{namespace}localName". Each attribute links to its unchanged
 * original, so local edits can be spotted, undone or merged. read replaces local state with the
 * remote properties, or only undoes local edits when the remote version matches. refresh merges
 * remote changes into local edits, and write pushes dirty attributes and pending content to the
 * remote resource. A resource built with a Version is historical and is never refreshed, and a new
 * file changes its initial path in place instead of recording a move.
 */
package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.fsd.shared.services.content.DAVResourceAttribute.DAVResourceCopiedAttribute;
import com.ralnoro.fsd.shared.services.content.DAVResourceAttribute.DAVResourceDateAttribute;
import com.ralnoro.fsd.shared.services.content.DAVResourceAttribute.DAVResourceLongAttribute;
import com.ralnoro.fsd.shared.services.content.DAVResourceAttribute.DAVResourceRemovedAttribute;
import com.ralnoro.fsd.shared.services.content.DAVResourceAttribute.DAVResourceStringAttribute;
import com.ralnoro.fsd.shared.services.content.DAVResourceAttribute.DAVResourceUnchangedAttribute;
import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResourceInterface;
import com.ralnoro.services.webdav.PropertyName;
import com.ralnoro.services.webdav.Version;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.webdav.lib.Property;

/**
 * Local edits live beside the remote state: newPath holds a pending move, content holds pending
 * bytes, and an attribute that is not its own original is a local change.
 */
public class DAVResource {
  /**
   * Throws NullPointerException if version is null, because the name is read without a check.
   */
  public static int parseVersionNumber(Version version) {
    return parseVersionNumber(version.getName());
  }

  /**
   * Worked examples: "1.4" gives pos 1 and substring "4", so the result is 5; "3" gives 0. A
   * suffix that is not a plain integer, such as "1.2.3", makes parseInt throw
   * NumberFormatException.
   */
  public static int parseVersionNumber(String name) {
    // The displayed version number is one more than the number following the
    // first '.' of the version name. A name without a '.' is version zero.
    final int pos = name.indexOf('.');
    if (pos == -1)
      return 0;
    return Integer.parseInt(name.substring(pos + 1)) + 1;
  }

  private static void populateAttributeMap(Map<String, DAVResourceAttribute> attributeMap,
      DAVResourceInterface remoteDAVResource) throws RemoteException, DAVException {
    Property[] properties = remoteDAVResource.getProperties();
    for (Property property : properties) {
      // Builds the same key shape as the literal keys used below, e.g. namespace "DAV:" and local
      // name "getcontentlength" give "{DAV:}getcontentlength". A later property with an equal key
      // replaces an earlier one.
      String name = '{' + property.getNamespaceURI() + '}' + property.getLocalName();
      attributeMap.put(name, new DAVResourceUnchangedAttribute(name, property));
    }
  }

  private final DAVContentService davContentService;
  private final String userId;
  private final String delegateId;
  /**
   * Starts true, so a resource counts as dirty and new until read loads it from the remote side.
   */
  private boolean newFile = true;
  private DAVResourcePath initialPath;
  /**
   * A non-null value is a pending move or rename, and it takes precedence over initialPath in
   * getPath.
   */
  private DAVResourcePath newPath;
  /**
   * Stays 0 unless a Version is passed to the constructor, or read, refresh or setVersionNumber
   * sets it.
   */
  private int versionNumber;
  private Version version;
  private DAVResourcePath latestDAVResourcePath;
  private DAVResourceContent content;
  private Map<String, DAVResourceAttribute> attributeMap = new HashMap<String, DAVResourceAttribute>();
  private long lastReadTime;

  public DAVResource(DAVResourcePath davResourcePath, String userId, String delegateId,
      DAVContentService davContentService) {
    this(davResourcePath, userId, delegateId, davContentService, null, null);
  }

  /**
   * A non-null version makes the resource historical and fixes its version number from the version
   * name. latestDAVResourcePath is used only by getLatestPath and as the fallback in
   * getHistoricalFileName.
   */
  public DAVResource(DAVResourcePath davResourcePath, String userId, String delegateId,
      DAVContentService davContentService, Version version,
      DAVResourcePath latestDAVResourcePath) {
    initialPath = davResourcePath;
    this.userId = userId;
    this.delegateId = delegateId;
    this.davContentService = davContentService;
    if (version != null) {
      this.version = version;
      versionNumber = parseVersionNumber(version);
    }
    this.latestDAVResourcePath = latestDAVResourcePath;
  }

  /**
   * A historical resource keeps its own version number and is always reloaded. A latest resource
   * is reloaded only when the remote version differs from the local one.
   */
  public void read(DAVResourceInterface remoteDAVResource) throws RemoteException, DAVException {
    int latestVersionNumber = versionNumber;
    if (!isHistorical()) {
      latestVersionNumber = ContentServiceUtil.getVersionNumber(remoteDAVResource,
          davContentService);
      if (latestVersionNumber == versionNumber) {
        // Version unchanged - discard local changes.
        undoChanges();
        // This early return leaves newFile and versionNumber as they were; only pending edits are
        // dropped.
        return;
      }
    }
    // Forget changes.
    newPath = null;
    // After this reset, every map entry is an unchanged attribute built from a remote property, so
    // none is dirty until edited.
    content = null;
    attributeMap.clear();
    populateAttributeMap(attributeMap, remoteDAVResource);
    newFile = false;
    versionNumber = latestVersionNumber;
  }

  public void refresh(DAVResourceInterface remoteDAVResource) throws RemoteException,
      DAVException {
    // The merge below decides per attribute whether the local or the remote value wins.
    if (isHistorical())
      return; // Only refresh the latest version.
    if (isNew())
      return; // A new file must have been newly added, so refresh has no effect.
    final int latestVersionNumber = ContentServiceUtil.getVersionNumber(remoteDAVResource,
        davContentService);
    if (latestVersionNumber == versionNumber)
      return; // Version unchanged - no need to refresh changes.
    // Entries are removed from this map as they are matched, so after the loop it holds only
    // properties that are new on the remote side.
    final Map<String, DAVResourceAttribute> newAttributeMap = new HashMap<String, DAVResourceAttribute>();
    populateAttributeMap(newAttributeMap, remoteDAVResource);
    for (Iterator<Map.Entry<String, DAVResourceAttribute>> iterator = attributeMap.entrySet()
        .iterator(); iterator.hasNext();) {
      Map.Entry<String, DAVResourceAttribute> entry = iterator.next();
      final DAVResourceAttribute attribute = entry.getValue();
      // An attribute is unchanged locally exactly when it is the same object as its original,
      // which is why identity, not equals, is tested below.
      final DAVResourceUnchangedAttribute originalAttribute = attribute.getOriginalAttribute();
      DAVResourceAttribute newAttribute = newAttributeMap.remove(attribute.getName());
      if (newAttribute == null) { // Attribute does not exist in remote file
        if (attribute == originalAttribute) {
          // Remove if unchanged.
          iterator.remove();
        } else {
          // Retain local change to attribute that was deleted in remote file.
          // The original attribute is set to null to indicate that the
          // corresponding attribute has been deleted remotely.
          attribute.setOriginalAttribute(null);
        }
      } else { // Attribute exists in remote file
        if (attribute == originalAttribute) {
          // Retain remote change to attribute that was unchanged locally.
          entry.setValue(newAttribute);
        } else {
          // Retain local change to attribute that was changed remotely.
          // Update original attribute to latest attribute's original.
          attribute.setOriginalAttribute(newAttribute.getOriginalAttribute());
        }
      }
    }
    // Add remote attributes to local attribute map.
    // At this point we are left with only newly added remote attributes.
    for (DAVResourceAttribute newAttribute : newAttributeMap.values()) {
      attributeMap.put(newAttribute.getName(), newAttribute);
    }
    // Set only after the merge, so an exception while reading remote properties leaves the old
    // version number and attribute map in place.
    versionNumber = latestVersionNumber;
  }

  /**
   * newFile and versionNumber are not touched. An entry with a null original is dropped, which
   * covers both locally added attributes and local edits whose remote property refresh found
   * deleted.
   */
  public void undoChanges() {
    content = null;
    newPath = null;
    for (Iterator<Map.Entry<String, DAVResourceAttribute>> iterator = attributeMap.entrySet()
        .iterator(); iterator.hasNext();) {
      final Map.Entry<String, DAVResourceAttribute> entry = iterator.next();
      final DAVResourceAttribute attribute = entry.getValue();
      final DAVResourceUnchangedAttribute originalAttribute = attribute.getOriginalAttribute();
      if (originalAttribute == null)
        // Undo add (No original attribute).
        iterator.remove();
      else if (originalAttribute != attribute)
        // Undo change.
        entry.setValue(originalAttribute);
    }
  }

  /**
   * Unlike move, this changes the committed path itself, so getInitialPath and checkLock's
   * exception report the new location.
   */
  public void refreshPath(DAVResourcePath path) {
    // Sets the path after a rename in the repository and discards any pending move.
    initialPath = path;
    newPath = null;
  }

  /**
   * Uses put directly instead of setAttribute, so the entry is an unchanged attribute with no
   * dirty state. write will not send it, and any pending local edit to the lock holder is
   * discarded.
   */
  public void refreshLockedBy(String lockedBy) {
    // Having locked a document, we can put its lockedBy attribute.
    // An unlocked document refreshes its lockedBy attribute to null.
    attributeMap.put(davContentService.getLockedByAttributeName(),
        new DAVResourceUnchangedAttribute(davContentService.getLockedByAttributeName(), lockedBy));
  }

  public void refreshDeletedBy(String deletedBy) {
    // Having deleted a document, we can put its deletedBy attribute.
    // An undeleted document refreshes its deletedBy attribute to null.
    attributeMap.put(davContentService.getDeletedByAttributeName(),
        new DAVResourceUnchangedAttribute(davContentService.getDeletedByAttributeName(), deletedBy));
  }

  /**
   * Dirty removed attributes are written one by one through their own write method. All other
   * dirty attributes are sent together in one setProperties call, with names and values kept in
   * matching order.
   */
  void write(DAVResourceInterface remoteDAVResource) throws RemoteException, DAVException {
    final Set<Map.Entry<String, DAVResourceAttribute>> entrySet = attributeMap.entrySet();
    final ArrayList<PropertyName> dirtyPropertyNameList = new ArrayList<PropertyName>(
        entrySet.size());
    final ArrayList<String> dirtyPropertyValueList = new ArrayList<String>(entrySet.size());
    for (Map.Entry<String, DAVResourceAttribute> entry : entrySet) {
      final DAVResourceAttribute attribute = entry.getValue();
      if (!attribute.isDirty()) {
        continue;
      }
      final String attributeName = entry.getKey();
      // Exact class comparison: only the removed-attribute class itself takes this path, so any
      // subclass of it would be sent through setProperties.
      if (attribute.getClass() == DAVResourceRemovedAttribute.class) {
        ((DAVResourceRemovedAttribute) attribute).write(attributeName, remoteDAVResource);
      } else {
        dirtyPropertyNameList.add(new PropertyName(attributeName));
        dirtyPropertyValueList.add(attribute.getValueAsString());
      }
    }
    final PropertyName[] propertyNames = dirtyPropertyNameList
        .toArray(new PropertyName[dirtyPropertyNameList.size()]);
    final String[] propertyValues = dirtyPropertyValueList.toArray(new String[dirtyPropertyValueList
        .size()]);
    // Skips the remote call when nothing but removals, or nothing at all, is dirty.
    if (propertyNames != null && propertyNames.length > 0) {
      remoteDAVResource.setProperties(propertyNames, propertyValues);
    }
    if (content != null) {
      InputStream in = null;
      try {
        final String contentType = content.getContentType();
        // The content type is set before the contents are uploaded, and only when the content
        // supplies one.
        if (contentType != null) {
          ContentServiceUtil.setContentType(remoteDAVResource, contentType);
        }
        in = content.getInputStream();
        remoteDAVResource.setContents(in);
      } catch (FileNotFoundException e) {
        throw new DAVException("Error getting DAV content input stream.", e);
      } catch (IOException e) {
        throw new DAVException("Error getting DAV content input stream.", e);
      } finally {
        // A failure to close is logged, not thrown, so it cannot hide an exception already thrown
        // from the try block.
        if (in != null) {
          try {
            in.close();
          } catch (Exception e) {
            Log log = LogFactory.getLog(DAVResource.class);
            log.warn("Error closing content input stream.", e);
          }
        }
      }
      // Reached only after setContents returns, so after a failed upload the content stays pending
      // and isDirty still reports true.
      content = null;
    }
  }

  public DAVContentService getDAVContentService() {
    return davContentService;
  }

  /**
   * Whitespace-only values count as absent: "  " gives null and " a " gives "a".
   */
  public String getAttributeAsString(String name) {
    final DAVResourceAttribute attribute = attributeMap.get(name);
    return attribute == null ? null : StringUtils.trimToNull(attribute.getValueAsString());
  }

  /**
   * Returns null when the attribute was added locally or its remote property was deleted, because
   * such entries have no original.
   */
  public String getOriginalAttributeAsString(String name) {
    DAVResourceAttribute attribute = attributeMap.get(name);
    if (attribute == null)
      return null;
    attribute = attribute.getOriginalAttribute();
    return attribute == null ? null : StringUtils.trimToNull(attribute.getValueAsString());
  }

  public Date getAttributeAsDate(String name) throws ParseException {
    final DAVResourceAttribute attribute = attributeMap.get(name);
    return attribute == null ? null : attribute.getValueAsDate();
  }

  public Long getAttributeAsLong(String name) {
    final DAVResourceAttribute attribute = attributeMap.get(name);
    return attribute == null ? null : attribute.getValueAsLong();
  }

  /**
   * The new attribute inherits the original of the entry it replaces. Repeated edits therefore
   * still compare against the remote value, and undoChanges restores that value rather than the
   * previous edit.
   */
  public void setAttribute(DAVResourceAttribute newAttribute) {
    final DAVResourceAttribute existingAttribute = attributeMap.put(newAttribute.getName(),
        newAttribute);
    if (existingAttribute != null) {
      newAttribute.setOriginalAttribute(existingAttribute.getOriginalAttribute());
    }
  }

  public void setAttribute(String name, String value) {
    // A null value becomes a removal marker instead of deleting the map entry, so write can remove
    // the remote property and undoChanges can restore it.
    if (value == null) {
      removeAttribute(name);
      return;
    }
    DAVResourceStringAttribute newAttribute = new DAVResourceStringAttribute(name, value);
    setAttribute(newAttribute);
  }

  public void setAttribute(String name, Date value) {
    if (value == null) {
      removeAttribute(name);
      return;
    }
    DAVResourceDateAttribute newAttribute = new DAVResourceDateAttribute(name, value);
    setAttribute(newAttribute);
  }

  public void setAttribute(String name, Long value) {
    if (value == null) {
      removeAttribute(name);
      return;
    }
    DAVResourceLongAttribute newAttribute = new DAVResourceLongAttribute(name, value);
    setAttribute(newAttribute);
  }

  /**
   * Goes through setAttribute so the marker keeps the original of any existing entry.
   */
  public void removeAttribute(String name) {
    setAttribute(new DAVResourceRemovedAttribute(name));
  }

  public boolean isNew() {
    return newFile;
  }

  public boolean isHistorical() {
    return version != null;
  }

  /**
   * Checks run from cheapest to costliest, and a new file is dirty whatever else holds.
   */
  public boolean isDirty() {
    if (newFile)
      return true;
    if (content != null)
      return true;
    if (newPath != null)
      return true;
    for (DAVResourceAttribute attribute : attributeMap.values()) {
      if (attribute.isDirty())
        return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return getPath().getFullPath();
  }

  public Version getVersion() {
    return version;
  }

  public String getVersionName() {
    return version == null ? null : version.getName();
  }

  /**
   * Non-historical resources built without a latest path report their initial path.
   */
  public DAVResourcePath getLatestPath() {
    return latestDAVResourcePath == null ? initialPath : latestDAVResourcePath;
  }

  public String getUserId() {
    return userId;
  }

  public String getDelegateId() {
    return delegateId;
  }

  public DAVResourcePath getInitialPath() {
    return initialPath;
  }

  /**
   * A pending move or rename shows here before write; getInitialPath keeps the committed location.
   */
  public DAVResourcePath getPath() {
    return newPath == null ? initialPath : newPath;
  }

  public int getVersionNumber() {
    return versionNumber;
  }

  public void setVersionNumber(int versionNumber) {
    this.versionNumber = versionNumber;
  }

  public DAVResourceChange getChange() {
    // A blank or missing change attribute reaches parse as null because getAttributeAsString trims
    // to null.
    return DAVResourceChange.parse(getAttributeAsString(davContentService.getChangeAttributeName()));
  }

  public void setChange(DAVResourceChange change) {
    // A null change marks the change attribute as removed.
    setAttribute(davContentService.getChangeAttributeName(), change == null ? null : change.name());
  }

  /**
   * Historical resources read their name from the file-name attribute, so a rename after that
   * version does not change it.
   */
  public String getFileName() {
    return isHistorical() ? getHistoricalFileName() : getPath().getFileName();
  }

  /**
   * A null name drops any pending path change, including one made by move, since both use newPath.
   */
  public void setFileName(String fileName) {
    if (fileName == null) {
      newPath = null;
      return;
    }
    if (newFile) {
      // A new file has no committed remote path yet, so no move is recorded.
      initialPath.setFileName(fileName);
    } else {
      if (newPath == null) {
        if (!initialPath.getFileName().equals(fileName)) {
          // The clone keeps later renames from changing initialPath. Example: initial "a.txt"
          // renamed to "b.txt" creates newPath; renaming back to "a.txt" makes it equal to
          // initialPath, and the next branch clears it.
          newPath = initialPath.clone();
          newPath.setFileName(fileName);
        }
      } else {
        newPath.setFileName(fileName);
        if (initialPath.equals(newPath)) {
          newPath = null;
        }
      }
    }
  }

  public String getHistoricalFileName() {
    final String historicalFileName = getAttributeAsString(davContentService
        .getFileNameAttributeName());
    // Without a recorded name, falls back to the file name of the latest path given at
    // construction.
    return historicalFileName == null ? latestDAVResourcePath.getFileName() : historicalFileName;
  }

  public void setHistoricalFileName(String historicalFileName) {
    setAttribute(davContentService.getFileNameAttributeName(), historicalFileName);
  }

  /**
   * A missing or blank content length gives 0.
   */
  public long getFileSize() {
    final Long value = getAttributeAsLong("{DAV:}getcontentlength");
    return value == null ? 0 : value.longValue();
  }

  public String getContentType() {
    return getAttributeAsString("{DAV:}getcontenttype");
  }

  /**
   * An unparseable date is reported as null, just like a missing one.
   */
  public Date getModifiedDttm() {
    try {
      return getAttributeAsDate("{DAV:}getlastmodified");
    } catch (ParseException e) {
      // Return null.
      return null;
    }
  }

  public String getModifiedBy() {
    return getAttributeAsString(davContentService.getModifiedByAttributeName());
  }

  public void setLastModifiedBy(String userId) {
    setAttribute(davContentService.getModifiedByAttributeName(), userId);
  }

  public String getDelegate() {
    return getAttributeAsString(davContentService.getDelegateAttributeName());
  }

  public void setDelegate(String delegateId) {
    setAttribute(davContentService.getDelegateAttributeName(), delegateId);
  }

  public String getLockedBy() {
    return getAttributeAsString(davContentService.getLockedByAttributeName());
  }

  public void setLockedBy(String userId) {
    setAttribute(davContentService.getLockedByAttributeName(), userId);
  }

  /**
   * A blank lock holder counts as unlocked because of the trimming in getAttributeAsString.
   */
  public boolean isLocked() {
    return getLockedBy() != null;
  }

  public String getCreatedBy() {
    return getAttributeAsString(davContentService.getCreatedByAttributeName());
  }

  public void setCreatedBy(String createdBy) {
    setAttribute(davContentService.getCreatedByAttributeName(), createdBy);
  }

  public Date getCreatedDttm() {
    try {
      return getAttributeAsDate("{DAV:}creationdate");
    } catch (ParseException e) {
      // Return null.
      return null;
    }
  }

  public DAVResourceContent getContent() {
    return content;
  }

  public void setContent(DAVResourceContent content) {
    this.content = content;
  }

  /**
   * Same rule as setFileName for the whole path: moving an existing resource back to its initial
   * path cancels the pending move.
   */
  public void move(DAVResourcePath davResourcePath) {
    if (newFile) {
      initialPath = davResourcePath;
    } else {
      if (davResourcePath.equals(initialPath)) {
        newPath = null;
      } else {
        newPath = davResourcePath;
      }
    }
  }

  public boolean isMoved() {
    return newPath != null;
  }

  /**
   * The collection is the map's live values view, so it reflects later changes to the attributes.
   */
  public Collection<DAVResourceAttribute> getAttributes() {
    return attributeMap.values();
  }

  public String getDeletedBy() {
    return getAttributeAsString(davContentService.getDeletedByAttributeName());
  }

  public void setDeletedBy(String deletedBy) {
    setAttribute(davContentService.getDeletedByAttributeName(), deletedBy);
  }

  public boolean isDeleted() {
    return getAttributeAsString(davContentService.getDeletedByAttributeName()) != null;
  }

  /**
   * Compares the committed remote state, so a resource deleted only locally returns false here
   * while isDeleted returns true.
   */
  public boolean isOriginallyDeleted() {
    return getOriginalAttributeAsString(davContentService.getDeletedByAttributeName()) != null;
  }

  public long getLastReadTime() {
    return lastReadTime;
  }

  public void setLastReadTime(long lastReadTime) {
    this.lastReadTime = lastReadTime;
  }

  /**
   * Passes when there is no lock or the lock belongs to userId, and returns the holder (null if
   * unlocked). A null userId fails against any existing lock.
   */
  public String checkLock(String userId) throws DAVResourceLockedException {
    final String lockedByUserId = getLockedBy();
    if (lockedByUserId != null && !lockedByUserId.equals(userId)) {
      throw new DAVResourceLockedException(getInitialPath(), lockedByUserId);
    }
    return lockedByUserId;
  }

  /**
   * On a mismatch, versionNumber is set to the caller's version before throwing. Example: local 5,
   * caller 4 gives an exception carrying 4 and 5, and versionNumber becomes 4, so a later read or
   * refresh that sees remote version 5 reloads.
   */
  public void checkModifyingLatestVersion(int versionBeingModified)
      throws DAVResourceConcurrentModificationException {
    if (versionBeingModified != versionNumber) {
      final int latestVersion = versionNumber;
      versionNumber = versionBeingModified;
      final String lastModifiedByUserId = getModifiedBy();
      final Date lastModifiedDate = getModifiedDttm();
      throw new DAVResourceConcurrentModificationException(initialPath, lastModifiedByUserId,
          lastModifiedDate, versionBeingModified, latestVersion);
    }
  }

  /**
   * Examples: "report.pdf" gives "pdf", "archive." gives null, "README" gives null, ".bashrc"
   * gives "bashrc".
   */
  public String getFileExtension() {
    String fileName = getFileName();
    if (fileName == null) {
      return null;
    }
    int pos = fileName.lastIndexOf('.');
    if (pos == -1) {
      return null;
    }
    if (pos + 1 >= fileName.length()) {
      return null;
    }
    return fileName.substring(pos + 1);
  }

  /**
   * Builds a new, unsaved resource in the given directory with the same file name, version 0,
   * content read from the given stream and copies of the application attributes only.
   */
  public DAVResource createCopy(final DAVResourcePath directoryDAVResourcePath,
      final InputStream inputStream, final String userId, final String delegateId) {
    final DAVResourcePath copyFilePath = DAVResourcePath.getFilePath(
        directoryDAVResourcePath.getDirectoryPath(), getFileName());
    // Built without a Version, so the copy is not historical even when the source is. Its file
    // name comes from getFileName, which is the historical name for a historical source.
    DAVResource copy = new DAVResource(copyFilePath, userId, delegateId, davContentService);
    copy.newFile = true;
    copy.newPath = null;
    copy.versionNumber = 0;
    // The new content wraps both this resource and the caller's stream; write on the copy uploads
    // it.
    copy.content = new WrappedDAVResourceContent(this, inputStream);
    for (final DAVResourceAttribute attribute : getAttributes()) {
      if (davContentService.isApplicationAttribute(attribute.getName())) {
        // Attributes the content service does not class as application attributes, such as
        // "{DAV:}getcontentlength", are not copied.
        copy.setAttribute(new DAVResourceCopiedAttribute(attribute));
      }
    }
    // These calls run after the copy loop, so they replace any copied creator, delegate or
    // modifier with the caller's values.
    copy.setCreatedBy(userId);
    copy.setAttribute(copy.getDAVContentService().getDelegateAttributeName(), delegateId);
    copy.setLastModifiedBy(userId);
    // Sets a removal marker, so a lock copied from the source does not carry over to the copy.
    copy.setLockedBy(null);
    return copy;
  }
}
