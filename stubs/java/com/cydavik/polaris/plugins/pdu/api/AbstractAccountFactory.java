/* Stand-in for the Polaris host (the maker's platform, served by no registry): holds the AccountFactory the host installed. */
package com.cydavik.polaris.plugins.pdu.api;

public abstract class AbstractAccountFactory implements AccountFactory {

	private static AccountFactory s_instance = null;

	public static AccountFactory getInstance() {
		return s_instance;
	}

	public static void setInstance(AccountFactory factory) {
		s_instance = factory;
	}
}
