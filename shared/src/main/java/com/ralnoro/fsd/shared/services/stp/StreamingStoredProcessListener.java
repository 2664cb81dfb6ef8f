package com.ralnoro.fsd.shared.services.stp;

import com.ralnoro.io.InputStreamHeaderInterface;
import com.ralnoro.services.TransportException;
import com.ralnoro.services.publish.DatasetEntryInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;

/**
 * Implementation of {@link StoredProcessListener} that passes the _webout stream to subclasses as a reader,
 * while providing space for subclasses to handle the other result types.
 *
 */
public abstract class StreamingStoredProcessListener implements StoredProcessListener {

@Override
public void handleWeboutStream(String streamName, InputStreamHeaderInterface streamHeader,
	InputStream in, StoredProcess storedProcess)
	throws IOException {
	// Decodes the stream using the header's encoding, falling back to UTF-8, before passing it to
	// subclasses.
	handleWeboutStream(StoredProcess.createInputStreamReader(streamHeader, in));
}

protected abstract void handleWeboutStream(InputStreamReader in)
	throws IOException;

/**
 * Empty defaults let subclasses override only the results they use; package entries and datasets
 * are otherwise discarded unread.
 */
@Override
public void handleExecutionComplete(StoredProcess storedProcess) {
}

@Override
public void handlePackagedStream(String name, String mimeType, InputStream in,
	StoredProcess storedProcess)
	throws IOException {
}

@Override
public void handleDataset(DatasetEntryInterface entry, StoredProcess storedProcess)
	throws IOException, TransportException, SQLException {
}

}
