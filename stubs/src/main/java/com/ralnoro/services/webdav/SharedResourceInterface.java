/* Stand-in for the platform's pool of WebDAV connections (the maker's DAV server cannot be had). */
package com.ralnoro.services.webdav;

import java.rmi.RemoteException;

public interface SharedResourceInterface {

    DAVResourceInterface getConnection() throws RemoteException;

    void releaseConnection() throws RemoteException;
}
