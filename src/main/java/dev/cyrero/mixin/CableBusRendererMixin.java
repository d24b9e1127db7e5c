/*
 * Runs after the AE2 cable bus renderer's constructor finishes and hands its
 * BlockEntityRendererProvider.Context to IntegratedPartRenderer for part overlays. Each renderer
 * constructed later replaces the stored context.
 */
package dev.cyrero.mixin;

import appeng.blockentity.networking.CableBusTESR;

import dev.cyrero.client.IntegratedPartRenderer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CableBusTESR.class, remap = false)
public abstract class CableBusRendererMixin {
	@Inject(method = "<init>", at = @At("TAIL"))
	private void cyrero$rendererContext(BlockEntityRendererProvider.Context context, CallbackInfo callback) {
		IntegratedPartRenderer.setContext(context);
	}
}
