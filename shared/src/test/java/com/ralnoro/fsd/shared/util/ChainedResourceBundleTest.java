/*
 * Checks that a chain of bundles answers a key from the first bundle added that holds it, and what
 * getString gives for a key no bundle holds as the two flags change. A helper builds each bundle
 * from alternating keys and values.
 */
package com.ralnoro.fsd.shared.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class ChainedResourceBundleTest {

    /**
     * Argument 2*i is the key and 2*i+1 its value; the row count is the length halved by integer
     * division, so an odd last key is dropped.
     */
    private static ResourceBundle bundle(final String... keysAndValues) {
        return new ListResourceBundle() {
            @Override
            protected Object[][] getContents() {
                Object[][] contents = new Object[keysAndValues.length / 2][];
                for (int i = 0; i < contents.length; i++) {
                    contents[i] = new Object[] {keysAndValues[2 * i], keysAndValues[2 * i + 1]};
                }
                return contents;
            }
        };
    }

    @Test
    void firstBundleWinsAndMissingKeysFollowTheFlags() {
        ChainedResourceBundle chain = new ChainedResourceBundle();
        chain.addResourceBundle(bundle("title", "Application", "save", "Save"), "app");
        chain.addResourceBundle(bundle("title", "Framework", "cancel", "Cancel"), "framework");

        assertEquals("Application", chain.getString("title"));
        assertEquals("Cancel", chain.getString("cancel"));
        List<String> keys = Collections.list(chain.getKeys());
        Collections.sort(keys);
        // Keys from the bundles are not merged: title is in both, so it appears twice.
        assertEquals(List.of("cancel", "save", "title", "title"), keys);
        assertEquals(List.of("app", "framework"), chain.getBundleNames());

        assertEquals("???delete???", chain.getString("delete"));
        chain.setReturnEmptyStringOnMissingResource(true);
        assertEquals("", chain.getString("delete"));
        // The empty-string flag is still on here, so the expected exception shows that throwing
        // wins over it.
        chain.setThrowErrorOnMissingResource(true);
        assertEquals("delete", assertThrows(MissingResourceException.class, () -> chain.getString("delete")).getKey());
    }
}
