/* Stand-in for the Polaris host (the maker's platform, served by no registry): how a plug-in learns a managed device's address and model. */
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface IdentityFactory {
	String getIpAddress(Identity identity);

	String getModelName(Identity identity);
}
