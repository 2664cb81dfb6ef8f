/*
 * Stand-in for the base class of the platform's expression functions (the maker's expression engine
 * cannot be had). The host creates the function, hands it the current UIContext and calls evaluate
 * with the evaluated argument values.
 */
package com.ralnoro.solutions.cpb.expr.function;

import com.ralnoro.solutions.cpb.runtime.EvaluationException;
import com.ralnoro.solutions.cpb.runtime.UIContext;

public abstract class Function {

    private UIContext context;

    public abstract Object evaluate(Object[] args) throws EvaluationException;

    public abstract int getArgumentCount();

    public UIContext getContext() {
        return context;
    }

    public void setContext(UIContext context) {
        this.context = context;
    }
}
