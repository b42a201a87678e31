/* Stand-in for the Polaris host (the maker's platform, served by no registry): part of its PDU descriptor model. */
package com.cydavik.polaris.data.pdudescriptor;

public class Property {
	private String m_name;
	private String m_value;

	public String getName() { return m_name; }
	public void setName(String name) { m_name = name; }
	public String getValue() { return m_value; }
	public void setValue(String value) { m_value = value; }
}
