package com.ralnoro.fsd.integration.jaxb;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes dates as ISO 8601 text with milliseconds and zone offset, and reads them back.
 */
public class DateAdapter extends XmlAdapter<String, Date> {

	private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

	@Override
	public Date unmarshal(String value) throws Exception {
		return value == null ? null : new SimpleDateFormat(PATTERN).parse(value);
	}

	@Override
	public String marshal(Date value) throws Exception {
		return value == null ? null : new SimpleDateFormat(PATTERN).format(value);
	}
}
