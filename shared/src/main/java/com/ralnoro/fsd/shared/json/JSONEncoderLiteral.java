package com.ralnoro.fsd.shared.json;

/**
 * A value that {@link JSONEncoder} writes as given: quoted and escaped as a string when
 * {@link #shouldQuote()} is true, otherwise raw, so it must then be valid JSON text such as a
 * number or a JavaScript expression.
 */
public final class JSONEncoderLiteral {

   private final String value;
   private final boolean quote;

   public JSONEncoderLiteral(String value, boolean quote) {
      this.value = value;
      this.quote = quote;
   }

   public String getValue() {
      return value;
   }

   public boolean shouldQuote() {
      return quote;
   }
}
