/* Stand-in for the Polaris host (the maker's platform, served by no registry): part of its PDU descriptor model. */
package com.cydavik.polaris.data.pdudescriptor;

public class ReadingValue {
	private double m_value;

	public double getValue() { return m_value; }
	public void setValue(double value) { m_value = value; }
}
