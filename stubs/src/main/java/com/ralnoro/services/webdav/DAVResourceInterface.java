/*
 * Stand-in for the platform's WebDAV connection with DeltaV versioning (the maker's DAV server cannot
 * be had). Every call acts on the path last given to setPath.
 */
package com.ralnoro.services.webdav;

import java.io.InputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.List;

import org.apache.webdav.lib.Property;

public interface DAVResourceInterface {

    void setPath(String path) throws DAVException, RemoteException;

    String getPath();

    boolean exists() throws DAVException, RemoteException;

    boolean isCollection() throws DAVException, RemoteException;

    void makeCollection() throws DAVException, RemoteException;

    /** The paths of the direct children of the directory. */
    List<String> getChildrenList(String directoryPath) throws DAVException, RemoteException;

    void setContents(byte[] contents) throws DAVException, RemoteException;

    void setContents(InputStream contents) throws DAVException, RemoteException;

    InputStream getContentsInputStream() throws DAVException, RemoteException;

    URL getURL() throws DAVException, RemoteException;

    void move(String newPath) throws DAVException, RemoteException;

    void delete() throws DAVException, RemoteException;

    /** The property's values, or null when it is absent. */
    Property[] getProperty(PropertyName name) throws DAVException, RemoteException;

    Property[] getProperties() throws DAVException, RemoteException;

    void setProperty(PropertyName name, String value) throws DAVException, RemoteException;

    void setProperties(PropertyName[] names, String[] values) throws DAVException, RemoteException;

    void removeProperty(PropertyName name) throws DAVException, RemoteException;

    void doControl() throws DAVException, RemoteException;

    void doCheckout() throws DAVException, RemoteException;

    void doCheckin() throws DAVException, RemoteException;

    void doUncheckout() throws DAVException, RemoteException;

    /** The HTTP status of the last versioning call, such as 405 for a checkout that is not allowed. */
    int getStatusCode();

    /** The names of the recorded versions, oldest first. */
    List<String> getPreviousVersionNames() throws DAVException, RemoteException;

    Version getVersion(String name) throws DAVException, RemoteException;
}
