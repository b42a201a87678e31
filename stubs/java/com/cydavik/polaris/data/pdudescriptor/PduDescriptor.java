/* Stand-in for the Polaris host (the maker's platform, served by no registry): part of its PDU descriptor model. */
package com.cydavik.polaris.data.pdudescriptor;

import java.util.Date;

public class PduDescriptor {
	private Unit m_unit;
	private Inlets m_inlets;
	private Outlets m_outlets;
	private EnvironmentalProbes m_environmentalProbes;
	private CircuitBreakers m_circuitBreakers;
	private Date m_pollTime;

	public Unit getUnit() { return m_unit; }
	public void setUnit(Unit unit) { m_unit = unit; }
	public Inlets getInlets() { return m_inlets; }
	public void setInlets(Inlets inlets) { m_inlets = inlets; }
	public Outlets getOutlets() { return m_outlets; }
	public void setOutlets(Outlets outlets) { m_outlets = outlets; }
	public EnvironmentalProbes getEnvironmentalProbes() { return m_environmentalProbes; }
	public void setEnvironmentalProbes(EnvironmentalProbes environmentalProbes) { m_environmentalProbes = environmentalProbes; }
	public CircuitBreakers getCircuitBreakers() { return m_circuitBreakers; }
	public void setCircuitBreakers(CircuitBreakers circuitBreakers) { m_circuitBreakers = circuitBreakers; }
	public Date getPollTime() { return m_pollTime; }
	public void setPollTime(Date pollTime) { m_pollTime = pollTime; }
}
