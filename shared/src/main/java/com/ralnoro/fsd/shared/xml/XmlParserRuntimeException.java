/*
 * Unchecked base for parser errors, offering the four standard RuntimeException constructor forms.
 * MalformedXmlException extends it for stream-level failures.
 */
package com.ralnoro.fsd.shared.xml;

public class XmlParserRuntimeException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public XmlParserRuntimeException() {
    super();
  }

  public XmlParserRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

  public XmlParserRuntimeException(String message) {
    super(message);
  }

  public XmlParserRuntimeException(Throwable cause) {
    super(cause);
  }
}
