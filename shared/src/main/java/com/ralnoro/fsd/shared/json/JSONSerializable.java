package com.ralnoro.fsd.shared.json;

import java.io.IOException;

/**
 * This interface indicates that a class can convert itself into JSON.
 * With this interface, it is possible to use the JSONEncoder to
 * efficiently serialize a POJO as JSON.
 * @see JSONEncoder
 */
public interface JSONSerializable {
    /**
     * The implementer writes through the encoder's begin, end and encode calls, keeping those
     * calls balanced.
     */
    public void encodeAsJSON(JSONEncoder encoder) throws IOException;
}
