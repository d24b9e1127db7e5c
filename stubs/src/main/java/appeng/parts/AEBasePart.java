// Stand-in for AE2's AEBasePart: a part on a host side, with a grid node made when it enters a
// server level and destroyed when it leaves.
package appeng.parts;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.api.util.AECableType;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The IPart defaults leave NBT reading and writing empty, so the main node's data is never saved
 * or loaded. AE2's AEBasePart saves and loads that data.
 */
public abstract class AEBasePart implements IPart, IActionHost {
	private final IPartItem<?> partItem;
	private final IManagedGridNode mainNode;
	private IPartHost host;
	private BlockEntity blockEntity;
	private Direction side;

	public AEBasePart(IPartItem<?> partItem) {
		this.partItem = partItem;
		this.mainNode = GridHelper.createManagedNode(this, (owner, node, state) -> onMainNodeStateChanged(state));
	}

	public IManagedGridNode getMainNode() {
		return mainNode;
	}

	@Override
	public IGridNode getGridNode() {
		return mainNode.getNode();
	}

	@Override
	public IGridNode getActionableNode() {
		return getGridNode();
	}

	@Override
	public IPartItem<?> getPartItem() {
		return partItem;
	}

	@Override
	public void setPartHostInfo(Direction side, IPartHost host, BlockEntity blockEntity) {
		this.side = side;
		this.host = host;
		this.blockEntity = blockEntity;
	}

	public final boolean isClientSide() {
		return blockEntity == null || blockEntity.getLevel() == null || blockEntity.getLevel().isClientSide();
	}

	public IPartHost getHost() {
		return host;
	}

	public Level getLevel() {
		return blockEntity == null ? null : blockEntity.getLevel();
	}

	public final BlockEntity getBlockEntity() {
		return blockEntity;
	}

	public Direction getSide() {
		return side;
	}

	@Override
	public float getCableConnectionLength(AECableType cable) {
		return 3;
	}

	protected void onMainNodeStateChanged(IGridNodeListener.State reason) {
	}

	@Override
	public void addToWorld() {
		if (!isClientSide()) {
			mainNode.create(getLevel(), blockEntity.getBlockPos());
		}
	}

	@Override
	public void removeFromWorld() {
		mainNode.destroy();
	}
}
