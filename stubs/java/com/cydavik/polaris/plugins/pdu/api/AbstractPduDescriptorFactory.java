/* Stand-in for the Polaris host (the maker's platform, served by no registry): holds the PduDescriptorFactory the host installed. */
package com.cydavik.polaris.plugins.pdu.api;

public abstract class AbstractPduDescriptorFactory implements PduDescriptorFactory {

	private static PduDescriptorFactory s_instance = null;

	public static PduDescriptorFactory getInstance() {
		return s_instance;
	}

	public static void setInstance(PduDescriptorFactory factory) {
		s_instance = factory;
	}
}
