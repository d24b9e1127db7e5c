// Stand-in for Integrated Dynamics' Network: formed over a cluster of path elements. On
// initialization it takes over their carriers, asks the mods for its capabilities and full-network
// listeners, and adds the elements each position provides. Each update gives every element its
// update when the network and its listeners allow it.
package org.cyclops.integrateddynamics.core.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.capabilities.ICapabilityProvider;

import org.cyclops.cyclopscore.datastructure.DimPos;
import org.cyclops.integrateddynamics.Capabilities;
import org.cyclops.integrateddynamics.api.network.AttachCapabilitiesEventNetwork;
import org.cyclops.integrateddynamics.api.network.IFullNetworkListener;
import org.cyclops.integrateddynamics.api.network.INetwork;
import org.cyclops.integrateddynamics.api.network.INetworkCarrier;
import org.cyclops.integrateddynamics.api.network.INetworkElement;
import org.cyclops.integrateddynamics.api.network.INetworkElementProvider;
import org.cyclops.integrateddynamics.api.network.IPartNetwork;
import org.cyclops.integrateddynamics.api.network.IPositionedNetworkElement;
import org.cyclops.integrateddynamics.api.network.NetworkCapability;
import org.cyclops.integrateddynamics.api.path.IPathElement;
import org.cyclops.integrateddynamics.api.path.ISidedPathElement;
import org.cyclops.integrateddynamics.core.path.Cluster;

public class Network implements INetwork {
	private final Cluster cluster;
	private final Set<INetworkElement> elements = new LinkedHashSet<>();
	private final Map<NetworkCapability<?>, List<ICapabilityProvider<INetwork, Void, ?>>> capabilities = new LinkedHashMap<>();
	private final IPartNetwork partNetwork = new IPartNetwork() {
	};
	private IFullNetworkListener[] fullNetworkListeners = {};
	private boolean killed;
	private boolean crashed;

	public Network(Cluster cluster) {
		this.cluster = cluster;
	}

	public void initialize() {
		AttachCapabilitiesEventNetwork event = ModLoader.postEvent(new AttachCapabilitiesEventNetwork(this));
		capabilities.putAll(event.getProviders());
		fullNetworkListeners = event.getFullNetworkListeners().toArray(new IFullNetworkListener[0]);
		for (ISidedPathElement sided : cluster) {
			DimPos position = sided.getPathElement().getPosition();
			Level level = position.getLevel(true);
			INetworkCarrier carrier = level.getCapability(Capabilities.NetworkCarrier.BLOCK, position.getBlockPos(), null);
			if (carrier != null) {
				if (carrier.getNetwork() != null && carrier.getNetwork() != this) {
					carrier.getNetwork().kill();
				}
				carrier.setNetwork(this);
			}
			INetworkElementProvider provider = level.getCapability(Capabilities.NetworkElementProvider.BLOCK, position.getBlockPos(), null);
			if (provider != null) {
				elements.addAll(provider.createNetworkElements(level, position.getBlockPos()));
			}
		}
	}

	public IPartNetwork getPartNetwork() {
		return partNetwork;
	}

	public Set<INetworkElement> getElements() {
		return Collections.unmodifiableSet(elements);
	}

	public IFullNetworkListener[] getFullNetworkListeners() {
		return fullNetworkListeners;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> Optional<T> getCapability(NetworkCapability<T> capability) {
		for (ICapabilityProvider<INetwork, Void, ?> provider : capabilities.getOrDefault(capability, List.of())) {
			T value = (T) provider.getCapability(this, null);
			if (value != null) {
				return Optional.of(value);
			}
		}
		return Optional.empty();
	}

	/** The element's own removal hooks run here; the part types of this host have none. */
	public void removeNetworkElementPost(INetworkElement element, BlockState blockState) {
		removeNetworkElementInternal(element);
	}

	public void removeNetworkElementInternal(INetworkElement element) {
		elements.remove(element);
	}

	/** Drops the elements at the path element's position. */
	@Override
	public synchronized boolean removePathElement(IPathElement pathElement, Direction side, BlockState blockState) {
		return elements.removeIf(element -> element instanceof IPositionedNetworkElement positioned
				&& positioned.getPosition().equals(pathElement.getPosition()));
	}

	@Override
	public void kill() {
		killed = true;
	}

	@Override
	public boolean isKilled() {
		return killed;
	}

	public boolean isCrashed() {
		return crashed;
	}

	public final void update() {
		if (killed || crashed) {
			return;
		}
		// Every element is updated on every call, unlike Integrated Dynamics, which ticks only the
		// elements that ask for updates, each at its own update interval.
		for (INetworkElement element : new ArrayList<>(elements)) {
			if (canUpdate(element)) {
				try {
					element.update(this);
				} catch (RuntimeException exception) {
					crashed = true;
					return;
				}
				postUpdate(element);
			} else {
				onSkipUpdate(element);
			}
		}
	}

	@Override
	public boolean canUpdate(INetworkElement element) {
		for (IFullNetworkListener listener : fullNetworkListeners) {
			if (!listener.canUpdate(element)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void postUpdate(INetworkElement element) {
		for (IFullNetworkListener listener : fullNetworkListeners) {
			listener.postUpdate(element);
		}
	}

	@Override
	public void onSkipUpdate(INetworkElement element) {
		for (IFullNetworkListener listener : fullNetworkListeners) {
			listener.onSkipUpdate(element);
		}
	}
}
