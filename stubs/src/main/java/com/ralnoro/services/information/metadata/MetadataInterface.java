/* Stand-in for the platform's metadata object type (the maker's platform cannot be had). */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface MetadataInterface {

    /** Creates the service object that the metadata describes, such as a stored process. */
    Object newServiceObject() throws ServiceException, RemoteException;
}
