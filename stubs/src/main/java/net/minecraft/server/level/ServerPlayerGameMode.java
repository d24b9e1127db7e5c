// Stand-in for Minecraft's ServerPlayerGameMode: a player's right click on a block. NeoForge's
// RightClickBlock event goes first; then the block's own use, then the held item's.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import appeng.blockentity.networking.CableBusBlockEntity;

public final class ServerPlayerGameMode {
	private ServerPlayerGameMode() {
	}

	public static InteractionResult useItemOn(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
		var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit));
		if (event.isCanceled()) {
			return event.getCancellationResult();
		}
		ItemStack stack = player.getItemInHand(hand);
		// Block use runs here even when the player sneaks while holding an item. Minecraft skips
		// the block then and goes straight to the item.
		if (level.getBlockEntity(hit.getBlockPos()) instanceof CableBusBlockEntity bus
				&& bus.useItemOn(stack, player, hand, hit.getLocation())) {
			return InteractionResult.sidedSuccess(level.isClientSide());
		}
		return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(level, player, hand, stack, hit));
	}
}
