// Stand-in for Integrated Dynamics' INetwork.
package org.cyclops.integrateddynamics.api.network;

import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.cyclops.integrateddynamics.api.path.IPathElement;

public interface INetwork extends IFullNetworkListener {
	<T> Optional<T> getCapability(NetworkCapability<T> capability);

	boolean removePathElement(IPathElement pathElement, Direction side, BlockState blockState);

	void kill();

	boolean isKilled();
}
