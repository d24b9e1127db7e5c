// Stand-in for Integrated Dynamics' AttachCapabilitiesEventNetwork, posted to every mod bus when a
// network forms.
package org.cyclops.integrateddynamics.api.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.capabilities.ICapabilityProvider;

public class AttachCapabilitiesEventNetwork extends Event implements IModBusEvent {
	private final INetwork network;
	private final Map<NetworkCapability<?>, List<ICapabilityProvider<INetwork, Void, ?>>> providers = new LinkedHashMap<>();
	private final List<IFullNetworkListener> fullNetworkListeners = new ArrayList<>();

	public AttachCapabilitiesEventNetwork(INetwork network) {
		this.network = network;
	}

	public INetwork getNetwork() {
		return network;
	}

	public Map<NetworkCapability<?>, List<ICapabilityProvider<INetwork, Void, ?>>> getProviders() {
		return providers;
	}

	public List<IFullNetworkListener> getFullNetworkListeners() {
		return fullNetworkListeners;
	}

	public <T> void register(NetworkCapability<T> capability, ICapabilityProvider<INetwork, Void, T> provider) {
		providers.computeIfAbsent(capability, key -> new ArrayList<>()).add(provider);
	}

	public void addFullNetworkListener(IFullNetworkListener listener) {
		fullNetworkListeners.add(listener);
	}
}
