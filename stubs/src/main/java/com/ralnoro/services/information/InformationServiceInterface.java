/* Stand-in for the platform's information service type (the maker's platform cannot be had). */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.List;

public interface InformationServiceInterface {

    List<RepositoryDef> getReposDefs() throws ServiceException, RemoteException;

    RepositoryInterface connect(UserContextInterface userContext, RepositoryDef reposDef) throws ServiceException, RemoteException;

    MetadataInterface getObjectByPath(UserContextInterface userContext, PathUrl pathUrl) throws ServiceException, RemoteException;
}
