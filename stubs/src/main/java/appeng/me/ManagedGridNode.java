// Stand-in for AE2's managed grid node. Flags and idle power are accepted and not modelled: this
// host has no channels and draws no idle power.
package appeng.me;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ManagedGridNode implements IManagedGridNode {
	private final Object owner;
	private final IGridNodeListener<?> listener;
	private GridNode node;

	public <T> ManagedGridNode(T owner, IGridNodeListener<? super T> listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public IManagedGridNode setFlags(GridFlags... flags) {
		return this;
	}

	@Override
	public IManagedGridNode setIdlePowerUsage(double usagePerTick) {
		return this;
	}

	@Override
	public void create(Level level, BlockPos pos) {
		if (node == null) {
			node = new GridNode(owner, listener);
		}
	}

	@Override
	public void destroy() {
		if (node != null) {
			node.destroy();
			node = null;
		}
	}

	@Override
	public IGridNode getNode() {
		return node;
	}
}
