/*
 * Runs one stored process and passes its results to an optional listener. execute can lock the
 * session and sets _ENCODING to UTF-8 when it is absent. It then runs the process, waits for the
 * return code and fails on a bad return or condition code. If both codes pass, the listener
 * receives the _webout stream, then each binary or dataset package entry, then a completion call.
 * Finally the session is unlocked, and when autoCleanup is on the execution is destroyed. Turning
 * autoCleanup off keeps the execution available to getExecution, getOutputStream and
 * getConditionCode until cleanup is called.
 */
package com.ralnoro.fsd.shared.services.stp;

import com.ralnoro.io.InputStreamHeaderInterface;
import com.ralnoro.services.publish.BinaryFileEntryInterface;
import com.ralnoro.services.publish.DatasetEntryInterface;
import com.ralnoro.services.publish.EntryInterface;
import com.ralnoro.services.publish.ResultPackageInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.storedprocess.Execution2Interface;
import com.ralnoro.services.storedprocess.ExecutionException;
import com.ralnoro.services.storedprocess.StoredProcess2Interface;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides a wrapper around a stored process for executing stored processes and handling the results.
 *
 */
public class StoredProcess {

public static final String _WEBOUT = "_webout";

private final SessionContextInterface sessionContext;

private StoredProcess2Interface storedProcess;

private boolean autoLockSession = true;

private boolean autoCleanup = true;

private Execution2Interface execution;

/**
 * Stays -1 until execute has waited for completion, so a process that was never run counts as a
 * failure return code.
 */
private int returnCode = -1;

private StoredProcessListener listener;

public StoredProcess(StoredProcess2Interface storedProcess, SessionContextInterface sessionContext)
	throws StoredProcessException {
	this.storedProcess = storedProcess;
	this.sessionContext = sessionContext;
}

public StoredProcessListener getListener() {
	return listener;
}

public void setListener(StoredProcessListener listener) {
	this.listener = listener;
}

public void execute(Map<String, String> parameters)
	throws StoredProcessException {
	Object sessionLock = null;
	try {
		if (autoLockSession && sessionContext != null) {
			// The lock is held for the whole run and released in the finally block.
			sessionLock = sessionContext.lock(StoredProcess.class.getSimpleName());
		}
		if (parameters == null) {
			parameters = new HashMap<String, String>();
		}
		// Writes into the caller's own map when one was passed, so the caller sees the added
		// _ENCODING entry.
		if (parameters.get("_ENCODING") == null) {
			parameters.put("_ENCODING", "UTF-8");
		}
		// Add parameters to the execution
		storedProcess.setParameterValues(parameters);

		// Execute
		execution = storedProcess.execute(true, null, false, null);

		// Wait for completion
		returnCode = execution.waitForCompletion();

		// Handle exceptions
		for (ExecutionException e : execution.getExceptions()) {
			// Execution exceptions are only printed; whether the call fails depends on the return
			// and condition codes checked next.
			e.printStackTrace();
		}

		// Handle failure conditions
		if (hasFailureReturnCode()) {
			throw new StoredProcessException(
				StoredProcessException.StoredProcessExceptionReason.FAILURE_RETURN_CODE,
				this);
		}
		if (hasFailureConditionCode()) {
			throw new StoredProcessException(
				StoredProcessException.StoredProcessExceptionReason.FAILURE_CONDITION_CODE,
				this);
		}

		// Without a listener, execute only runs the process and checks its codes; no output is
		// read.
		if (listener != null) {
			// Handle stored process output
			InputStreamHeaderInterface streamHeader = execution
				.getInputStreamHeader(StoredProcess._WEBOUT);
			// A missing _webout stream skips its callback, but the package entries and the
			// completion call are still delivered.
			InputStream in = execution.getInputStream(StoredProcess._WEBOUT);
			if (in != null) {
				listener.handleWeboutStream(_WEBOUT, streamHeader, in, this);
			}

			// Handle package output
			ResultPackageInterface resultPackage = execution.getResultPackage();
			if (resultPackage != null) {
				for (EntryInterface entry : resultPackage.getEntries()) {
					// Package entries that are neither binary files nor datasets are skipped.
					if (entry instanceof BinaryFileEntryInterface) {
						BinaryFileEntryInterface binaryFileEntry = (BinaryFileEntryInterface) entry;
						listener.handlePackagedStream(
							binaryFileEntry.getName(),
							binaryFileEntry.getMIMEType(),
							binaryFileEntry.getInputStream(),
							this);
					} else if (entry instanceof DatasetEntryInterface) {
						DatasetEntryInterface dataSetEntry = (DatasetEntryInterface) entry;
						listener.handleDataset(dataSetEntry, this);
					}
				}
			}

			listener.handleExecutionComplete(this);
		}
	} catch (StoredProcessException e) {
		// Rethrown as is, so the catch below does not wrap these exceptions a second time as
		// NESTED_EXCEPTION.
		throw e;
	} catch (Exception e) {
		// Any other failure is wrapped as NESTED_EXCEPTION.
		throw new StoredProcessException(e, this);
	} finally {
		if (sessionLock != null) {
			try {
				// A failed unlock is printed rather than thrown, so it cannot replace an exception
				// already leaving execute.
				sessionContext.unlock(sessionLock);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (autoCleanup) {
			// Runs on success and on failure. After it, getConditionCode returns -1 because
			// execution is null, while getReturnCode keeps its value.
			cleanup();
		}
	}
}

/**
 * Cleans up the execution and releases any resources associated with it.
 */
public void cleanup() {
	try {
		if (execution != null) {
			execution.destroy();
			// Clearing the field makes a second cleanup do nothing and makes getOutputStream throw
			// EXECUTION_NOT_PREPARED.
			execution = null;
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}

public StoredProcess2Interface getStoredProcess() {
	return storedProcess;
}

public Execution2Interface getExecution() {
	return execution;
}

public OutputStream getOutputStream(String streamName)
	throws StoredProcessException {
	if (execution == null) {
		// Thrown with no StoredProcess attached, unlike the wrapped remote and state errors below.
		throw new StoredProcessException(StoredProcessException.StoredProcessExceptionReason.EXECUTION_NOT_PREPARED);
	}
	try {
		return execution.getOutputStream(streamName);
	} catch (RemoteException e) {
		throw new StoredProcessException(e, this);
	} catch (IllegalStateException e) {
		throw new StoredProcessException(e, this);
	}
}

/**
 * @return the return code, or -1 if the stored process hasn't been executed.
 */
public int getReturnCode() {
	return returnCode;
}

public int getConditionCode() {
	try {
		// Gives -1 both when there is no execution and when the remote call fails, so callers
		// cannot tell the two apart.
		return execution == null ? -1 : execution.getSASConditionCode();
	} catch (RemoteException e) {
		return -1;
	}
}

public boolean hasFailureReturnCode() {
	// Zero counts as a failure as well as the initial -1, so only positive return codes pass.
	return returnCode <= 0;
}

public boolean hasFailureConditionCode() {
	int conditionCode = getConditionCode();
	// Fails on -1, 2000 or 3000. Any other value passes, for example 0 gives false and 3000 gives
	// true.
	return conditionCode == -1 ? true : conditionCode == 2000 ? true : conditionCode == 3000 ? true
		: false;
}

public boolean getAutoLockSession() {
	return autoLockSession;
}

public void setAutoLockSession(boolean autoLockSession) {
	this.autoLockSession = autoLockSession;
}

public boolean getAutoCleanup() {
	return autoCleanup;
}

public void setAutoCleanup(boolean autoCleanup) {
	this.autoCleanup = autoCleanup;
}

/**
 * Creates an InputStreamReader for the supplied InputStream, guessing character set based on the supplied
 * InputStreamHeaderInterface and using UTF-8 if the character set cannot be determined.
 *
 * @param streamHeader
 *            the InputStreamHeaderInterface for 'in'
 * @param in
 *            the InputStream
 * @return the InputStreamReader
 * @throws RemoteException
 * @throws IOException
 */
public static InputStreamReader createInputStreamReader(InputStreamHeaderInterface streamHeader,
	InputStream in)
	throws RemoteException, IOException {
	// Get the character set for the stream, defaulting to UTF-8
	Charset charset = null;
	String characterEncoding;
	// The encoding is read only once, inside the condition, and only when a header exists.
	if (streamHeader != null && (characterEncoding = streamHeader.getCharacterEncoding()) != null) {
		try {
			// Any exception from an illegal or unsupported name leaves charset null, which leads
			// to the UTF-8 fallback below.
			charset = Charset.forName(characterEncoding);
		} catch (Exception e) {
			// Use default character set
		}
	}
	if (charset == null) {
		charset = Charset.forName("UTF-8");
	}
	return new InputStreamReader(in, charset);
}
}
