/* Stand-in for the Polaris host (the maker's platform, served by no registry): the base of an SNMP plug-in's renaming. */
package com.cydavik.polaris.plugins.utils;

import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

public abstract class AbstractSnmpMetaData {

	private final SnmpUtils m_snmpUtils;

	/** logCategory is the plug-in's logging prefix; this stand-in logs nothing of its own. */
	public AbstractSnmpMetaData(SnmpUtils snmpUtils, String logCategory) {
		m_snmpUtils = snmpUtils;
	}

	public SnmpUtils getSnmpUtils() {
		return m_snmpUtils;
	}

	public abstract boolean setOutletName(Identity identity, int outletId, String newName)
			throws PluginApiPersistenceException, PluginApiActionException;

	public abstract boolean setEnvironmentalSensorName(Identity identity, String sensorType, int sensorId, String sensorName)
			throws PluginApiPersistenceException, PluginApiActionException;
}
