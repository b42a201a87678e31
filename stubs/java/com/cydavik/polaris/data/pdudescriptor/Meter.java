/* Stand-in for the Polaris host (the maker's platform, served by no registry): part of its PDU descriptor model. */
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public abstract class Meter {
	private boolean m_available;
	private int m_decimalDigits;

	public boolean isAvailable() { return m_available; }
	public void setAvailable(boolean available) { m_available = available; }
	public int getDecimalDigits() { return m_decimalDigits; }
	public void setDecimalDigits(int decimalDigits) { m_decimalDigits = decimalDigits; }
	private final List<ReadingValue> m_readingValues = new ArrayList<ReadingValue>();

	public void addReadingValues(ReadingValue readingValue) { m_readingValues.add(readingValue); }
	public List<ReadingValue> getReadingValues() { return m_readingValues; }
	public ReadingValue getReadingValues(int index) { return m_readingValues.get(index); }
	public int getReadingValuesCount() { return m_readingValues.size(); }
}
