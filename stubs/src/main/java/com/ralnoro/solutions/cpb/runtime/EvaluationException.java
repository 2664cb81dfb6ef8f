/* Stand-in for the expression engine's evaluation error (the maker's expression engine cannot be had). */
package com.ralnoro.solutions.cpb.runtime;

public class EvaluationException extends Exception {

    private static final long serialVersionUID = 1L;

    public EvaluationException(String message) {
        super(message);
    }
}
