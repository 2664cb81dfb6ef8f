/* Stand-in for the platform's result package type (the maker's platform cannot be had). */
package com.ralnoro.services.publish;

import java.util.List;

public interface ResultPackageInterface {

    List<EntryInterface> getEntries();
}
