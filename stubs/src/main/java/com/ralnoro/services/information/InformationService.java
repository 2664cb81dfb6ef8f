/*
 * Stand-in for the platform's information service (the maker's platform cannot be had): a registry of
 * repository definitions with the repository each connects to, and of metadata objects by path.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InformationService implements InformationServiceInterface {

    private final Map<RepositoryDef, RepositoryInterface> repositories = new HashMap<RepositoryDef, RepositoryInterface>();
    private final List<RepositoryDef> reposDefs = new ArrayList<RepositoryDef>();
    private final Map<String, MetadataInterface> objects = new HashMap<String, MetadataInterface>();

    public void addRepository(RepositoryDef reposDef, RepositoryInterface repository) {
        reposDefs.add(reposDef);
        repositories.put(reposDef, repository);
    }

    /** Registers an object under its metadata path, for example "/Shared/Reports/Summary". */
    public void register(String path, MetadataInterface object) {
        objects.put(path, object);
    }

    @Override
    public List<RepositoryDef> getReposDefs() {
        return reposDefs;
    }

    @Override
    public RepositoryInterface connect(UserContextInterface userContext, RepositoryDef reposDef) {
        return repositories.get(reposDef);
    }

    @Override
    public MetadataInterface getObjectByPath(UserContextInterface userContext, PathUrl pathUrl) {
        return objects.get(pathUrl.getPath());
    }
}
