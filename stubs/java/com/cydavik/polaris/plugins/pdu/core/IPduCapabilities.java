/* Stand-in for the Polaris host (the maker's platform, served by no registry): what a plug-in says its devices support. */
package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface IPduCapabilities {
	boolean supportsSingleSignOn(Identity identity) throws PluginApiPersistenceException;
	boolean supportsFirmwareUpgrades(Identity identity) throws PluginApiPersistenceException;
	boolean supportsBulkConfiguration(Identity identity) throws PluginApiPersistenceException;
	boolean supportsOutletPowerControl(Identity identity) throws PluginApiPersistenceException;
	boolean supportsOutletRenaming(Identity identity) throws PluginApiPersistenceException;
	boolean supportsReadingsOnlyPoll(Identity identity) throws PluginApiPersistenceException;
	boolean supportsDataLogging(Identity identity) throws PluginApiPersistenceException;
	boolean supportsEnvironmentalSensorRenaming(Identity identity) throws PluginApiPersistenceException;
	boolean supportsAdminCredentialCheck(Identity identity) throws PluginApiPersistenceException;
	boolean supportsInletLevelCurrentAndVoltage(Identity identity) throws PluginApiPersistenceException;
}
