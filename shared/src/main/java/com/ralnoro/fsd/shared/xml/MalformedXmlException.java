/*
 * Unchecked wrapper for an XMLStreamException whose message is the wrapped exception's own
 * message, without the class name that Throwable's cause constructor would otherwise put in front.
 */
package com.ralnoro.fsd.shared.xml;

import javax.xml.stream.XMLStreamException;

public class MalformedXmlException extends XmlParserRuntimeException {

  private static final long serialVersionUID = 1L;

  public MalformedXmlException(XMLStreamException cause) {
    super(cause);
  }

  @Override
  public String getMessage() {
    return this.getCause().getMessage();
  }
}
