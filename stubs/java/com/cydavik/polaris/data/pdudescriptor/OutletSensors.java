/* Stand-in for the Polaris host (the maker's platform, served by no registry): part of its PDU descriptor model. */
package com.cydavik.polaris.data.pdudescriptor;

public class OutletSensors {
	private SwitchStateSensor m_switchStateSensor;

	public SwitchStateSensor getSwitchStateSensor() { return m_switchStateSensor; }
	public void setSwitchStateSensor(SwitchStateSensor switchStateSensor) { m_switchStateSensor = switchStateSensor; }
}
