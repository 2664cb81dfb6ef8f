/* Stand-in for the stored-process server's stored process type (the maker's server cannot be had). */
package com.ralnoro.services.storedprocess;

import java.rmi.RemoteException;
import java.util.Map;

public interface StoredProcess2Interface {

    void setParameterValues(Map<String, String> parameters) throws RemoteException;

    Execution2Interface execute(boolean synchronous, String[] inputStreamNames, boolean debug, Map<String, String> options)
        throws RemoteException;
}
