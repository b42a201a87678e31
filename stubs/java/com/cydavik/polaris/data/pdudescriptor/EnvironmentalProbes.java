/* Stand-in for the Polaris host (the maker's platform, served by no registry): part of its PDU descriptor model. */
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentalProbes {
	private final List<EnvironmentalProbe> m_environmentalProbe = new ArrayList<EnvironmentalProbe>();

	public void addEnvironmentalProbe(EnvironmentalProbe environmentalProbe) { m_environmentalProbe.add(environmentalProbe); }
	public List<EnvironmentalProbe> getEnvironmentalProbe() { return m_environmentalProbe; }
	public EnvironmentalProbe getEnvironmentalProbe(int index) { return m_environmentalProbe.get(index); }
	public int getEnvironmentalProbeCount() { return m_environmentalProbe.size(); }
}
