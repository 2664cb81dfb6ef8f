/* Stand-in for the expression engine's documentation annotation FunctionExamples (the maker's platform cannot be had). */
package com.ralnoro.solutions.cpb.docs;

public @interface FunctionExamples {
    FunctionExample[] value();
}
