/* Stand-in for the platform's metadata folder type (the maker's platform cannot be had). */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface FolderInterface {

    FolderInterface getParent() throws ServiceException, RemoteException;

    String getEntityURL() throws ServiceException, RemoteException;
}
