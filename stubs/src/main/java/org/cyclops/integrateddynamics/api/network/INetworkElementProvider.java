// Stand-in for Integrated Dynamics' INetworkElementProvider.
package org.cyclops.integrateddynamics.api.network;

import java.util.Collection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

@FunctionalInterface
public interface INetworkElementProvider {
	Collection<INetworkElement> createNetworkElements(Level level, BlockPos pos);
}
