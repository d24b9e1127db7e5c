// Stand-in for Integrated Dynamics' ICable.
package org.cyclops.integrateddynamics.api.block.cable;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

public interface ICable {
	boolean canConnect(ICable connector, Direction side);

	void updateConnections(boolean markChanged);

	boolean isConnected(Direction side);

	void disconnect(Direction side);

	void reconnect(Direction side);

	ItemStack getItemStack();

	void destroy();
}
