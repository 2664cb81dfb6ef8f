/* Stand-in for the platform's user context (the maker's platform cannot be had). */
package com.ralnoro.services.user;

import com.ralnoro.services.information.RepositoryInterface;

import java.util.Arrays;
import java.util.List;

public class UserContext implements UserContextInterface {

    private final String userId;
    private final List<RepositoryInterface> repositories;

    public UserContext(String userId, RepositoryInterface... repositories) {
        this.userId = userId;
        this.repositories = Arrays.asList(repositories);
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public List<RepositoryInterface> getRepositories() {
        return repositories;
    }
}
