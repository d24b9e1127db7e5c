// Stand-in for AE2's IManagedGridNode: a node created when its owner enters the world.
package appeng.api.networking;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface IManagedGridNode {
	IManagedGridNode setFlags(GridFlags... flags);

	IManagedGridNode setIdlePowerUsage(double usagePerTick);

	void create(Level level, BlockPos pos);

	void destroy();

	IGridNode getNode();
}
