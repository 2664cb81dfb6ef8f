/* Stand-in for the expression engine's documentation annotation FunctionOwner (the maker's platform cannot be had). */
package com.ralnoro.solutions.cpb.docs;

public @interface FunctionOwner {
    String value();
}
