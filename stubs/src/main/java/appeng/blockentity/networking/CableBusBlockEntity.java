// Stand-in for AE2's cable bus block entity: a part host through its container, used by players
// and dismantled with a wrench.
package appeng.blockentity.networking;

import appeng.api.parts.IFacadeContainer;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.api.parts.SelectedPart;
import appeng.core.definitions.AEBlockEntities;
import appeng.parts.CableBusContainer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.entity.BlockEntity;

public class CableBusBlockEntity extends BlockEntity implements IPartHost {
	public static final Block BLOCK = new Block("ae2:cable_bus");
	private final CableBusContainer cb = new CableBusContainer(this);

	public CableBusBlockEntity(BlockPos pos) {
		super(AEBlockEntities.CABLE_BUS.get(), pos, BLOCK.defaultBlockState());
	}

	public CableBusContainer getCableBus() {
		return cb;
	}

	@Override
	public IFacadeContainer getFacadeContainer() {
		return cb;
	}

	@Override
	public IPart getPart(Direction side) {
		return cb.getPart(side);
	}

	@Override
	public boolean canAddPart(ItemStack part, Direction side) {
		return cb.canAddPart(part, side);
	}

	@Override
	public <T extends IPart> T addPart(IPartItem<T> partItem, Direction side, Player player) {
		return cb.addPart(partItem, side, player);
	}

	@Override
	public void removePartFromSide(Direction side) {
		cb.removePartFromSide(side);
	}

	@Override
	public void markForUpdate() {
		cb.markForUpdate();
	}

	@Override
	public void markForSave() {
		cb.markForSave();
	}

	@Override
	public void notifyNeighbors() {
		cb.notifyNeighbors();
	}

	@Override
	public BlockEntity getBlockEntity() {
		return this;
	}

	@Override
	public void onLoad() {
		cb.connectNodes();
	}

	@Override
	public void setRemoved() {
		super.setRemoved();
		cb.removeFromWorld();
	}

	@Override
	public void neighborChanged(BlockPos neighbor) {
		cb.onNeighborChanged(neighbor);
	}

	@Override
	public void updateShape(Direction side) {
		cb.onUpdateShape(side);
	}

	/** The block's use: goes to the selected part, with the hit relative to the block. */
	public boolean useItemOn(ItemStack stack, Player player, InteractionHand hand, Vec3 hit) {
		IPart part = cb.selectPartWorld(hit).part;
		Vec3 relative = hit.subtract(Vec3.atLowerCornerOf(getBlockPos()));
		return part != null && (stack.isEmpty() ? part.onUseWithoutItem(player, relative)
				: part.onUseItemOn(stack, player, hand, relative));
	}

	public InteractionResult disassembleWithWrench(Player player, Level level, BlockHitResult hit, ItemStack wrench) {
		SelectedPart selected = cb.selectPartWorld(hit.getLocation());
		// A facade that was hit is not handled here, unlike AE2, where the wrench can also take
		// off the facade it selects.
		if (selected.part == null) {
			return InteractionResult.PASS;
		}
		List<ItemStack> drops = new ArrayList<>();
		selected.part.addPartDrop(drops, true);
		selected.part.addAdditionalDrops(drops, true);
		cb.removePartFromSide(selected.side);
		player.getInventory().addAll(drops);
		return InteractionResult.sidedSuccess(level.isClientSide());
	}
}
