/* Stand-in for the expression engine's documentation annotation FunctionArgument (the maker's platform cannot be had). */
package com.ralnoro.solutions.cpb.docs;

public @interface FunctionArgument {
    String name();
    String type();
    String description();
}
