/* Stand-in for a data set entry of the platform's result package (the maker's platform cannot be had). */
package com.ralnoro.services.publish;

public interface DatasetEntryInterface extends EntryInterface {
}
