/*
 * Stand-in for a stored process of the stored-process server (the maker's server cannot be had): it
 * runs its StoredProcessProgram with the parameter values set on it.
 */
package com.ralnoro.services.storedprocess;

import com.ralnoro.services.information.metadata.MetadataInterface;

import java.util.HashMap;
import java.util.Map;

public class ProgramStoredProcess implements StoredProcess2Interface {

    private final StoredProcessProgram program;
    private Map<String, String> parameters = new HashMap<String, String>();

    public ProgramStoredProcess(StoredProcessProgram program) {
        this.program = program;
    }

    /** The metadata object that a stored process is registered under. */
    public static MetadataInterface metadata(final StoredProcessProgram program) {
        return () -> new ProgramStoredProcess(program);
    }

    @Override
    public void setParameterValues(Map<String, String> parameters) {
        this.parameters = new HashMap<String, String>(parameters);
    }

    @Override
    public Execution2Interface execute(boolean synchronous, String[] inputStreamNames, boolean debug, Map<String, String> options) {
        ProgramExecution execution = new ProgramExecution(parameters.get("_ENCODING"));
        execution.run(program, parameters);
        return execution;
    }
}
