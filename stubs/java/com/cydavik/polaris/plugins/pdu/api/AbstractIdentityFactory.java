/* Stand-in for the Polaris host (the maker's platform, served by no registry): holds the IdentityFactory the host installed. */
package com.cydavik.polaris.plugins.pdu.api;

public abstract class AbstractIdentityFactory implements IdentityFactory {

	private static IdentityFactory s_instance = null;

	public static IdentityFactory getInstance() {
		return s_instance;
	}

	public static void setInstance(IdentityFactory factory) {
		s_instance = factory;
	}
}
