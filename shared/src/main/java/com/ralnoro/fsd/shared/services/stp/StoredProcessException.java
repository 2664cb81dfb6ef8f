/*
 * Checked exception that carries a reason and, optionally, the StoredProcess it came from. The
 * cause-wrapping constructor always sets NESTED_EXCEPTION. toString gives the class name, the
 * reason and the cause, for example "StoredProcessException: NESTED_EXCEPTION.
 * java.rmi.RemoteException: ...".
 */
package com.ralnoro.fsd.shared.services.stp;

/**
 * Represents an exception from the {@link StoredProcessService} or {@link StoredProcess} classes.
 *
 */
public class StoredProcessException extends Exception {

private static final long serialVersionUID = 1L;

public enum StoredProcessExceptionReason {
	STORED_PROCESS_NOT_FOUND, NESTED_EXCEPTION, FAILURE_RETURN_CODE, FAILURE_CONDITION_CODE, EXECUTION_NOT_PREPARED
}

private final StoredProcessExceptionReason reason;

private final StoredProcess storedProcess;

public StoredProcessException(StoredProcessExceptionReason reason) {
	this.reason = reason;
	// Used where no StoredProcess exists yet, so callers must allow getStoredProcess to return
	// null.
	this.storedProcess = null;
}

public StoredProcessException(StoredProcessExceptionReason reason, StoredProcess storedProcess) {
	this.reason = reason;
	this.storedProcess = storedProcess;
}

public StoredProcessException(Exception cause, StoredProcess storedProcess) {
	super(cause);
	this.reason = StoredProcessExceptionReason.NESTED_EXCEPTION;
	this.storedProcess = storedProcess;
}

public StoredProcessExceptionReason getReason() {
	return reason;
}

public StoredProcess getStoredProcess() {
	return storedProcess;
}

@Override
public String toString() {
	StringBuilder result = new StringBuilder();
	// getSimpleName uses the runtime class, so a subclass prints its own name.
	result.append(this.getClass().getSimpleName());
	result.append(": ");
	result.append(reason.name());
	Throwable cause = this.getCause();
	if (cause != null) {
		result.append(". ");
		result.append(cause.toString());
	}
	return result.toString();
}
}
