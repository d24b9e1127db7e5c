// Stand-in for AE2's cable bus container: the cable, the six side parts and the facades of one
// bus. Side parts join the cable's node; the cable joins the cable of an adjacent bus and the node of
// an adjacent networked block, through sides free of parts.
package appeng.parts;

import appeng.api.networking.IGridNode;
import appeng.api.parts.IFacadeContainer;
import appeng.api.parts.IFacadePart;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.me.GridConnection;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class CableBusContainer implements IPartHost, IFacadeContainer {
	private final CableBusBlockEntity blockEntity;
	private final Map<Direction, IPart> sides = new EnumMap<>(Direction.class);
	private final Map<Direction, IFacadePart> facades = new EnumMap<>(Direction.class);
	private IPart center;

	public CableBusContainer(CableBusBlockEntity blockEntity) {
		this.blockEntity = blockEntity;
	}

	@Override
	public IFacadeContainer getFacadeContainer() {
		return this;
	}

	@Override
	public IFacadePart getFacade(Direction side) {
		return facades.get(side);
	}

	@Override
	public boolean addFacade(IFacadePart facade) {
		return facades.putIfAbsent(facade.getSide(), facade) == null;
	}

	@Override
	public IPart getPart(Direction side) {
		return side == null ? center : sides.get(side);
	}

	private List<IPart> parts() {
		List<IPart> parts = new ArrayList<>(sides.values());
		if (center != null) {
			parts.add(center);
		}
		return parts;
	}

	/**
	 * Any part item fits any free slot here, whether cable or side. AE2 also handles facade items
	 * and checks which parts suit the cable.
	 */
	@Override
	public boolean canAddPart(ItemStack part, Direction side) {
		return part.getItem() instanceof IPartItem && getPart(side) == null;
	}

	/**
	 * canAddPart is not checked here, so a filled slot is overwritten and its old part is never
	 * removed from the world. AE2 returns null for a part it cannot add.
	 */
	@Override
	public <T extends IPart> T addPart(IPartItem<T> partItem, Direction side, Player player) {
		T part = partItem.createPart();
		if (side == null) {
			center = part;
		} else {
			sides.put(side, part);
		}
		part.setPartHostInfo(side, this, blockEntity);
		part.addToWorld();
		connectNodes();
		notifyNeighbors();
		return part;
	}

	@Override
	public void removePartFromSide(Direction side) {
		IPart part = side == null ? center : sides.remove(side);
		if (part != null) {
			if (side == null) {
				center = null;
			}
			part.removeFromWorld();
			notifyNeighbors();
		}
	}

	/** Nothing is saved by this host. */
	@Override
	public void markForSave() {
	}

	/** This host has no clients to send updates to. */
	@Override
	public void markForUpdate() {
	}

	@Override
	public void notifyNeighbors() {
		blockEntity.getLevel().updateNeighborsAt(blockEntity.getBlockPos());
	}

	@Override
	public BlockEntity getBlockEntity() {
		return blockEntity;
	}

	/** The node the cable links to through side, or null. */
	public IGridNode linkedNode(Direction side) {
		if (center == null || sides.containsKey(side) || blockEntity.getLevel() == null) {
			return null;
		}
		BlockEntity neighbor = blockEntity.getLevel().getBlockEntity(blockEntity.getBlockPos().relative(side));
		if (neighbor instanceof CableBusBlockEntity bus) {
			IPart cable = bus.getPart(null);
			return cable == null || bus.getPart(side.getOpposite()) != null ? null : cable.getGridNode();
		}
		return neighbor instanceof AENetworkedBlockEntity networked ? networked.getGridNode() : null;
	}

	public void connectNodes() {
		IGridNode cable = center == null ? null : center.getGridNode();
		for (Direction side : Direction.values()) {
			IPart part = sides.get(side);
			GridConnection.connect(cable, part == null ? linkedNode(side) : part.getGridNode());
		}
	}

	public void removeFromWorld() {
		for (IPart part : parts()) {
			part.removeFromWorld();
		}
	}

	public void onNeighborChanged(BlockPos neighbor) {
		for (IPart part : parts()) {
			part.onNeighborChanged(blockEntity.getLevel(), blockEntity.getBlockPos(), neighbor);
		}
	}

	public void onUpdateShape(Direction side) {
		for (IPart part : parts()) {
			part.onUpdateShape(side);
		}
	}
}
