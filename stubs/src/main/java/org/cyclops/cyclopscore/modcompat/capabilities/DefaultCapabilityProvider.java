// Stand-in for Cyclops Core's DefaultCapabilityProvider: always gives the one value.
package org.cyclops.cyclopscore.modcompat.capabilities;

import net.neoforged.neoforge.capabilities.ICapabilityProvider;

public class DefaultCapabilityProvider<O, C, T> implements ICapabilityProvider<O, C, T> {
	private final T value;

	public DefaultCapabilityProvider(T value) {
		this.value = value;
	}

	@Override
	public T getCapability(O object, C context) {
		return value;
	}
}
