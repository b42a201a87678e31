package com.cydavik.polaris.plugins.pdu.eaton;

import java.io.File;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;

/**
 * Test helper: a fresh Eaton PDU stand-in for each test, Debian's snmpd serving stubs/eaton-pdu/snmpd.conf
 * on a free loopback port, which the setting snmp.port points the plug-in at.
 */
class EatonPduAgent extends ExternalResource {

	private static final File CONFIG = new File("stubs/eaton-pdu/snmpd.conf");

	private Process m_snmpd = null;

	@Override
	protected void before() throws Exception {
		start(CONFIG);
	}

	/** Restarts the agent on a copy of the stand-in's configuration in which replacement stands for text. */
	void restartWith(String text, String replacement) throws Exception {
		stop();
		File config = File.createTempFile("snmpd", ".conf");
		config.deleteOnExit();
		String stub = new String(Files.readAllBytes(CONFIG.toPath()), StandardCharsets.UTF_8);
		Files.write(config.toPath(), stub.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
		start(config);
	}

	private void start(File config) throws Exception {
		int port;
		// Port 0 lets the system pick a free UDP port. The probe is closed again so that snmpd can
		// bind it.
		try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			port = probe.getLocalPort();
		}
		// -f keeps snmpd in the foreground, so destroy() stops the daemon itself. -C skips the
		// default configuration files, so only the given one applies.
		m_snmpd = new ProcessBuilder("snmpd", "-f", "-Lf", "/dev/null", "-C", "-c",
				config.getAbsolutePath(), "udp:127.0.0.1:" + port)
				.redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
		// Set before the plug-in starts: the rule runs ahead of @Before, so the plug-in reads this
		// port.
		System.setProperty("snmp.port", String.valueOf(port));
		// The agent is up once it holds the port
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (!m_snmpd.isAlive()) {
				throw new IllegalStateException("snmpd exited with " + m_snmpd.exitValue());
			}
			// Binding succeeds only while snmpd has not taken the port yet. A BindException means
			// snmpd holds it.
			try (DatagramSocket probe = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))) {
				continue;
			} catch (BindException e) {
				return;
			}
		}
		throw new IllegalStateException("snmpd did not bind port " + port);
	}

	@Override
	protected void after() {
		stop();
	}

	/**
	 * Waiting for the exit means the next start or test finds the old process gone. An interrupt
	 * is kept on the thread.
	 */
	void stop() {
		m_snmpd.destroy();
		try {
			m_snmpd.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
