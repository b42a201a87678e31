/* Stand-in for the Polaris host (the maker's platform, served by no registry): part of its PDU descriptor model. */
package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;

public class SwitchStateSensor {
	private boolean m_available;
	private PossibleStates m_possibleStates;
	private SensorStateType m_state;

	public boolean isAvailable() { return m_available; }
	public void setAvailable(boolean available) { m_available = available; }
	public PossibleStates getPossibleStates() { return m_possibleStates; }
	public void setPossibleStates(PossibleStates possibleStates) { m_possibleStates = possibleStates; }
	public SensorStateType getState() { return m_state; }
	public void setState(SensorStateType state) { m_state = state; }
}
