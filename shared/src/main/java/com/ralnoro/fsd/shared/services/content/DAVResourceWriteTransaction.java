package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResourceInterface;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A transaction that writes changes of a set of {@link DAVResource}s to the server.
 */
public interface DAVResourceWriteTransaction {

    /**
     * Lists the resources this transaction writes.
     */
    public List<DAVResource> getDAVResourceList();

    /**
     * Prepares the write operations before {@link #write(DAVResource, com.ralnoro.services.webdav.DAVResourceInterface)} is called.
     */
    public void prepare(final DAVResourceInterface resourceInterface) throws DAVException, RemoteException;

    /**
     * Call only after prepare has succeeded for the same interface.
     */
    public void write(DAVResource davResource, DAVResourceInterface davResourceInterface) throws DAVException, RemoteException;

}
