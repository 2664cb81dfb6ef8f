/* Stand-in for the expression engine's documentation annotation FunctionExample (the maker's platform cannot be had). */
package com.ralnoro.solutions.cpb.docs;

public @interface FunctionExample {
    String description();
    String code();
}
