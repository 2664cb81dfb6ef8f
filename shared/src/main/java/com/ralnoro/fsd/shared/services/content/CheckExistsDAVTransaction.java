/*
 * A DAVTransaction that points the remote resource at the given path and records whether it exists
 * as the expected kind, file or directory. Callers read exists() after processTransaction has run
 * process; before that it is false.
 */
package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResourceInterface;

import java.rmi.RemoteException;

public class CheckExistsDAVTransaction implements DAVTransaction
{
   private final DAVResourcePath davResourcePath;
   private boolean exists;

   public CheckExistsDAVTransaction(DAVResourcePath davResourcePath)
   {
      this.davResourcePath = davResourcePath;
   }


   @Override
   public void process(DAVResourceInterface remoteDAVResource) throws DAVException, RemoteException
   {
      remoteDAVResource.setPath(davResourcePath.getFullPath());
      // With failOnError false, absence yields false instead of an exception, but a directory path
      // that names a non-collection still throws.
      exists = ContentServiceUtil.checkExists(davResourcePath, remoteDAVResource, false);
   }

   public boolean exists()
   {
      return exists;
   }
}
