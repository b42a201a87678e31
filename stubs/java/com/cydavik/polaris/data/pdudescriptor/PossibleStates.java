/* Stand-in for the Polaris host (the maker's platform, served by no registry): part of its PDU descriptor model. */
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class PossibleStates {
	private final List<String> m_possibleState = new ArrayList<String>();

	public void addPossibleState(String possibleState) { m_possibleState.add(possibleState); }
	public List<String> getPossibleState() { return m_possibleState; }
	public String getPossibleState(int index) { return m_possibleState.get(index); }
	public int getPossibleStateCount() { return m_possibleState.size(); }
}
