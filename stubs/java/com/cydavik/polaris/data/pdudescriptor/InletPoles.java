/* Stand-in for the Polaris host (the maker's platform, served by no registry): part of its PDU descriptor model. */
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class InletPoles {
	private final List<InletPole> m_pole = new ArrayList<InletPole>();

	public void addPole(InletPole pole) { m_pole.add(pole); }
	public List<InletPole> getPole() { return m_pole; }
	public InletPole getPole(int index) { return m_pole.get(index); }
	public int getPoleCount() { return m_pole.size(); }
}
