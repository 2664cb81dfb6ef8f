/*
 * Models the properties of a WebDAV resource as attribute objects that can tell whether they
 * differ from the value fetched from the server. Typed changed attributes hold a string, date or
 * long value, and each links to a DAVResourceUnchangedAttribute that holds the fetched text.
 * isDirty turns that fetched text into the changed attribute's own type before comparing, so equal
 * values written in different text forms are not reported as changes. An unchanged attribute is
 * its own original and is never dirty. A removed attribute deletes the server property when it has
 * an original. A copied attribute reads every value from another attribute and always counts as
 * changed.
 */
package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResourceInterface;
import com.ralnoro.services.webdav.PropertyName;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.webdav.lib.Property;

/**
 * An attribute of a {@link DAVResource}.
 */
public interface DAVResourceAttribute {
    /**
     * Returns the name of the attribute.
     */
    public String getName();

    /**
     * Returns {@code true} if this attribute is different from the {@link #getOriginalAttribute()}'s value, or
     * {@code false} if they are the same.
     */
    public boolean isDirty();

    /**
     * Returns the attribute value as a string.
     */
    public String getValueAsString();

    /**
     * Returns the attribute value as a date.
     * @throws ParseException if the value cannot be parsed as a date
     */
    public Date getValueAsDate() throws ParseException;
    /**
     * Returns the attribute value as a long, or {@code null} if it cannot be converted to a long, or {@code null} if
     * it does not contain a value.
     */
    public Long getValueAsLong();

    /**
     * Returns the attribute value.
     */
    public Object getValue();


    /**
     * Implementations here return null while no original is set, the attribute itself for an
     * unchanged attribute, and always null for a copy.
     */
    public DAVResourceUnchangedAttribute getOriginalAttribute();

    /**
     * Must be called before isDirty can compare anything, because a changed attribute with no
     * original reports itself dirty; unchanged and copied attributes ignore this call.
     */
    public void setOriginalAttribute(DAVResourceUnchangedAttribute originalAttribute);

    /**
     * A {@link DAVResourceAttribute} that's been changed since being fetched from the server.
     * This keeps the value as a string.
     *
     */
    public static class DAVResourceStringAttribute extends AbstractDAVResourceAttribute {
        private final String name;

        private final String value;

        /**
         * Stays null until setOriginalAttribute is called, and while it is null the attribute is
         * treated as newly added.
         */
        private DAVResourceUnchangedAttribute originalAttribute;

