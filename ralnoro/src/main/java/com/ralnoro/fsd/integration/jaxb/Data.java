package com.ralnoro.fsd.integration.jaxb;

import java.util.LinkedHashMap;

/**
 * Map of field names to values, kept in insertion order.
 */
public class Data extends LinkedHashMap<String, Object> {

}
