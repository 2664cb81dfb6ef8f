/*
 * A DAVTransaction that points the remote resource at the resource's initial path and compares
 * versions through checkModifyingLatestVersion. A clean local resource that is behind is reread
 * from the server. A dirty one that is behind makes process throw
 * DAVResourceConcurrentModificationException.
 */
package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResourceInterface;

import java.rmi.RemoteException;

public class CheckForConcurrentModificationTransaction implements DAVTransaction
{
   private final DAVResource davResource;
   private boolean changed;
   public CheckForConcurrentModificationTransaction(DAVResource davResource)
   {
      this.davResource = davResource;
   }

   @Override
   public void process(DAVResourceInterface remoteDAVResource) throws DAVException, RemoteException
   {
      remoteDAVResource.setPath(davResource.getInitialPath().getFullPath());
      ContentServiceUtil.checkModifyingLatestVersion(davResource, remoteDAVResource, davResource.getDAVContentService());
   }

   public boolean getChanged()
   {
      return changed;
   }
}
