/*
 * Stand-in for an execution on the stored-process server (the maker's server cannot be had): it holds
 * what a StoredProcessProgram wrote to _webout, in the _ENCODING charset, its packaged entries, its
 * codes and the exceptions it raised.
 */
package com.ralnoro.services.storedprocess;

import com.ralnoro.io.InputStreamHeaderInterface;
import com.ralnoro.services.publish.EntryInterface;
import com.ralnoro.services.publish.ResultPackageInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramExecution implements Execution2Interface {

    private static final String WEBOUT = "_webout";

    private final String encoding;
    private final ByteArrayOutputStream weboutBytes = new ByteArrayOutputStream();
    private final Writer webout;
    private final List<EntryInterface> entries = new ArrayList<EntryInterface>();
    private final List<ExecutionException> exceptions = new ArrayList<ExecutionException>();
    private final Map<String, ByteArrayOutputStream> outputStreams = new HashMap<String, ByteArrayOutputStream>();
    private int completionCode;
    private int conditionCode;
    private boolean destroyed;

    ProgramExecution(String encoding) {
        this.encoding = encoding;
        this.webout = new OutputStreamWriter(weboutBytes, Charset.forName(encoding));
    }

    void run(StoredProcessProgram program, Map<String, String> parameters) {
        try {
            completionCode = program.run(parameters, this);
        } catch (Exception e) {
            exceptions.add(new ExecutionException("Stored process failed", e));
            completionCode = -1;
        }
    }

    /** The _webout stream, for the program to write to. */
    public Writer getWebout() {
        return webout;
    }

    public void addEntry(EntryInterface entry) {
        entries.add(entry);
    }

    public void setConditionCode(int conditionCode) {
        this.conditionCode = conditionCode;
    }

    @Override
    public int waitForCompletion() {
        return completionCode;
    }

    @Override
    public List<ExecutionException> getExceptions() {
        return exceptions;
    }

    @Override
    public InputStreamHeaderInterface getInputStreamHeader(String streamName) {
        return WEBOUT.equals(streamName) ? () -> encoding : null;
    }

    @Override
    public InputStream getInputStream(String streamName) {
        if (!WEBOUT.equals(streamName)) {
            return null;
        }
        try {
            webout.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new ByteArrayInputStream(weboutBytes.toByteArray());
    }

    @Override
    public ResultPackageInterface getResultPackage() {
        return entries.isEmpty() ? null : () -> entries;
    }

    @Override
    public OutputStream getOutputStream(String streamName) {
        if (destroyed) {
            throw new IllegalStateException("Execution destroyed");
        }
        return outputStreams.computeIfAbsent(streamName, name -> new ByteArrayOutputStream());
    }

    @Override
    public int getSASConditionCode() {
        return conditionCode;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
