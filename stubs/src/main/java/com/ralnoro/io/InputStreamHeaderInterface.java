/* Stand-in for the platform's stream header type (the maker's platform cannot be had). */
package com.ralnoro.io;

import java.rmi.RemoteException;

public interface InputStreamHeaderInterface {

    /** The name of the character set the stream's text is written in, or null when unknown. */
    String getCharacterEncoding() throws RemoteException;
}
