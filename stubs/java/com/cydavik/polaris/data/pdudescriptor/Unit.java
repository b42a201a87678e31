/* Stand-in for the Polaris host (the maker's platform, served by no registry): part of its PDU descriptor model. */
package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseTypes;
import java.util.List;

public class Unit {
	private String m_manufacturer;
	private String m_model;
	private boolean m_isDefaultModel;
	private String m_name;
	private String m_ipAddress;
	private String m_contact;
	private String m_location;
	private String m_firmwareRevision;
	private String m_serialNumber;
	private OperationalStatusTypes m_operationalStatus;
	private PhaseTypes m_phase;
	private UnitMeters m_meters;
	private List<Property> m_property;

	public String getManufacturer() { return m_manufacturer; }
	public void setManufacturer(String manufacturer) { m_manufacturer = manufacturer; }
	public String getModel() { return m_model; }
	public void setModel(String model) { m_model = model; }
	public boolean isIsDefaultModel() { return m_isDefaultModel; }
	public void setIsDefaultModel(boolean isDefaultModel) { m_isDefaultModel = isDefaultModel; }
	public String getName() { return m_name; }
	public void setName(String name) { m_name = name; }
	public String getIpAddress() { return m_ipAddress; }
	public void setIpAddress(String ipAddress) { m_ipAddress = ipAddress; }
	public String getContact() { return m_contact; }
	public void setContact(String contact) { m_contact = contact; }
	public String getLocation() { return m_location; }
	public void setLocation(String location) { m_location = location; }
	public String getFirmwareRevision() { return m_firmwareRevision; }
	public void setFirmwareRevision(String firmwareRevision) { m_firmwareRevision = firmwareRevision; }
	public String getSerialNumber() { return m_serialNumber; }
	public void setSerialNumber(String serialNumber) { m_serialNumber = serialNumber; }
	public OperationalStatusTypes getOperationalStatus() { return m_operationalStatus; }
	public void setOperationalStatus(OperationalStatusTypes operationalStatus) { m_operationalStatus = operationalStatus; }
	public PhaseTypes getPhase() { return m_phase; }
	public void setPhase(PhaseTypes phase) { m_phase = phase; }
	public UnitMeters getMeters() { return m_meters; }
	public void setMeters(UnitMeters meters) { m_meters = meters; }
	public List<Property> getProperty() { return m_property; }
	public void setProperty(List<Property> property) { m_property = property; }
}
