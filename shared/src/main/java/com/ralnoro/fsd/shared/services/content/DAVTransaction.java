package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResourceInterface;

import java.rmi.RemoteException;

/**
 * Defines a class which contains code to be processed on a remote DAV repository.
 * 
 */
public interface DAVTransaction {
	/**
	 * Called to perform the logic of this transaction on the remote DAV repository.
	 * 
	 * @param resource the remote DAV resource
	 * 
	 * @throws DAVException on DAV errors
	 * @throws RemoteException on remoting errors
	 */
	public void process(DAVResourceInterface resource) throws DAVException, RemoteException;
}
