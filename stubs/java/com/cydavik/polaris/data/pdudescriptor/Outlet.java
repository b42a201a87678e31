/* Stand-in for the Polaris host (the maker's platform, served by no registry): part of its PDU descriptor model. */
package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.OutletType;

public class Outlet {
	private int m_ordinal;
	private String m_label;
	private String m_name;
	private OutletType m_type;
	private OutletMeters m_meters;
	private OutletSensors m_sensors;

	public int getOrdinal() { return m_ordinal; }
	public void setOrdinal(int ordinal) { m_ordinal = ordinal; }
	public String getLabel() { return m_label; }
	public void setLabel(String label) { m_label = label; }
	public String getName() { return m_name; }
	public void setName(String name) { m_name = name; }
	public OutletType getType() { return m_type; }
	public void setType(OutletType type) { m_type = type; }
	public OutletMeters getMeters() { return m_meters; }
	public void setMeters(OutletMeters meters) { m_meters = meters; }
	public OutletSensors getSensors() { return m_sensors; }
	public void setSensors(OutletSensors sensors) { m_sensors = sensors; }
}
