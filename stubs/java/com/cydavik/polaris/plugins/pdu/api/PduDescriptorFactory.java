/* Stand-in for the Polaris host (the maker's platform, served by no registry): the host's cache of static PDU descriptors. */
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseTypes;

import java.io.InputStream;

public interface PduDescriptorFactory {
	PduDescriptor getCachedStaticPduDescriptor(String model);

	PduDescriptor updateStaticPduDescriptorCacheFromStream(String model, InputStream xml);

	PhaseTypes determinePhaseTypeFromInletInfo(PduDescriptor pduDescriptor);
}
