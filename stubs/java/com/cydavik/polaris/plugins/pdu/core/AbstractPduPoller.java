/* Stand-in for the Polaris host (the maker's platform, served by no registry): what a plug-in's poller offers. */
package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;

public abstract class AbstractPduPoller {

	public abstract PollResults doPoll(Identity target);

	public abstract PollResults doReadingsOnlyPoll(Identity target);

	public abstract PduDescriptor getDynamicPduDescriptor(String model, Identity target);

	public abstract PduDescriptor getStaticPduDescriptor(String model);
}
