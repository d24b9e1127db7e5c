// Stand-in for AE2's networked block entity: a block whose node links to adjacent cable buses.
package appeng.blockentity.grid;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;
import appeng.blockentity.networking.CableBusBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class AENetworkedBlockEntity extends BlockEntity {
	/**
	 * State changes are ignored here, whereas AE2's networked block entity reacts to them, such as
	 * power changes.
	 */
	private final IManagedGridNode mainNode = GridHelper.createManagedNode(this, (owner, node, state) -> {
	});

	public AENetworkedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	public IGridNode getGridNode() {
		return mainNode.getNode();
	}

	@Override
	public void onLoad() {
		if (!getLevel().isClientSide()) {
			mainNode.create(getLevel(), getBlockPos());
			for (Direction side : Direction.values()) {
				if (getLevel().getBlockEntity(getBlockPos().relative(side)) instanceof CableBusBlockEntity bus) {
					bus.getCableBus().connectNodes();
				}
			}
		}
	}

	@Override
	public void setRemoved() {
		super.setRemoved();
		mainNode.destroy();
	}
}
