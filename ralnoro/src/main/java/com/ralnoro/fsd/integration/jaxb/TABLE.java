/*
 * Models a JAXB-bound TABLE document holding a flat list of UI_DATA entries, each with a field
 * name, an optional row number and one typed value. The add methods join the prefix, an underscore
 * and the field name converted from camel case to upper snake case. They then append the entry to
 * the list, which is created lazily. UIDATA rebuilds a display label from that name and sorts by
 * it.
 */
package com.ralnoro.fsd.integration.jaxb;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Field access makes JAXB read and write the fields directly, so getters such as getLabel never
 * appear in the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "uidata" })
@XmlRootElement(name = "TABLE")
public class TABLE implements Serializable {

	private static final long serialVersionUID = 1L;
	
	// Can be null until first reached through getUIDATA, which replaces null with an empty list,
	// so callers should use the getter.
	@XmlElement(name = "UI_DATA")
	protected List<UIDATA> uidata;
	
	// Kept out of the XML, so an unmarshalled TABLE always starts with the default "TEMP.X"
	// whatever field names it holds.
	@XmlTransient
	protected String prefix = "TEMP.X";

	public List<UIDATA> getUIDATA() {
		if (uidata == null)
			uidata = new ArrayList<UIDATA>();
		return uidata;
	}
	
	public void addString(String fieldName, String value) {
		UIDATA uiData = new UIDATA();
		// Field names are built as prefix, underscore, converted name, e.g. "TEMP.X_PARTY_NAME";
		// getLabel skips everything up to the first underscore.
		uiData.setFieldNm(getPrefix() + "_" + convertFieldName(fieldName));
		uiData.setStringValue(value);
		getUIDATA().add(uiData);
	}

	public void addDateTime(String fieldName, Date value) {
		UIDATA uiData = new UIDATA();
		uiData.setFieldNm(getPrefix() + "_" + convertFieldName(fieldName));
		uiData.setDatetimeValue(value);
		getUIDATA().add(uiData);
	}
	
	public void addNumber(String fieldName, Number value) {
		UIDATA uiData = new UIDATA();
		uiData.setFieldNm(getPrefix() + "_" + convertFieldName(fieldName));
		// Built from the number's text, so large longs and exact BigDecimal values keep every
		// digit; a null value throws NullPointerException.
		uiData.setNumericValue(new BigDecimal(value.toString()));
		getUIDATA().add(uiData);
	}
	
	// The row variants also set rowNo, which MappingFieldView uses to tell table columns with row
	// 1 from single fields with no row.
	public void addStringRow(String fieldName, String value, BigInteger row) {
		UIDATA uiData = new UIDATA();
		uiData.setFieldNm(getPrefix() + "_" + convertFieldName(fieldName));
		uiData.setRowNo(row);
		uiData.setStringValue(value);
		getUIDATA().add(uiData);
	}

	public void addDateTimeRow(String fieldName, Date value, BigInteger row) {
		UIDATA uiData = new UIDATA();
		uiData.setFieldNm(getPrefix() + "_" + convertFieldName(fieldName));
		uiData.setRowNo(row);
		uiData.setDatetimeValue(value);
		getUIDATA().add(uiData);
	}
	
	public void addNumberRow(String fieldName, Number value, BigInteger row) {
		UIDATA uiData = new UIDATA();
		uiData.setFieldNm(getPrefix() + "_" + convertFieldName(fieldName));
		uiData.setRowNo(row);
		// Uses the same text-based conversion as addNumber, so a null value throws
		// NullPointerException here too.
		uiData.setNumericValue(new BigDecimal(value.toString()));
		getUIDATA().add(uiData);
	}
	
	// camelCase -> CAMEL_CASE
	private String convertFieldName(String name) {
		// "partyName" splits to ["party", "Name"] and becomes "PARTY_NAME"; "party_name" splits to
		// ["party", "_", "name"], and the lone "_" token is dropped, giving the same result.
		String[] camel = StringUtils.splitByCharacterTypeCamelCase(name);
		StringBuffer buffer = new StringBuffer();
		for (String c : camel)
			if (!"_".equals(c))
				buffer.append(c.toUpperCase() + "_");
		// Removes the trailing underscore. An empty name leaves the buffer empty, so
		// deleteCharAt(-1) throws StringIndexOutOfBoundsException.
		buffer.deleteCharAt(buffer.length()-1);
		return buffer.toString();
	}
	
	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	// Each add method in TABLE sets exactly one of the three value fields on the entry it creates.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "fieldNm", "rowNo", "stringValue", "numericValue", "datetimeValue" })
	public static class UIDATA implements Comparable<UIDATA>, Serializable {

		private static final long serialVersionUID = 1L;
		
		@XmlElement(name = "field_nm", required = true)
	    protected String fieldNm;
	    
	    @XmlElement(name = "row_no", required = true)
	    protected BigInteger rowNo;
	    
	    @XmlElement(name = "string_value", required = true)
	    protected String stringValue;
	    
	    @XmlElement(name = "numeric_value", required = true)
	    protected BigDecimal numericValue;
	    
	    @XmlElement(name = "datetime_value", required = true)
	    @XmlJavaTypeAdapter(DateAdapter.class)
	    protected Date datetimeValue;
	    
	    public UIDATA() {
	    	super();
	    }

		public String getFieldNm() {
			return fieldNm;
		}

		public void setFieldNm(String value) {
			this.fieldNm = value;
		}

		public BigInteger getRowNo() {
			return rowNo;
		}

		public void setRowNo(BigInteger value) {
			this.rowNo = value;
		}

		public String getStringValue() {
			return stringValue;
		}

		public void setStringValue(String value) {
			this.stringValue = value;
		}

		public BigDecimal getNumericValue() {
			return numericValue;
		}

		public void setNumericValue(BigDecimal value) {
			this.numericValue = value;
		}

		public Date getDatetimeValue() {
			return datetimeValue;
		}

		public void setDatetimeValue(Date value) {
			this.datetimeValue = value;
		}
		
		// skips the prefix up to its underscore, e.g. "TEMP.X_", and title-cases the remaining words
		@JsonIgnore
		public String getLabel() {
			StringBuffer label = new StringBuffer();
			// Cuts only after the first underscore, so a prefix that itself contains an underscore
			// leaves its tail in the label. With no underscore, indexOf gives -1 and the whole
			// name is used.
			String[] parts = getFieldNm().substring(getFieldNm().indexOf('_') + 1).split("_");
			for (String part : parts)
				label.append(StringUtils.capitalize(part.toLowerCase()) + " ");
			label.deleteCharAt(label.length()-1);
			return label.toString();
		}

		@Override
		public int compareTo(UIDATA uidata) {
			// Orders entries by field name in natural String order. A null field name on either
			// side throws NullPointerException.
			return getFieldNm().compareTo(uidata.getFieldNm());
		}
		    
	}

}
