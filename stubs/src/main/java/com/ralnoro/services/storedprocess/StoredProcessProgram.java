/*
 * Stand-in for the code of a stored process on the stored-process server (the maker's server cannot
 * be had): a small program, given when the stored process is registered, that computes its output
 * from the parameters it receives.
 */
package com.ralnoro.services.storedprocess;

import java.util.Map;

public interface StoredProcessProgram {

    /**
     * Writes to the execution's _webout, may add packaged entries or set a condition code, and
     * returns the completion code (above 0 is success).
     */
    int run(Map<String, String> parameters, ProgramExecution execution) throws Exception;
}
