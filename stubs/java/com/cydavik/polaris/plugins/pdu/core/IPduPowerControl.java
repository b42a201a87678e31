/* Stand-in for the Polaris host (the maker's platform, served by no registry): outlet power control. */
package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface IPduPowerControl {
	void doOutletStateChange(Identity identity, int outletId, int requestedState)
			throws PluginApiPersistenceException, PluginApiActionException;
}
