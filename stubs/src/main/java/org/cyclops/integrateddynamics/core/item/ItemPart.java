// Stand-in for Integrated Dynamics' part item. Its own placement puts the part on the clicked face of
// an ID cable.
package org.cyclops.integrateddynamics.core.item;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.cyclops.integrateddynamics.api.evaluate.variable.ValueDeseralizationContext;
import org.cyclops.integrateddynamics.api.part.IPartState;
import org.cyclops.integrateddynamics.api.part.IPartType;
import org.cyclops.integrateddynamics.blockentity.BlockEntityMultipartTicking;

public class ItemPart<P extends IPartType<P, S>, S extends IPartState<P>> extends Item {
	private final IPartType<P, S> part;

	public ItemPart(String id, IPartType<P, S> part) {
		super(id);
		this.part = part;
	}

	public IPartType<P, S> getPart() {
		return part;
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		Direction side = context.getClickedFace();
		ItemStack stack = context.getItemInHand();
		if (level.getBlockEntity(context.getClickedPos()) instanceof BlockEntityMultipartTicking cable && cable.canAddPart(side, part)) {
			cable.setPart(side, part, part.getState(ValueDeseralizationContext.of(level), stack));
			if (context.getPlayer() == null || !context.getPlayer().isCreative()) {
				stack.shrink(1);
			}
			return InteractionResult.sidedSuccess(level.isClientSide());
		}
		// A click on anything but a free side of this cable only passes, unlike Integrated
		// Dynamics, where a part item used on another block places a new holder without a real
		// cable, carrying the part.
		return InteractionResult.PASS;
	}
}
