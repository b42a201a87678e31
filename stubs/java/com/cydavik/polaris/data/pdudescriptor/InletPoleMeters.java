/* Stand-in for the Polaris host (the maker's platform, served by no registry): part of its PDU descriptor model. */
package com.cydavik.polaris.data.pdudescriptor;

public class InletPoleMeters {
	private CurrentMeter m_currentMeter;
	private VoltageMeter m_voltageMeter;

	public CurrentMeter getCurrentMeter() { return m_currentMeter; }
	public void setCurrentMeter(CurrentMeter currentMeter) { m_currentMeter = currentMeter; }
	public VoltageMeter getVoltageMeter() { return m_voltageMeter; }
	public void setVoltageMeter(VoltageMeter voltageMeter) { m_voltageMeter = voltageMeter; }
}
