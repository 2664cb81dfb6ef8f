package com.ralnoro.fsd.shared.json;

import com.ralnoro.fsd.shared.util.IntStack;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility for encoding JSON from a Java object tree or any combination of
 * nested Java objects, arrays, collections or maps.
 *   <p>
 * A simple implementation of the generic method:
 * <pre>public static void encode(Object object, Writer out) throws IOException</pre>
 * encodes an object tree into JSON in a single call. You can use any of
 * the public encode methods to encode simple type values like String,
 * Long, Integer, etc., however the object version
 * {@link #encode(Object, Writer)} is capable of encoding and object thats
 * any one of the simple types or an arbitrary complex type.
 *   <p>
 * Finer grain controlled encoding of arbitrary object trees can be
 * accomplished by controlling the calling of encode methods.
 * @see #encode(Object, Writer)
 */
public class JSONEncoder {

   private static Log log = LogFactory.getFactory().getInstance(JSONEncoder.class);

   /**
    * Flags for encodeString telling it whether to escape the value.
    */
   public static final boolean SANITIZE = true;
   public static final boolean DO_NOT_SANITIZE = false;

   /**
    * Writer that this encoder writes the JSON document content to.
    */
   private Writer out;

   /**
    * Space used as part of indentation if includeWhiteSpace is true.
    */
   private static final String SINGLE_INDENT = "  ";

   /**
    * Reusable string builder to create strings to the output stream.
    */
   protected StringBuilder buffer = new StringBuilder();

   /**
    * Holds the element counts of the currently open collections and
    * properties. The top element is the count of the innermost one.
    */
   private IntStack collectionSizeStack = new IntStack();

   /**
    * If true, newlines and indentation are written between properties.
    */
   private boolean includeWhiteSpace = false;

   /**
    * Collection of thrown exceptions and null if none have been thrown.
    */
   private List<Exception> exceptionList;

    /**
     * Number of named properties currently being encoded by encodeObject.
     * Zero indicates the current object is the root of the object tree being
     * encoded.
     */
    private int recursionDepth = 0;

    /**
     * The property path of the current property being encoded, represented
     * as a dotted name. Names are appended as named properties are entered
     * and removed again when they are finished.
     */
    private StringBuilder propertyPath = new StringBuilder();

    /**
     * The objects whose fields and getters are being encoded, so that a
     * back-reference to one of them is found instead of recursing without end.
     */
    private final Set<Object> complexObjectsInProgress = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    //-------------------------------------------------------------------------
    // ===== Static encoding
    //-------------------------------------------------------------------------

    /**
     * Encodes the single root object in the object tree into the
     * specified output stream as JSON using a new instance of this class
     * with whitespace included.
     * @param object Java object to encode as JSON. Can be a simple value
     *   type, a Java bean or an array.
     * @param out Stream to encode to.
     * @throws IOException If the java object tree can't be encoded to the
     *   specified output destination.
     */
    public static void encode(Object object, Writer out) throws IOException {
        // One-shot encoding with whitespace and, by default, parentheses around the root.
        JSONEncoder encoder = new JSONEncoder();
        encoder.setIncludeWhiteSpace(true);
        encoder.encodeBegin(out);
        encoder.encodeObject(object);
        encoder.encodeEnd();
        // The collected property errors cannot be read from here, so the first one is thrown.
        if (encoder.hasExceptions()) {
            throw new IOException("Properties could not be encoded: " + encoder.getExceptionList(), encoder.getExceptionList().get(0));
        }
    }

    //-------------------------------------------------------------------------
    // Property: out
    //-------------------------------------------------------------------------

   /**
    * The writer to encode JSON directly to.
    * @return value of out property
    */
   public final Writer getOut() {
      return out;
   }

   /**
    * Set the writer to encode JSON directly to. Generally this should be called
    * before a series of encodeBegin and encodeEnd calls or when the instance
    * is created before any call on it.
    * @param out the new out value
    */
   public void setOut(Writer out) {
      this.out = out;
   }

//-------------------------------------------------------------------------
// ===== Encoding methods
//-------------------------------------------------------------------------

   /**
    * Begins encoding element and attribute data as a node tree in the
    * specified output stream.
    * @param out The stream to write to.
    * @throws IOException If an input/output error occurs.
    */
   public final void encodeBegin(Writer out) throws IOException {
      setOut(out);
      encodeBegin();
   }

   /**
    * Begins encoding using the stream specified in setOut to write to and
    * without setting the output destination to a different stream.
    */
   public final void encodeBegin() throws IOException {
      collectionSizeStack.clear();
      // The virtual root counts top-level values so that a second root value is preceded by a
      // comma.
      collectionSizeStack.push(0); //virtual root element
      // This wraps the output in parentheses when surroundWithParentheses is set, which is the
      // default.
      if (surroundWithParentheses) out.write('(');
   }

   /**
    * Ends encoding started by encodeBegin: writes the closing newline and
    * parenthesis if enabled and flushes the stream. The stream is not
    * closed; the caller is responsible for closing it if needed.
    * @throws IOException I/O errors.
    */
   public final void encodeEnd() throws IOException {
      if (getIncludeWhiteSpace()) out.write('\n');
      if (surroundWithParentheses) out.write(')');
      out.flush();
      collectionSizeStack.pop();
      // This fails when a begin call was left without its matching end call.
      assert collectionSizeStack.size() == 0;
   }

    /**
     * Encodes the string, escaped for JavaScript.
     * @param propertyName Name of property to encode, or null if the value
     *   is not a named property.
     * @param propertyValue The value to encode. If it is
     *   null, then {@link #encodeNull} is called and the propertyName
     *   is passed to it.
     * @throws IOException Stream errors.
     */
    public final void encodeString(String propertyName, String propertyValue) throws IOException {
         encodeString(propertyName, propertyValue, SANITIZE);
      }

   public final void encodeString(String propertyValue) throws IOException {
      encodeString(null, propertyValue, SANITIZE);
   }

   public final void encodeString(String propertyName, String propertyValue, boolean sanitize) throws IOException {
      if (propertyValue == null) {
         encodeNull(propertyName);
      } else {
         // The escaped copy comes back as a new String, so reusing buffer on the next line does
         // not overwrite it.
         if (sanitize) propertyValue = escapeStringForJavaScript(propertyValue, buffer);
         buffer.setLength(0);
         buffer.append('\"');
         buffer.append(propertyValue);
         buffer.append('\"');
         encodeProperty(propertyName, buffer.toString());
      }
   }

   public final void encodeString(String propertyName, int propertyValue) throws IOException {
      // Numbers are wrapped in quotes but never escaped, so 42 is written as "42".
      encodeString(propertyName, Integer.toString(propertyValue), DO_NOT_SANITIZE);
   }

   public final void encodeString(int propertyValue) throws IOException {
      encodeString(null, Integer.toString(propertyValue), DO_NOT_SANITIZE);
   }

   public final void encodeInteger(String propertyName, int propertyValue) throws IOException {
      encodeProperty(propertyName, Integer.toString(propertyValue));
   }

   public final void encodeInteger(int propertyValue) throws IOException {
      encodeProperty(null, Integer.toString(propertyValue));
   }

   public final void encodeInteger(String propertyName, Integer propertyValue) throws IOException {
      if (propertyValue == null) {
         encodeNull(propertyName);
      } else {
         encodeInteger(propertyName, propertyValue.intValue());
      }
   }

   public final void encodeInteger(Integer propertyValue) throws IOException {
      if (propertyValue == null) {
         encodeNull();
      } else {
         encodeInteger(propertyValue.intValue());
      }
   }

   public final void encodeNull(String propertyName) throws IOException {
      encodeProperty(propertyName, "null");
   }

   public final void encodeNull() throws IOException {
      encodeProperty(null, "null");
   }

   public final void encodeLong(String propertyName, long propertyValue) throws IOException {
      encodeProperty(propertyName, Long.toString(propertyValue));
   }

   public final void encodeLong(long propertyValue) throws IOException {
         encodeProperty(null, Long.toString(propertyValue));
      }

   public final void encodeLong(String propertyName, Long propertyValue) throws IOException {
      if (propertyValue == null) {
         encodeNull(propertyName);
      } else {
         encodeLong(propertyName, propertyValue.longValue());
      }
   }

   public final void encodeLong(Long propertyValue) throws IOException {
      if (propertyValue == null) {
         encodeNull();
      } else {
         encodeLong(propertyValue.longValue());
      }
   }

   public final void encodeBoolean(String propertyName, boolean propertyValue) throws IOException {
      encodeProperty(propertyName, Boolean.toString(propertyValue));
   }

   public final void encodeBoolean(boolean propertyValue) throws IOException {
      encodeProperty(null, Boolean.toString(propertyValue));
   }

   public final void encodeBoolean(String propertyName, Boolean propertyValue) throws IOException {
      if (propertyValue == null) {
         encodeNull(propertyName);
      } else {
         encodeProperty(propertyName, Boolean.toString(propertyValue.booleanValue()));
      }
   }

   public final void encodeBoolean(Boolean propertyValue) throws IOException {
      if (propertyValue == null) {
         encodeNull();
      } else {
         encodeProperty(null, Boolean.toString(propertyValue.booleanValue()));
      }
   }

   public final void encodeDouble(String propertyName, double propertyValue) throws IOException {
      encodeProperty(propertyName, toJSONNumber(Double.toString(propertyValue)));
   }

   public final void encodeDouble(double propertyValue) throws IOException {
      encodeProperty(null, toJSONNumber(Double.toString(propertyValue)));
   }

   public final void encodeDouble(String propertyName, Double propertyValue) throws IOException {
      if (propertyValue == null) {
         encodeNull(propertyName);
      } else {
         encodeProperty(propertyName, toJSONNumber(Double.toString(propertyValue.doubleValue())));
      }
   }

   public final void encodeDouble(Double propertyValue) throws IOException {
      if (propertyValue == null) {
         encodeNull();
      } else {
         encodeProperty(null, toJSONNumber(Double.toString(propertyValue.doubleValue())));
      }
   }

   /**
    * JSON has no NaN or infinity, so their text becomes null; any other number text is kept.
    */
   private static String toJSONNumber(String number) {
      return number.equals("NaN") || number.endsWith("Infinity") ? "null" : number;
   }

   //-------------------------------------------------------------------------
   //
   //-------------------------------------------------------------------------

   public final void encodeProperty(String propertyName, String propertyValue) throws IOException {
      // The value is written raw, so callers must supply valid JSON text.
      encodePropertyBegin(propertyName);
      out.write(propertyValue);
      encodePropertyEnd();
   }

    /**
     * Begins encoding an property as '"name": ' preparing to encode scalar
     * values or a single property object, array or collection into this
     * property.
     */
   public final void encodePropertyBegin() throws IOException {
      encodePropertyBegin(null);
   }
    /**
     * Begins encoding an property as '"name": ' preparing to encode scalar
     * values or a single property object, array or collection into this
     * property.
     * @param propertyName The name representing the new property.
     */
   public final void encodePropertyBegin(String propertyName) throws IOException {
      // A comma is needed when the enclosing collection already holds at least one element.
      if (collectionSizeStack.peek() > 0) out.write(',');
      if (getIncludeWhiteSpace()) {
         out.write('\n');
         encodeSpacesForNesting();
      }
      if (propertyName != null) {
         out.write('\"');
         out.write(escapeStringForJavaScript(propertyName, buffer));
         out.write("\": ");
      }
      // This pushes a slot so that nesting depth, and with it indentation, includes the property;
      // encodePropertyEnd pops it.
      collectionSizeStack.push(0);
   }

   public final void encodePropertyEnd() {
      collectionSizeStack.pop();
      // The parent's count goes up so that the next sibling gets a comma.
      collectionSizeStack.incrementTopValue();
   }

   /**
    * Encode the beginning of an array collection using JSON array syntax.
    * @param propertyName Name of property to be of the array type.
    */
   public final void encodeArrayBegin(String propertyName) throws IOException {
      encodeCollectionBegin(propertyName, '[');
   }

   public final void encodeArrayBegin() throws IOException {
      encodeCollectionBegin(null, '[');
   }

   /**
    * Encode the end of an array collection using JSON array syntax.
    */
   public final void encodeArrayEnd() throws IOException {
      encodeCollectionEnd(']');
   }

   public final void encodeObjectBegin(String propertyName) throws IOException {
      encodeCollectionBegin(propertyName, '{');
   }

   public final void encodeObjectBegin() throws IOException {
      encodeCollectionBegin(null, '{');
   }

   public final void encodeObjectEnd() throws IOException {
      encodeCollectionEnd('}');
   }

   private void encodeCollectionBegin(String propertyName, char delimiter) throws IOException {
      if (collectionSizeStack.peek() > 0) out.write(',');
      // At the root level no leading newline is written, so the document does not start with a
      // blank line.
      if (getIncludeWhiteSpace() && collectionSizeStack.size() > 1) {
         out.write('\n');
         encodeSpacesForNesting();
      }
      if (propertyName != null) {
         out.write('\"');
         out.write(escapeStringForJavaScript(propertyName, buffer));
         out.write("\": ");
      }
      out.write(delimiter);
      collectionSizeStack.push(0);
   }

   private void encodeCollectionEnd(char delimiter) throws IOException {
      int collectionSize = collectionSizeStack.pop();
      // Empty collections close on the same line, for example {}.
      if (getIncludeWhiteSpace() && collectionSize > 0) {
         out.write('\n');
         encodeSpacesForNesting();
      }
      out.write(delimiter);
      collectionSizeStack.incrementTopValue();
   }

   private void encodeSpacesForNesting() throws IOException {
      // The depth counts the virtual root, so top-level children are indented by one
      // SINGLE_INDENT.
      final int depth = collectionSizeStack.size();
      for (int i = 0; i < depth; i++) out.write(SINGLE_INDENT);
   }



   //-------------------------------------------------------------------------
   // Property: includeWhiteSpace
   //-------------------------------------------------------------------------

   /**
    * Set to true if the encodeBegin and encodeEnd calls should include
    * newlines between property objects and be indented to reflect nesting.
    * This will make the JSON more human readable for debugging.
    * @return Value of includeWhiteSpace property.
    */
   public final boolean getIncludeWhiteSpace() {
      return includeWhiteSpace;
   }

   /**
    * Set to true if the encodeBegin and encodeEnd calls should include
    * newlines between property objects and be indented to reflect nesting.
    * This will make the JSON more human readable for debugging.
    * @param includeWhiteSpace New value of includeWhiteSpace property.
    */
   public final void setIncludeWhiteSpace(boolean includeWhiteSpace) {
      this.includeWhiteSpace = includeWhiteSpace;
   }

   //-------------------------------------------------------------------------
   // Property Exceptions: Exceptions raised while reading fields or calling
   // getters during reflective encoding are collected here instead of being
   // thrown. I/O errors are thrown.
   //-------------------------------------------------------------------------

   protected final void addException(Exception e) {
      // The list is created lazily, so a run without errors allocates nothing.
      if (exceptionList == null) exceptionList = new ArrayList<Exception>(3);
      exceptionList.add(e);
   }

   /**
    * Returns true if any exceptions have been thrown during calls to
    * encode methods.
    * @return True if there are exceptions to examine.
    */
   public final boolean hasExceptions() {
      return exceptionList != null && exceptionList.size() > 0;
   }

   /**
    * Returns a list of the exception thrown during calls to any encode
    * methods.
    * @return List of non-I/O exceptions.
    */
   public final List<Exception> getExceptionList() {
      // This never returns null; the empty list it creates is kept, and hasExceptions stays false.
      if (exceptionList == null) exceptionList = new ArrayList<Exception>(0);
      return exceptionList;
   }

   //-------------------------------------------------------------------------
   //
   //-------------------------------------------------------------------------

   /**
    * Sanitizes a string property for use with JavaScript, for encoding
    * propertyValues for use in a JSON object.
    * @param string Value to escape.
    * @return Escaped string.
    */
   public static final String escapeStringForJavaScript(String string) {
      return escapeStringForJavaScript(string, null);
   }

   /**
    * Sanitizes a string property for use with JavaScript, for encoding
    * propertyValues for use in a JSON object.
    * @param string Value to escape.
    * @param buffer The buffer to write the escaped string to. If null, a
    * new buffer is allocated.
    * @return Returns the escaped string. Return an empty
    * string if the value is null.
   */
   public static final String escapeStringForJavaScript(String string, StringBuilder buffer) {
     // A null input gives an empty string rather than null.
     if (string == null) {
         return "";
     }

     char[] in = string.toCharArray();
     if (buffer == null) {
         buffer = new StringBuilder(in.length + 20);
     } else {
         // When a buffer is supplied, it is reset and its earlier contents are lost.
         buffer.setLength(0);
     }

     for (int i = 0; i < in.length; i++) {
         char cur = in[i];
         switch (cur) {
             case '\\' : buffer.append('\\');buffer.append('\\');break;
             case '\"'  : buffer.append('\\');buffer.append('\"');break;
             // Single quotes are escaped too, as a Unicode escape that JSON also reads, so the
             // result can sit inside a JavaScript single-quoted string.
             case '\'' : buffer.append("\\u0027");break;
             case '\n' : buffer.append('\\');buffer.append('n');break;
             case '\r' : break; // carriage returns are dropped
             // Other control characters, such as tab, are written as Unicode escapes.
             default    : if (cur < ' ') buffer.append(String.format("\\u%04x", (int) cur)); else buffer.append(cur);
         }
     }

     return buffer.toString();
   }

   //-------------------------------------------------------------------------
   // Reflective Encoding Methods
   //-------------------------------------------------------------------------

   private void encodeComplexObject(String propertyName, Object object) throws IOException {
      encodeObjectBegin(propertyName);

      //-- 1) Encode all the public instance fields in the object as
      //      properties named after the fields.
      Class<?> objectClass = object.getClass();
      // getFields returns only public fields, inherited ones included.
      Field[] fieldList = objectClass.getFields();
      for (int i = 0; i < fieldList.length; i++) {
         Field field = fieldList[i];
         if (isExcluded(field)) continue;

         // Read the field value and encode it.
         String fieldPropertyName = field.getName();
         try {
             // Exceptions from reading a field are collected rather than thrown; the property is
             // skipped and encoding goes on.
             encodeObject(fieldPropertyName, field.get(object));
         } catch (IllegalArgumentException e) {
             addException(e);
         } catch (IllegalAccessException e) {
             addException(e);
         }
      }

      //-- 2) Encode all the getter methods.
      Method[] methodList = objectClass.getMethods();
      for (int i = 0; i < methodList.length; i++) {
         Method method = methodList[i];
         // Only methods with no arguments can act as getters.
         if (method.getParameterTypes().length != 0) continue;
         if (isExcluded(method)) continue;

         // If the method is a valid bean get, encode the method as a property
         String methodPropertyName = method.getName();
         if (methodPropertyName.startsWith("get") && methodPropertyName.length() > 3) {
             // This strips "get" and lowercases the next letter: getFooBar becomes fooBar. A
             // method named exactly "get" is no getter.
             char propertyFirstLetter = Character.toLowerCase(methodPropertyName.charAt(3));
              buffer.setLength(0);
              buffer.append(propertyFirstLetter);
              buffer.append(methodPropertyName.substring(4));
              methodPropertyName = buffer.toString();
         } else if (methodPropertyName.startsWith("is") && methodPropertyName.length() > 2) {
             // This strips "is" the same way: isActive becomes active. A method named exactly "is"
             // is no getter.
             char propertyFirstLetter = Character.toLowerCase(methodPropertyName.charAt(2));
              buffer.setLength(0);
              buffer.append(propertyFirstLetter);
              buffer.append(methodPropertyName.substring(3));
              methodPropertyName = buffer.toString();
         } else {
            continue;
         }

         // We have a valid property get, call it and encode the value
         try {
            // An exception thrown by the getter arrives wrapped in InvocationTargetException and
            // is collected.
            Object value = method.invoke(object, (Object[])null);
            encodeObject(methodPropertyName, value);
         } catch (IllegalArgumentException e) {
            addException(e);
         } catch (IllegalAccessException e) {
            addException(e);
         } catch (InvocationTargetException e) {
            addException(e);
         }
      }

      encodeObjectEnd();
   }

   private void encodeMap(String propertyName, Map<?,?> object) throws IOException {
      encodeObjectBegin(propertyName);
      for (Map.Entry<?,?> entry : object.entrySet()) {
         // Keys are converted with String.valueOf, so a null key is written as "null".
         encodeObject(String.valueOf(entry.getKey()), entry.getValue());
      }
      encodeObjectEnd();
   }

   /**
    * Set to true in JSONEncoder to surround the root JSON with parentheses.
    */
   private boolean surroundWithParentheses = true;

   /**
    * Encode the specified object based on its type into JSON values using the
    * the appropriate encode method. A {@link JSONSerializable} encodes itself;
    * objects that are not a simple type, collection, map, literal or array
    * are encoded from their public fields and getters.
    * @param propertyValue The value to encode.
    */
   public final void encodeObject(Object propertyValue) throws IOException {
      encodeObject(null, propertyValue);
   }

   /**
    * Dispatches on the runtime type. A bean that refers back to a bean still being encoded is
    * written as null there.
    */
   public final void encodeObject(String propertyName, Object propertyValue) throws IOException {
      //-- If the property value is null, encode a null value for the property
      if (propertyValue == null) {
         encodeNull(propertyName);
         return;
      }

      //-- 1. Increase recursion depth by one and adjust the property path
      int oldLength = propertyPath.length();
      if (propertyName != null) {
         // The path grows as a dotted name, for example a.b.c; unnamed array elements add nothing
         // to it.
         if (recursionDepth > 0) propertyPath.append('.');
         propertyPath.append(propertyName);
         ++recursionDepth;
      }

      //-- 2. Find the property value class.
      Class<?> propertyValueType = propertyValue.getClass();

      //-- 3. Encode the proper type of object using the proper method
      if (propertyValueType == String.class) {
         encodeString(propertyName, (String)propertyValue);
      } else if (propertyValueType == Boolean.class ||
                 Number.class.isInstance(propertyValue)) {
          // Numbers go through toString; NaN and Infinity, which JSON lacks, become null.
          encodeProperty(propertyName, toJSONNumber(propertyValue.toString()));
      } else if (JSONSerializable.class.isInstance(propertyValue)) {
         // The object writes itself through this encoder's begin, end and encode calls.
         encodePropertyBegin(propertyName);
         ((JSONSerializable)propertyValue).encodeAsJSON(this);
         encodePropertyEnd();
      } else if (Iterable.class.isInstance(propertyValue)) {
         encodeIterable(propertyName, (Iterable<?>)propertyValue);
      } else if (Map.class.isInstance(propertyValue)) {
         encodeMap(propertyName, (Map<?,?>)propertyValue);
      } else if (propertyValueType == JSONEncoderLiteral.class) {
          JSONEncoderLiteral literal = (JSONEncoderLiteral)propertyValue;
          if (literal.shouldQuote()) {
             encodeString(propertyName, literal.getValue());
          } else {
             String value = literal.getValue();
             // An empty unquoted literal becomes null, because an empty raw value would make
             // invalid JSON.
             if (value.length() == 0) {
                encodeNull(propertyName);
             } else {
                encodeProperty(propertyName, value);
             }
          }
      } else if (propertyValueType == Character.class) {
         encodeString(propertyName, propertyValue.toString());
      } else if (propertyValueType.isArray()) {
         encodeArray(propertyName, propertyValue);
      } else if (complexObjectsInProgress.add(propertyValue)) {
         try {
            encodeComplexObject(propertyName, propertyValue);
         } finally {
            complexObjectsInProgress.remove(propertyValue);
         }
      } else {
         // A back-reference to an object still being encoded is collected as an error and
         // written as null, since following it would recurse without end.
         addException(new IllegalStateException("Circular reference at " + propertyPath));
         encodeNull(propertyName);
      }

      //-- 4. Restore the recursion depth and the property path.
      if (propertyName != null) {
         --recursionDepth;
         // Truncating back to the saved length undoes exactly what was appended above.
         propertyPath.setLength(oldLength);
      }
   }

   private void encodeIterable(String propertyName, Iterable<?> propertyValue) throws IOException {
      encodeArrayBegin(propertyName);
      for (Object object : propertyValue) encodeObject(null, object);
      encodeArrayEnd();
   }

   private void encodeArray(String propertyName, Object propertyValue) throws IOException {
        Class<?> propertyClass = propertyValue.getClass();

        encodeArrayBegin(propertyName);

        Class<?> componentType = propertyClass.getComponentType();
        // Primitive arrays need per-type casts because they cannot be cast to Object[].
        if (componentType.isPrimitive()) {
            if (componentType == Integer.TYPE) {
               int[] array = (int[])propertyValue;
               for (int i = 0; i < array.length; i++) {
                  encodeInteger(null, array[i]);
               }
            } else if (componentType == Short.TYPE) {
                short[] array = (short[])propertyValue;
                for (int i = 0; i < array.length; i++) {
                   encodeInteger(null, array[i]);
                }
            } else if (componentType == Byte.TYPE) {
                byte[] array = (byte[])propertyValue;
                for (int i = 0; i < array.length; i++) {
                   // Bytes are widened to signed ints, so (byte)0xFF is written as -1.
                   encodeInteger(null, array[i]);
                }
            } else if (componentType == Boolean.TYPE) {
                boolean[] array = (boolean[])propertyValue;
                for (int i = 0; i < array.length; i++) {
                   encodeBoolean(null, array[i]);
                }
            } else if (componentType == Character.TYPE) {
                char[] array = (char[])propertyValue;
                for (int i = 0; i < array.length; i++) {
                   encodeString(null, Character.toString(array[i]));
                }
            } else if (componentType == Long.TYPE) {
                long[] array = (long[])propertyValue;
                for (int i = 0; i < array.length; i++) {
                   encodeLong(null, array[i]);
                }
            } else if (componentType == Float.TYPE) {
                float[] array = (float[])propertyValue;
                for (int i = 0; i < array.length; i++) {
                   encodeProperty(null, toJSONNumber(Float.toString(array[i])));
                }
            } else if (componentType == Double.TYPE) {
                double[] array = (double[])propertyValue;
                for (int i = 0; i < array.length; i++) {
                   encodeProperty(null, toJSONNumber(Double.toString(array[i])));
                }
            }
        } else {
            Object[] array = (Object[])propertyValue;
            for (int i = 0; i < array.length; i++) {
               encodeObject(null, array[i]);
            }
        }

        encodeArrayEnd();
   }

   /**
    * Finds the earliest declaration of a getter so that exclusion judges where it was first
    * declared, for example a getter first declared by Object or Enum.
    */
   private static Method getFirstDeclaration(Method method) {
       Class<?> type = method.getDeclaringClass();
       String methodName = method.getName();

       // Return the declaration from the first directly implemented interface
       // that has a public no-argument method of the same name.
       Class<?>[] interfaceList = type.getInterfaces();
       for (int i = 0; i < interfaceList.length; i++) {
           Class<?> curInterface = interfaceList[i];
           try {
               // This assumes the method takes no arguments, which encodeComplexObject ensures
               // before calling.
               return curInterface.getMethod(methodName, (Class[])null);
           } catch (NoSuchMethodException e) {
               // If this interface doesn't have this method, continue.
           }
       }

       // Otherwise walk up the superclasses below Object, keeping the
       // declaration found in the highest one.
       for (type = type.getSuperclass(); type != null && type != Object.class; type = type.getSuperclass()) {
           try {
               // Keep overwriting, so the highest superclass that still has the method wins.
               method = type.getMethod(methodName, (Class[])null);
           } catch (NoSuchMethodException e) {
               // This is expected in most cases.
           } catch (SecurityException e) {
              // Access was denied; return the declaration found so far.
              return method;
           }
       }

       return method;
   }

   private boolean isExcluded(Method method) {
       return isExcluded((Member)getFirstDeclaration(method));
   }

      /**
   * Returns true if the field or method should be excluded from the
   * JSON encoding.
   * @param member Field or method
   * @return True if the member is static or declared by Object or Enum.
   */
  private boolean isExcluded(Member member) {
      int modifiers = member.getModifiers();

      // 1) Exclude all static fields and methods.
      if (Modifier.isStatic(modifiers)) return true;

      // 2) Exclude the fields and methods of the base java.lang.Object and
      //    java.lang.Enum classes.
      Class<?> declaringClass = member.getDeclaringClass();
      // This excludes getClass, and Enum getters such as getDeclaringClass.
      if (declaringClass == Object.class || declaringClass == Enum.class ) {
          return true;
      }
      return false;
  }

   //-------------------------------------------------------------------------
   //
   //-------------------------------------------------------------------------

   /**
    * Returns the specified object as a JSON string using the
    * default constructor to create an instance of this class to encode the
    * object.
    * @param object The object to encode.
    * @return The JSON string of the serialized object.
    */
   public static String toJSONString(Object object) {
      StringWriter out = new StringWriter();
      try {
         JSONEncoder.encode(object, out);
         // Closing a StringWriter does not discard its contents, so toString below still works.
         out.close();
      } catch (IOException e) {
         // On error, whatever partial JSON was written is returned.
         log.error("Error encoding JSON string from: " + object, e);
      }
      return out.toString();
   }

    public boolean isSurroundWithParentheses() {
        return surroundWithParentheses;
    }

    public void setSurroundWithParentheses(boolean surroundWithParentheses) {
        this.surroundWithParentheses = surroundWithParentheses;
    }

}
