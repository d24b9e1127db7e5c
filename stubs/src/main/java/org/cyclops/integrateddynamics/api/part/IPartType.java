// Stand-in for Integrated Dynamics' IPartType.
package org.cyclops.integrateddynamics.api.part;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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

public interface IPartType<P extends IPartType<P, S>, S extends IPartState<P>> {
	S constructDefaultState();

	PartTarget getTarget(PartPos pos, S state);

	void toNBT(ValueDeseralizationContext context, CompoundTag tag, S state);

	S fromNBT(ValueDeseralizationContext context, CompoundTag tag);

	S getState(ValueDeseralizationContext context, ItemStack itemStack);

	void addDrops(PartTarget target, S state, List<ItemStack> drops, boolean dropMainElement, boolean saveState);

	ItemStack getItemStack(ValueDeseralizationContext context, S state, boolean saveState);

	InteractionResult onPartActivated(S state, BlockPos pos, Level level, Player player, InteractionHand hand,
			ItemStack heldItem, BlockHitResult hit);

	void onBlockNeighborChange(INetwork network, IPartNetwork partNetwork, PartTarget target, S state, BlockGetter level,
			Block neighbourBlock, BlockPos neighbourPos);

	void update(INetwork network, IPartNetwork partNetwork, PartTarget target, S state);

	PartRenderPosition getPartRenderPosition();

	boolean isSolid(S state);

	Item getItem();

	BlockState getBlockState(IPartContainer container, Direction side);
}
