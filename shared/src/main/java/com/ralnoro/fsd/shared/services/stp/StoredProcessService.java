package com.ralnoro.fsd.shared.services.stp;

import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

/**
 * Service for executing stored processes and handling the results.
 *
 */
public interface StoredProcessService {

/**
 * Creates a StoredProcess for the specified path in the Metadata Server.
 *
 * @param path
 * @param userContext
 * @param sessionContext
 * @param informationService
 * @return
 * @throws StoredProcessException
 */
StoredProcess getStoredProcessByPath(String path, UserContextInterface userContext,
	SessionContextInterface sessionContext, InformationServiceInterface informationService)
	throws StoredProcessException;

}
