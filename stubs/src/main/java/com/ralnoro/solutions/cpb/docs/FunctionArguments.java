/* Stand-in for the expression engine's documentation annotation FunctionArguments (the maker's platform cannot be had). */
package com.ralnoro.solutions.cpb.docs;

public @interface FunctionArguments {
    FunctionArgument[] value();
}
