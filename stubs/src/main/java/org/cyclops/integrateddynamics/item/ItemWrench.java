// Stand-in for Integrated Dynamics' wrench: a mode kept on the stack, and copying a part's
// configuration onto the wrench.
package org.cyclops.integrateddynamics.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.cyclops.integrateddynamics.api.evaluate.variable.ValueDeseralizationContext;
import org.cyclops.integrateddynamics.api.part.IPartType;
import org.cyclops.integrateddynamics.api.part.PartPos;
import org.cyclops.integrateddynamics.core.helper.PartHelpers;

public class ItemWrench extends Item {
	public ItemWrench() {
		super("integrateddynamics:wrench");
	}

	public Mode getMode(ItemStack stack) {
		Mode mode = stack.getComponents().get("integrateddynamics:wrench_mode");
		return mode == null ? Mode.DEFAULT : mode;
	}

	public void setMode(ItemStack stack, Mode mode) {
		stack.getComponents().set("integrateddynamics:wrench_mode", mode);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	public void copyPartConfig(ItemStack stack, Player player, PartPos pos) {
		PartHelpers.PartStateHolder<?, ?> part = PartHelpers.getPart(pos);
		if (part != null) {
			CompoundTag config = new CompoundTag();
			((IPartType) part.getPart()).toNBT(ValueDeseralizationContext.of(player.level()), config, part.getState());
			stack.getComponents().set("integrateddynamics:part_config", config);
		}
	}

	public enum Mode {
		DEFAULT, OFFSET, OFFSET_SIDE, CONFIG, CONFIG_SETTINGS, CONFIG_ASPECT
	}
}
