/* Stand-in for the Polaris host (the maker's platform, served by no registry): part of its PDU descriptor model. */
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class CircuitBreakers {
	private final List<CircuitBreaker> m_circuitBreaker = new ArrayList<CircuitBreaker>();

	public void addCircuitBreaker(CircuitBreaker circuitBreaker) { m_circuitBreaker.add(circuitBreaker); }
	public List<CircuitBreaker> getCircuitBreaker() { return m_circuitBreaker; }
	public CircuitBreaker getCircuitBreaker(int index) { return m_circuitBreaker.get(index); }
	public int getCircuitBreakerCount() { return m_circuitBreaker.size(); }
}
