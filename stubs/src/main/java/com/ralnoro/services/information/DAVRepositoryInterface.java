/* Stand-in for the platform's DAV repository type (the maker's DAV server cannot be had). */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.webdav.SharedResourceInterface;

import java.rmi.RemoteException;

public interface DAVRepositoryInterface extends RepositoryInterface {

    /** The root folder of that name, or null when there is none. */
    FolderInterface getRootFolder(String name) throws ServiceException, RemoteException;

    /** The repository's base path. */
    String getBase() throws ServiceException, RemoteException;

    SharedResourceInterface getSharedResource() throws RemoteException;
}
