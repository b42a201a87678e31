/* Stand-in for the Polaris host (the maker's platform, served by no registry): what a plug-in's discovery offers. */
package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public abstract class AbstractPduDiscovery {

	public abstract boolean supportsSystemObjectId(String sysObjectId);

	public abstract DiscoverResults discover(Identity identity, String sysObjectId);
}
