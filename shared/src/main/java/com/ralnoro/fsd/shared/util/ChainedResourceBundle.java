/*
 * Presents several ResourceBundles as one. Lookups go through handleGetObject, which asks each
 * added bundle in the order it was added and returns the first value found. getKeys walks the same
 * list to list every bundle's keys in turn. The two flags decide the outcome only when no bundle
 * has the key, and the throwing flag is checked before the empty-string flag. getBundles hands out
 * the bundle list itself, so bundles added through either path are seen by later lookups.
 */
package com.ralnoro.fsd.shared.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <code>ChainedResourceBundle</code> is a <code>ResourceBundle</code> that allows other
 * <code>ResourceBundle</code>s to be "chained" to constitute a complete set of
 * translation resources. By default it does not throw a {@link MissingResourceException}
 * on a missing resource, but this can be changed by using
 * {@link #setThrowErrorOnMissingResource}. If an error is not thrown, then it
 * returns <code>"???"+<i>keyname</i>+"???"</code>, unless
 * {@link #setReturnEmptyStringOnMissingResource} is set to true.
 */
public class ChainedResourceBundle extends ResourceBundle {
    /**
     * Lookup order is insertion order: the first bundle holding a key wins, so a bundle added
     * earlier overrides one added later.
     */
    private final List<ResourceBundle> bundles;

    // Names of the bundles added with a name, in the order they were added.
    private final List<String> bundleNames;

    /**
     * When true, this takes precedence over returnEmptyStringOnMissingResource; with both false a
     * missing key gives the "???key???" marker.
     */
    private boolean throwErrorOnMissingResource = false;
    private boolean returnEmptyStringOnMissingResource = false;

    /**
     * Constructs a new, empty <code>ChainedResourceBundle</code>.
     */
    public ChainedResourceBundle() {
        // Room for five bundles is only the first allocation; the list grows as more are added.
        bundles = new ArrayList<>(5);
        bundleNames = new ArrayList<>();
    }

    /**
     * @return <code>true</code> if a missing resource throws a
     *         {@link MissingResourceException}. Returns <code>false</code> by
     *         default.
     */
    public boolean getThrowErrorOnMissingResource() {
        return throwErrorOnMissingResource;
    }

    /**
     * Sets whether resource bundle entries missing from all the
     * {@link ResourceBundle}s in this {@link ChainedResourceBundle} throw a
     * {@link MissingResourceException}.
     *
     * @param throwErrorOnMissingResource <code>true</code> to throw a
     *            {@link MissingResourceException} for missing entries.
     */
    public void setThrowErrorOnMissingResource(boolean throwErrorOnMissingResource) {
        this.throwErrorOnMissingResource = throwErrorOnMissingResource;
    }

    /**
     * @return <code>true</code> if a missing resource returns an empty string. Returns
     *         <code>false</code> by default.
     */
    public boolean getReturnEmptyStringOnMissingResource() {
        return returnEmptyStringOnMissingResource;
    }

    /**
     * Sets whether an empty string is returned for resource bundle entries missing
     * from all the {@link ResourceBundle}s in this {@link ChainedResourceBundle}.
     *
     * @param returnEmptyStringOnMissingResource <code>true</code> to return an empty string for
     *            missing entries.
     */
    public void setReturnEmptyStringOnMissingResource(boolean returnEmptyStringOnMissingResource) {
        this.returnEmptyStringOnMissingResource = returnEmptyStringOnMissingResource;
    }

    /**
     * Adds an existing {@link ResourceBundle} to the <code>ResourceBundle</code>s
     * constituting this <code>ChainedResourceBundle</code>.
     *
     * @param bundle The bundle to add to this <code>ChainedResourceBundle</code>.
     */
    public void addResourceBundle(ResourceBundle bundle) {
        bundles.add(bundle);
    }

    /**
     * Adds an existing {@link ResourceBundle} to the <code>ResourceBundle</code>s
     * constituting this <code>ChainedResourceBundle</code>.
     *
     * @param bundle The bundle to add to this <code>ChainedResourceBundle</code>.
     * @param name The name of the <code>ResourceBundle</code>.
     */
    public void addResourceBundle(ResourceBundle bundle, String name) {
        this.addResourceBundle(bundle);
        // Only this overload records a name, so a name's index matches its bundle's index in
        // getBundles only while every bundle has been added with a name.
        bundleNames.add(name);
    }

    /**
     * @return A {@link List} of <code>ResourceBundle</code> objects in this
     *         <code>ChainedResourceBundle</code>.
     */
    public List<ResourceBundle> getBundles() {
        // Returns the live list, not a copy, so adding or removing bundles through it changes
        // which bundles handleGetObject and getKeys consult.
        return bundles;
    }

    /**
     * @return A {@link List} of <code>String</code> objects in this
     *         <code>ChainedResourceBundle</code>.
     */
    public List<String> getBundleNames() {
        return bundleNames;
    }

    /**
     * @return An {@link Enumeration} of the keys in each of the <code>ResourceBundle</code>s in this
     *         <code>ChainedResourceBundle</code>.
     */
    @Override
    @SuppressWarnings("null")
    public Enumeration<String> getKeys() {

        // The enumeration is lazy: it holds an iterator over the bundles and the current bundle's
        // key enumeration, and moves on to the next bundle only when the current one is used up. A
        // key present in several bundles is produced once for each of them.
        return new Enumeration<String>() {
            // Iterates the live bundle list, so adding or removing a bundle while an enumeration
            // is in progress makes the next advance throw ConcurrentModificationException.
            private Iterator<ResourceBundle> bundleIterator = bundles.iterator();
            private Enumeration<String> bundleKeys = null;

            @Override
            public boolean hasMoreElements() {
                // skip over bundles that have no (more) keys
                while (bundleKeys == null || !bundleKeys.hasMoreElements()) {
                    if (!bundleIterator.hasNext()) {
                        return false;
                    }
                    bundleKeys = bundleIterator.next().getKeys();
                }
                return true;
            }

            @Override
            public String nextElement() {
                // Repeats the advance in case nextElement is called without a prior
                // hasMoreElements. Once every bundle is used up, bundleIterator.next() throws
                // NoSuchElementException, as the Enumeration contract expects.
                while (bundleKeys == null || !bundleKeys.hasMoreElements()) {
                    bundleKeys = bundleIterator.next().getKeys();
                }
                return bundleKeys.nextElement();
            }
        };
    }

    /**
     * This method is called from {@link ResourceBundle#getObject}. It looks for a
     * resource in each of the {@link ResourceBundle}s that make up this
     * <code>ChainedResourceBundle</code>.
     *
     * @param key The name of a resource that is to be returned.
     */
    @Override
    protected Object handleGetObject(String key) {
        // ResourceBundle expects a NullPointerException for a null key; checking here also keeps
        // the null from reaching each chained bundle.
        if (key == null) {
            throw new NullPointerException();
        }

        for (ResourceBundle bundle : bundles) {
            try {
                // A chained bundle signals absence by throwing MissingResourceException, which the
                // empty catch swallows so the search continues. If A and B both define "title",
                // A's value is returned and B is never asked.
                return bundle.getObject(key);
            } catch (MissingResourceException mre) {
            } // we try the bundles in order, if missing, try the next one
        }

        // Reached only after every bundle has failed, or at once when the list is empty; the
        // exception carries this class's simple name and the key.
        if (throwErrorOnMissingResource) {
            throw new MissingResourceException(key, this.getClass().getSimpleName(), key);
        } else if (returnEmptyStringOnMissingResource) {
            return "";
        } else {
            // For key "save" this returns "???save???", a visible marker that still works with
            // getString because it is a String.
            return "???" + key + "???";
        }
    }
}
