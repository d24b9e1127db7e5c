// Stand-in for Cyclops Core's ItemStackHelpers: drops into the level, or into a player's inventory.
package org.cyclops.cyclopscore.helper;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ItemStackHelpers {
	private ItemStackHelpers() {
	}

	public static void spawnItemStack(Level level, BlockPos pos, ItemStack stack) {
		if (!stack.isEmpty()) {
			level.items.add(stack);
		}
	}

	public static void spawnItemStackToPlayer(Level level, BlockPos pos, ItemStack stack, Player player) {
		if (!stack.isEmpty()) {
			player.getInventory().add(stack);
		}
	}
}
