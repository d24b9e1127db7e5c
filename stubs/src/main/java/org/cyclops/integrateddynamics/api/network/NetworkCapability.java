// Stand-in for Integrated Dynamics' network capability key.
package org.cyclops.integrateddynamics.api.network;

public final class NetworkCapability<T> {
	private final String name;

	public NetworkCapability(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
