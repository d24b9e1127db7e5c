// Stand-in for Integrated Dynamics' part type base, as ID's part types behave: the state goes to
// NBT and, when saved, into the item's components; drops are the item and the state's inventory;
// activation, neighbour changes and updates are recorded on the state they are given.
package org.cyclops.integrateddynamics.core.part;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.cyclops.integrateddynamics.api.evaluate.variable.ValueDeseralizationContext;
import org.cyclops.integrateddynamics.api.network.INetwork;
import org.cyclops.integrateddynamics.api.network.IPartNetwork;
import org.cyclops.integrateddynamics.api.part.IPartContainer;
import org.cyclops.integrateddynamics.api.part.IPartType;
import org.cyclops.integrateddynamics.api.part.PartPos;
import org.cyclops.integrateddynamics.api.part.PartRenderPosition;
import org.cyclops.integrateddynamics.api.part.PartTarget;
import org.cyclops.integrateddynamics.core.item.ItemPart;

public abstract class PartTypeBase<P extends PartTypeBase<P, S>, S extends PartStateBase<P>> implements IPartType<P, S> {
	private static final String STATE_COMPONENT = "integrateddynamics:part_state";
	private final Block block;
	private final ItemPart<P, S> item;
	private final PartRenderPosition renderPosition;
	private final boolean solid;

	protected PartTypeBase(String name, PartRenderPosition renderPosition, boolean solid) {
		this.block = new Block("integrateddynamics:" + name);
		this.item = new ItemPart<>("integrateddynamics:part_" + name, this);
		this.renderPosition = renderPosition;
		this.solid = solid;
	}

	public S getDefaultState() {
		S state = constructDefaultState();
		state.generateId();
		return state;
	}

	@Override
	public PartTarget getTarget(PartPos pos, S state) {
		return PartTarget.fromCenter(pos);
	}

	@Override
	public void toNBT(ValueDeseralizationContext context, CompoundTag tag, S state) {
		state.writeToNBT(tag);
	}

	@Override
	public S fromNBT(ValueDeseralizationContext context, CompoundTag tag) {
		S state = constructDefaultState();
		state.readFromNBT(tag);
		return state;
	}

	@Override
	public S getState(ValueDeseralizationContext context, ItemStack itemStack) {
		CompoundTag saved = itemStack.getComponents().get(STATE_COMPONENT);
		return saved == null ? getDefaultState() : fromNBT(context, saved);
	}

	@Override
	public void addDrops(PartTarget target, S state, List<ItemStack> drops, boolean dropMainElement, boolean saveState) {
		if (dropMainElement) {
			drops.add(getItemStack(ValueDeseralizationContext.of(RegistryAccess.EMPTY), state, saveState));
		}
		drops.addAll(state.getInventory());
		state.getInventory().clear();
	}

	@Override
	public ItemStack getItemStack(ValueDeseralizationContext context, S state, boolean saveState) {
		ItemStack stack = new ItemStack(item);
		if (saveState) {
			CompoundTag saved = new CompoundTag();
			toNBT(context, saved, state);
			stack.getComponents().set(STATE_COMPONENT, saved);
		}
		return stack;
	}

	@Override
	public InteractionResult onPartActivated(S state, BlockPos pos, Level level, Player player, InteractionHand hand,
			ItemStack heldItem, BlockHitResult hit) {
		state.lastActivation = hit;
		state.markDirty();
		return InteractionResult.sidedSuccess(level.isClientSide());
	}

	@Override
	public void onBlockNeighborChange(INetwork network, IPartNetwork partNetwork, PartTarget target, S state,
			BlockGetter level, Block neighbourBlock, BlockPos neighbourPos) {
		state.lastNeighbourBlock = neighbourBlock;
		state.lastNeighbourNetwork = network;
	}

	@Override
	public void update(INetwork network, IPartNetwork partNetwork, PartTarget target, S state) {
		state.updates++;
	}

	@Override
	public PartRenderPosition getPartRenderPosition() {
		return renderPosition;
	}

	@Override
	public boolean isSolid(S state) {
		return solid;
	}

	@Override
	public Item getItem() {
		return item;
	}

	@Override
	public BlockState getBlockState(IPartContainer container, Direction side) {
		return new BlockState(block, side);
	}
}
