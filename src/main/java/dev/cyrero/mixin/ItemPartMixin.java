/*
 * Makes each ID ItemPart act as an AE2 part item whose parts are IntegratedPart wrappers around
 * the item's ID part type. It also reroutes useOn to AE2's part placement whenever the clicked
 * block, or the block beside the clicked face, is a cable bus. Otherwise ID's own placement runs.
 */
package dev.cyrero.mixin;

import appeng.api.parts.IPartItem;
import appeng.api.parts.PartHelper;
import appeng.blockentity.networking.CableBusBlockEntity;

import dev.cyrero.part.IntegratedPart;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

import org.cyclops.integrateddynamics.core.item.ItemPart;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ItemPart.class, remap = false)
public abstract class ItemPartMixin implements IPartItem<IntegratedPart> {
	public Class<IntegratedPart> getPartClass() {
		return IntegratedPart.class;
	}

	@Override
	public IntegratedPart createPart() {
		// Each call builds a new wrapper from this item, as the AE2 part item, and the ID part
		// type the item holds.
		return new IntegratedPart(this, ((ItemPart) (Object) this).getPart());
	}

	// Places the part through AE2 when clicking on or next to a cable bus.
	@Inject(method = "useOn", at = @At("HEAD"), cancellable = true)
	private void cyrero$placeOnCable(UseOnContext context, CallbackInfoReturnable<InteractionResult> callback) {
		// Returns early when there is no player, or when neither the clicked block nor the block
		// across the clicked face is a cable bus.
		if (context.getPlayer() == null || !(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof CableBusBlockEntity) && !(context.getLevel().getBlockEntity(context.getClickedPos().relative(context.getClickedFace())) instanceof CableBusBlockEntity)) {
			return;
		}
		// Setting the return value cancels ID's useOn and returns AE2's placement result instead.
		callback.setReturnValue(PartHelper.usePartItem(context));
	}
}
