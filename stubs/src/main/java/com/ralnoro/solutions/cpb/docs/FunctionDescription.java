/* Stand-in for the expression engine's documentation annotation FunctionDescription (the maker's platform cannot be had). */
package com.ralnoro.solutions.cpb.docs;

public @interface FunctionDescription {
    String value();
}
