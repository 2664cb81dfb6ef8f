/* Stand-in for the stored-process server's execution type (the maker's server cannot be had). */
package com.ralnoro.services.storedprocess;

import com.ralnoro.io.InputStreamHeaderInterface;
import com.ralnoro.services.publish.ResultPackageInterface;

import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.List;

public interface Execution2Interface {

    /** Waits for the stored process to end and returns its completion code; above 0 is success. */
    int waitForCompletion() throws RemoteException;

    List<ExecutionException> getExceptions() throws RemoteException;

    InputStreamHeaderInterface getInputStreamHeader(String streamName) throws RemoteException;

    InputStream getInputStream(String streamName) throws RemoteException;

    ResultPackageInterface getResultPackage() throws RemoteException;

    OutputStream getOutputStream(String streamName) throws RemoteException;

    int getSASConditionCode() throws RemoteException;

    void destroy() throws RemoteException;
}
