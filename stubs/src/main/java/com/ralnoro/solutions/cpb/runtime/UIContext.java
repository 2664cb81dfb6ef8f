/*
 * Stand-in for the platform's UI context (the maker's UI runtime cannot be had): the field values of
 * one screen, by name, and the UI definition the screen was made for.
 */
package com.ralnoro.solutions.cpb.runtime;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class UIContext {

    private final UIDefinitionType uiDefinitionType;
    private final Map<String, Object> values = new HashMap<String, Object>();

    public UIContext(String uiDefinitionName) {
        this.uiDefinitionType = new UIDefinitionType(uiDefinitionName);
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    /**
     * Stores the value; returns true when it differs from the value held before.
     */
    public boolean setValue(String name, Object value) {
        return !Objects.equals(values.put(name, value), value);
    }

    public UIDefinitionType getUIDefinitionType() {
        return uiDefinitionType;
    }

    public static class UIDefinitionType {
        private final String name;

        public UIDefinitionType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
