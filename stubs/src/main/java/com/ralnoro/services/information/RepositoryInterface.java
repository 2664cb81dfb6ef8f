/* Stand-in for the platform's repository connection type (the maker's platform cannot be had). */
package com.ralnoro.services.information;

public interface RepositoryInterface {
}
