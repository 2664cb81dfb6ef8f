/*
 * Resolves a metadata path to a stored process and wraps it in a StoredProcess bound to the given
 * session. Two cases end in STORED_PROCESS_NOT_FOUND: a lookup that returns null, and a service
 * object that is not a StoredProcess2Interface. ServiceException and RemoteException are wrapped
 * as NESTED_EXCEPTION with no StoredProcess attached.
 */
package com.ralnoro.fsd.shared.services.stp;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.storedprocess.StoredProcess2Interface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public class StoredProcessServiceImpl implements StoredProcessService {

/* (non-Javadoc)
 * @see com.ralnoro.fsd.shared.services.stp.StoredProcessService#getStoredProcessByPath(java.lang.String, com.ralnoro.services.user.UserContextInterface, com.ralnoro.services.session.SessionContextInterface, com.ralnoro.services.information.InformationServiceInterface)
 */
@Override
public StoredProcess getStoredProcessByPath(String path, UserContextInterface userContext,
	SessionContextInterface sessionContext, InformationServiceInterface informationService)
	throws StoredProcessException {
	StoredProcess2Interface storedProcess = null;
	try {
		PathUrl pathUrl = new PathUrl("sbip://METASERVER" + path);
		MetadataInterface metadata = informationService.getObjectByPath(userContext, pathUrl);
		if (metadata == null) {
			// This throw leaves the method directly, because none of the catch clauses below match
			// StoredProcessException.
			throw new StoredProcessException(
				StoredProcessException.StoredProcessExceptionReason.STORED_PROCESS_NOT_FOUND);
		}
		// A service object of another type fails this cast, and the catch below reports it as not
		// found.
		storedProcess = (StoredProcess2Interface) metadata.newServiceObject();
	} catch (ClassCastException e) {
		throw new StoredProcessException(
			StoredProcessException.StoredProcessExceptionReason.STORED_PROCESS_NOT_FOUND);
	} catch (ServiceException e) {
		throw new StoredProcessException(e, null);
	} catch (RemoteException e) {
		throw new StoredProcessException(e, null);
	}
	return new StoredProcess(storedProcess, sessionContext);
}

}
