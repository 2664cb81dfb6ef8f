/* Stand-in for the platform's user context type (the maker's platform cannot be had). */
package com.ralnoro.services.user;

import java.util.List;

public interface UserContextInterface {

    /** The repositories already attached to the user. */
    List<?> getRepositories();
}