        public DAVResourceStringAttribute(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String getValueAsString() {
            return this.value;
        }

        @Override
        public Date getValueAsDate() throws ParseException {
            return ContentServiceUtil.convertToDate(this.value);
        }

        @Override
        public Long getValueAsLong() {
            return ContentServiceUtil.convertToLong(this.value);
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        @Override
        public boolean isDirty() {
            // No original means the attribute did not exist when fetched, so any value counts as a
            // change.
            if (null == this.originalAttribute) {
                return true;
            }

            String originalValue = this.originalAttribute.getValueAsString();
            // Compares exact text with no trimming, while the unchanged attribute trims on
            // construction; a new value "a " against fetched " a " (stored as "a") is dirty.
            return ! this.value.equals(originalValue);
        }

        @Override
        public DAVResourceUnchangedAttribute getOriginalAttribute() {
            return this.originalAttribute;
        }

        @Override
        public void setOriginalAttribute(
                DAVResourceUnchangedAttribute originalAttribute) {
            this.originalAttribute = originalAttribute;
        }

        @Override
        public String toString() {
            return this.getValueAsString();
        }
    }

    /**
     * A {@link DAVResourceAttribute} that's been changed since being fetched from the server.
     * This takes the data as a date for correct comparison/normalization when checking dirty state.
     */
    public static class DAVResourceDateAttribute extends AbstractDAVResourceAttribute {
        private final String name;

        private final Date value;

        private DAVResourceUnchangedAttribute originalAttribute;

        public DAVResourceDateAttribute(String name, Date value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String getValueAsString() {
            return ContentServiceUtil.convertToString(this.value);
        }

        @Override
        public Date getValueAsDate() {
            return this.value;
        }

        @Override
        public Long getValueAsLong() {
            // Milliseconds since the epoch, as defined by Date.getTime.
            return this.value.getTime();
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        @Override
        public boolean isDirty() {
            if (null == this.originalAttribute) {
                return true;
            }

            String originalValueStr = this.originalAttribute.getValueAsString();
            // A null original means the fetched property was blank or absent, because the
            // unchanged attribute's constructor maps blank text to null, so any date counts as a
            // change.
            if (originalValueStr == null) {
                return true;
            }

            Date originalValue;
            try {
                // Parsing the fetched text lets two differently formatted strings for the same
                // instant compare as equal.
                originalValue = ContentServiceUtil.convertToDate(originalValueStr);
            } catch (ParseException e) {
                // Fetched text that cannot be read as a date is treated as changed rather than
                // failing the dirty check.
                return true;
            }

            // Date.equals compares the millisecond values, so a difference of 1 ms counts as a
            // change.
            return ! this.value.equals(originalValue);
        }

        @Override
        public DAVResourceUnchangedAttribute getOriginalAttribute() {
            return this.originalAttribute;
        }

        @Override
        public void setOriginalAttribute(
                DAVResourceUnchangedAttribute originalAttribute) {
            this.originalAttribute = originalAttribute;
        }

        @Override
        public String toString() {
            return this.getValueAsString();
        }
    }

    /**
     * A {@link DAVResourceAttribute} that's been changed since being fetched from the server.
     * This takes the data as a long for correct comparison/normalization when checking dirty state.
     */
    public static class DAVResourceLongAttribute extends AbstractDAVResourceAttribute {
        private final String name;

        /**
         * Primitive, so this attribute always has a value and the getters never return null.
         */
        private final long value;

        private DAVResourceUnchangedAttribute originalAttribute;


        public DAVResourceLongAttribute(String name, long value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String getValueAsString() {
            return ContentServiceUtil.convertToString(this.value);
        }

        @Override
        public Date getValueAsDate() {
            // Reads the stored number as milliseconds since the epoch.
            return new Date(this.value);
        }

        @Override
        public Long getValueAsLong() {
            return this.value;
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        @Override
        public boolean isDirty() {
            if (null == this.originalAttribute) {
                return true;
            }

            String originalValueStr = this.originalAttribute.getValueAsString();
            if (originalValueStr == null) {
                return true;
            }

            // A null result means the fetched text gave no long, and the line below then reports
            // the attribute dirty.
            Long originalValue = ContentServiceUtil.convertToLong(originalValueStr);
            try {
                // Example: fetched "42" converts to 42; with value 42 this returns false, and with
                // value 43 it returns true.
                return originalValue == null ? true : originalValue.longValue() != this.value;
            } catch (NumberFormatException e) {
                return true;
            }
        }

        @Override
        public DAVResourceUnchangedAttribute getOriginalAttribute() {
            return this.originalAttribute;
        }

        @Override
        public void setOriginalAttribute(
                DAVResourceUnchangedAttribute originalAttribute) {
            this.originalAttribute = originalAttribute;

        }

        @Override
        public String toString() {
            return this.getValueAsString();
        }
    }

    /**
     * A {@link DAVResourceAttribute} that hasn't yet been changed since being fetched from the server.
     *
     */
    public static class DAVResourceUnchangedAttribute extends AbstractDAVResourceAttribute {
        private final String name;
        /**
         * Not final, so setValue can change it after construction.
         */
        private String value;

        public DAVResourceUnchangedAttribute(String name, String value) {
            this.name = name;
            // commons-lang trimToNull strips surrounding whitespace and maps empty or blank text
            // to null, so "  12 " is stored as "12" and "   " as null.
            this.value = StringUtils.trimToNull(value);
        }

        public DAVResourceUnchangedAttribute(String name, Property property) {
            // Takes the WebDAV library property's string form, which then goes through the same
            // trimming as the other constructor.
            this(name, property.getPropertyAsString());
        }

        /**
         * Stores the value as given, without the trimming the constructor applies.
         */
        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String getValueAsString() {
            return this.value;
        }

        @Override
        public Date getValueAsDate() throws ParseException {
            return ContentServiceUtil.convertToDate(this.value);
        }

        @Override
        public Long getValueAsLong() {
            return ContentServiceUtil.convertToLong(this.value);
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        @Override
        public boolean isDirty() {
            // This attribute stands for the fetched value itself, so there is nothing for it to
            // differ from.
            return false;
        }

        @Override
        public DAVResourceUnchangedAttribute getOriginalAttribute() {
            // Returns itself so that callers asking any attribute for its original get the fetched
            // value here too.
            return this;
        }

        @Override
        public String toString() {
            return this.value;
        }

        /**
         * Is a no-op.
         */
        @Override
        public void setOriginalAttribute(
                DAVResourceUnchangedAttribute originalAttribute) {
            // No-op
        }
    }

    /**
     * Marks a property for deletion; every value getter returns null, and the original is kept
     * only to decide whether a deletion has to be sent.
     */
    public static final class DAVResourceRemovedAttribute extends AbstractDAVResourceAttribute {
        private final String name;
        private DAVResourceUnchangedAttribute originalAttribute;

        /**
         * Without an original, the attribute is never dirty and write sends nothing.
         */
        public DAVResourceRemovedAttribute(String name) {
            this.name = name;
        }

        public DAVResourceRemovedAttribute(String name, DAVResourceUnchangedAttribute originalAttribute) {
            this.name = name;
            this.originalAttribute = originalAttribute;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String getValueAsString() {
            return null;
        }

        @Override
        public Date getValueAsDate() {
            return null;
        }

        @Override
        public Long getValueAsLong() {
            return null;
        }

        @Override
        public Object getValue() {
            return null;
        }

        @Override
        public boolean isDirty() {
            // Dirty only when the fetched property held a value. An original whose trimmed text
            // was blank holds null, so removing it is not a change.
            return null == this.originalAttribute ? false :
                this.originalAttribute.getValue() != null;
        }

        @Override
        public DAVResourceUnchangedAttribute getOriginalAttribute() {
            return this.originalAttribute;
        }

        /**
         * Removes the property named by the attributeName parameter, not this.name, and only when
         * an original is set; otherwise no server call is made.
         */
        public void write(String attributeName, DAVResourceInterface davResource) throws RemoteException, DAVException {
            if (this.originalAttribute != null) {
                davResource.removeProperty(new PropertyName(attributeName));
            }
        }

        @Override
        public String toString() {
            return this.getValueAsString();
        }

        @Override
        public void setOriginalAttribute(
                DAVResourceUnchangedAttribute originalAttribute) {
            this.originalAttribute = originalAttribute;

        }
    }

    /**
     * A copy of a {@link DAVResourceAttribute}.
     * <br>
     * The copy is always dirty and has no original attribute; all values are taken from the copied attribute.
     */
    public static class DAVResourceCopiedAttribute extends AbstractDAVResourceAttribute {
        /**
         * Each getter reads through to this attribute when called, so the copy reflects the
         * attribute's state at that moment and not at construction.
         */
        private final DAVResourceAttribute attribute;

        public DAVResourceCopiedAttribute(DAVResourceAttribute attribute) {
            this.attribute = attribute;
        }

        @Override
        public String getName() {
            return this.attribute.getName();
        }

        @Override
        public String getValueAsString() {
            return this.attribute.getValueAsString();
        }

        @Override
        public Date getValueAsDate() throws ParseException {
            return this.attribute.getValueAsDate();
        }

        @Override
        public Long getValueAsLong() {
            return this.attribute.getValueAsLong();
        }

        @Override
        public Object getValue() {
            return this.attribute.getValue();
        }

        @Override
        public boolean isDirty() {
            // Reported as changed even when its values equal those of the attribute it copies.
            return true;
        }

        @Override
        public DAVResourceUnchangedAttribute getOriginalAttribute() {
            // No original is kept, so nothing downstream can compare a copy against fetched server
            // data.
            return null;
        }

        @Override
        public String toString() {
            return this.attribute.toString();
        }

        /**
         * Is a no-op.
         */
        @Override
        public void setOriginalAttribute(
                DAVResourceUnchangedAttribute originalAttribute) {
            // No-op
        }
    }

    /**
     * Common base class of the {@link DAVResourceAttribute} implementations.
     */
    static abstract class AbstractDAVResourceAttribute implements DAVResourceAttribute {
    }
}
