// Stand-in for Integrated Dynamics' NetworkHelpers: forms a network over the cluster reachable from
// a path element.
package org.cyclops.integrateddynamics.core.helper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.extensions.ILevelExtension;

import org.cyclops.cyclopscore.datastructure.DimPos;
import org.cyclops.integrateddynamics.Capabilities;
import org.cyclops.integrateddynamics.api.network.INetwork;
import org.cyclops.integrateddynamics.api.network.INetworkCarrier;
import org.cyclops.integrateddynamics.api.network.IPartNetwork;
import org.cyclops.integrateddynamics.api.path.IPathElement;
import org.cyclops.integrateddynamics.api.path.ISidedPathElement;
import org.cyclops.integrateddynamics.capability.path.SidedPathElement;
import org.cyclops.integrateddynamics.core.network.Network;
import org.cyclops.integrateddynamics.core.path.Cluster;

public final class NetworkHelpers {
	private NetworkHelpers() {
	}

	public static IPartNetwork getPartNetworkChecked(INetwork network) {
		if (network instanceof Network idNetwork) {
			return idNetwork.getPartNetwork();
		}
		throw new IllegalStateException("Could not find a part network in " + network);
	}

	public static Optional<INetwork> initNetwork(ILevelExtension level, BlockPos pos, Direction side) {
		IPathElement start = level.getCapability(Capabilities.PathElement.BLOCK, pos, side);
		if (start == null) {
			return Optional.empty();
		}
		Cluster cluster = new Cluster();
		Set<DimPos> visited = new HashSet<>();
		Deque<IPathElement> queue = new ArrayDeque<>(List.of(start));
		while (!queue.isEmpty()) {
			IPathElement element = queue.removeFirst();
			if (visited.add(element.getPosition())) {
				cluster.add(SidedPathElement.of(element, null));
				for (ISidedPathElement next : element.getReachableElements()) {
					queue.add(next.getPathElement());
				}
			}
		}
		Network network = new Network(cluster);
		network.initialize();
		return Optional.of(network);
	}

	/** Forms a network at a carrier left without one, as when its chunk loads; true if it did. */
	public static boolean revalidateNetworkElements(Level level, BlockPos pos) {
		INetworkCarrier carrier = level.getCapability(Capabilities.NetworkCarrier.BLOCK, pos, null);
		if (carrier != null && carrier.getNetwork() == null) {
			initNetwork(level, pos, null);
			return true;
		}
		return false;
	}

	/** Networks work whenever the server ticks; this host has no pause. */
	public static boolean shouldWork() {
		return true;
	}
}
