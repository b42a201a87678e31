/* Stand-in for the Polaris host (the maker's platform, served by no registry): part of its PDU descriptor model. */
package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.CircuitBreakerType;

public class CircuitBreaker {
	private int m_ordinal;
	private CircuitBreakerType m_type;
	private String m_label;
	private CircuitBreakerMeters m_meters;

	public int getOrdinal() { return m_ordinal; }
	public void setOrdinal(int ordinal) { m_ordinal = ordinal; }
	public CircuitBreakerType getType() { return m_type; }
	public void setType(CircuitBreakerType type) { m_type = type; }
	public String getLabel() { return m_label; }
	public void setLabel(String label) { m_label = label; }
	public CircuitBreakerMeters getMeters() { return m_meters; }
	public void setMeters(CircuitBreakerMeters meters) { m_meters = meters; }
}
