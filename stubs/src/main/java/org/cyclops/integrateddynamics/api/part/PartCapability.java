// Stand-in for Integrated Dynamics' part capability key.
package org.cyclops.integrateddynamics.api.part;

public final class PartCapability<T> {
	private final String name;

	public PartCapability(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
