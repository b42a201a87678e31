/* Stand-in for the Polaris host (the maker's platform, served by no registry): part of its PDU descriptor model. */
package com.cydavik.polaris.data.pdudescriptor;

public class CircuitBreakerMeters {
	private CurrentMeter m_currentMeter;

	public CurrentMeter getCurrentMeter() { return m_currentMeter; }
	public void setCurrentMeter(CurrentMeter currentMeter) { m_currentMeter = currentMeter; }
}
