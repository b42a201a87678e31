/* Stand-in for the Polaris host (the maker's platform, served by no registry): its cache of static PDU descriptors. */
package com.cydavik.polaris.host;

import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.Unit;
import com.cydavik.polaris.data.pdudescriptor.types.LineIdentifiers;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseTypes;
import com.cydavik.polaris.plugins.pdu.api.AbstractPduDescriptorFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class HostPduDescriptorFactory extends AbstractPduDescriptorFactory {

	// The XML is kept, so that each caller gets a descriptor of its own to fill
	private final Map<String, byte[]> m_cache = new HashMap<String, byte[]>();

	@Override
	public synchronized PduDescriptor getCachedStaticPduDescriptor(String model) {
		byte[] xml = m_cache.get(model);
		return xml == null ? null : parse(xml);
	}

	@Override
	public synchronized PduDescriptor updateStaticPduDescriptorCacheFromStream(String model, InputStream xml) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = xml.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			xml.close();
			byte[] descriptorXml = bytes.toByteArray();
			PduDescriptor pduDescriptor = parse(descriptorXml);
			m_cache.put(model, descriptorXml);
			return pduDescriptor;
		} catch (IOException e) {
			throw new IllegalStateException("Unreadable PDU descriptor for model " + model, e);
		}
	}

	/** One line among the inlets' poles: single phase; three lines: three phase. */
	@Override
	public PhaseTypes determinePhaseTypeFromInletInfo(PduDescriptor pduDescriptor) {
		Set<LineIdentifiers> lines = EnumSet.noneOf(LineIdentifiers.class);
		if (pduDescriptor.getInlets() != null) {
			for (Inlet inlet : pduDescriptor.getInlets().getInlet()) {
				if (inlet.getPoles() != null) {
					for (InletPole pole : inlet.getPoles().getPole()) {
						lines.add(pole.getLine());
					}
				}
			}
		}
		if (lines.isEmpty()) {
			return null;
		}
		return lines.size() == 3 ? PhaseTypes.THREE_PHASE : PhaseTypes.SINGLE_PHASE;
	}

	private static PduDescriptor parse(byte[] xml) {
		try {
			Element unitElement = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml)).getElementsByTagName("unit").item(0);
			Unit unit = new Unit();
			unit.setManufacturer(text(unitElement, "manufacturer"));
			unit.setModel(text(unitElement, "model"));
			unit.setIsDefaultModel(Boolean.parseBoolean(text(unitElement, "isDefaultModel")));
			PduDescriptor pduDescriptor = new PduDescriptor();
			pduDescriptor.setUnit(unit);
			return pduDescriptor;
		} catch (Exception e) {
			throw new IllegalStateException("Invalid PDU descriptor XML", e);
		}
	}

	private static String text(Element parent, String tag) {
		return parent.getElementsByTagName(tag).getLength() == 0 ? null
				: parent.getElementsByTagName(tag).item(0).getTextContent().trim();
	}
}
