// Stand-in for AE2's PartHelper: places a held part item on the clicked cable bus, or on the bus
// against the clicked face. A dismantled item's settings go to the new part.
package appeng.api.parts;

import appeng.util.SettingsFrom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class PartHelper {
	private PartHelper() {
	}

	public static InteractionResult usePartItem(UseOnContext context) {
		ItemStack stack = context.getItemInHand();
		if (!(stack.getItem() instanceof IPartItem<?> item)) {
			return InteractionResult.PASS;
		}
		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos();
		Direction side = context.getClickedFace();
		if (!(level.getBlockEntity(pos) instanceof IPartHost host && host.canAddPart(stack, side))) {
			pos = pos.relative(side);
			side = side.getOpposite();
		}
		if (!(level.getBlockEntity(pos) instanceof IPartHost host && host.canAddPart(stack, side))) {
			return InteractionResult.FAIL;
		}
		IPart part = host.addPart(item, side, context.getPlayer());
		if (!stack.getComponents().isEmpty()) {
			part.importSettings(SettingsFrom.DISMANTLE_ITEM, stack.getComponents(), context.getPlayer());
		}
		if (context.getPlayer() == null || !context.getPlayer().isCreative()) {
			stack.shrink(1);
		}
		return InteractionResult.sidedSuccess(level.isClientSide());
	}
}
