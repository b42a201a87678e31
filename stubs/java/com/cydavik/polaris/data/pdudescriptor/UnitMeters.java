/* Stand-in for the Polaris host (the maker's platform, served by no registry): part of its PDU descriptor model. */
package com.cydavik.polaris.data.pdudescriptor;

public class UnitMeters {
	private TemperatureMeter m_temperatureMeter;

	public TemperatureMeter getTemperatureMeter() { return m_temperatureMeter; }
	public void setTemperatureMeter(TemperatureMeter temperatureMeter) { m_temperatureMeter = temperatureMeter; }
}
