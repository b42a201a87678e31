/* Stand-in for the Polaris host (the maker's platform, served by no registry): result codes. */
package com.cydavik.polaris.plugins.pdu.api.data;

public class Constants {
	public enum DiscoverStatusEnum { Success, Failed, Failed_NoCredentials }

	public enum PollStatusEnum { Unknown, Success, Failed, Failed_NoCredentials }
}
