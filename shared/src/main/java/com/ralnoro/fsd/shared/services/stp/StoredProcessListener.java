/*
 * Callbacks that StoredProcess.execute calls only after the return and condition codes pass. The
 * order is _webout stream, then package entries in package order, then handleExecutionComplete.
 * Any exception a callback throws is wrapped by execute as NESTED_EXCEPTION.
 */
package com.ralnoro.fsd.shared.services.stp;

import com.ralnoro.io.InputStreamHeaderInterface;
import com.ralnoro.services.TransportException;
import com.ralnoro.services.publish.DatasetEntryInterface;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Listener to receive streams and results from {@link StoredProcess} execution results.
 *
 */
public interface StoredProcessListener {

public void handleWeboutStream(String streamName, InputStreamHeaderInterface streamHeader,
	InputStream in, StoredProcess storedProcess)
	throws IOException;

public void handlePackagedStream(String name, String mimeType, InputStream in,
	StoredProcess storedProcess)
	throws IOException;

public void handleDataset(DatasetEntryInterface entry, StoredProcess storedProcess)
	throws IOException, TransportException, SQLException;

public void handleExecutionComplete(StoredProcess storedProcess);

}
