/*
 * Lets NetworkBridge take over Integrated Dynamics network setup at positions it claims.
 * initNetwork is short-circuited with the bridge's result whenever that result is non-null.
 * revalidateNetworkElements answers false for a carrier that still has no network when the bridge
 * claims its position.
 */
package dev.cyrero.mixin;

import dev.cyrero.network.NetworkBridge;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.extensions.ILevelExtension;

import org.cyclops.integrateddynamics.Capabilities;
import org.cyclops.integrateddynamics.api.network.INetwork;
import org.cyclops.integrateddynamics.api.network.INetworkCarrier;
import org.cyclops.integrateddynamics.core.helper.NetworkHelpers;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = NetworkHelpers.class, remap = false)
public abstract class NetworkHelpersMixin {
	@Inject(method = "initNetwork", at = @At("HEAD"), cancellable = true)
	private static void cyrero$deferBridgeTopology(ILevelExtension world, BlockPos position, Direction side, CallbackInfoReturnable<Optional<INetwork>> callback) {
		// A null result means the bridge does not claim this position, so ID's initNetwork runs.
		// Any non-null Optional, even an empty one, is returned as it is.
		Optional<INetwork> result = NetworkBridge.deferNativeInitialization(world, position, side);
		if (result != null) {
			callback.setReturnValue(result);
		}
	}

	@Inject(method = "revalidateNetworkElements", at = @At("HEAD"), cancellable = true)
	private static void cyrero$awaitBridgeAdoption(Level world, BlockPos position, CallbackInfoReturnable<Boolean> callback) {
		// Client worlds and unloaded positions always fall through to ID's revalidation.
		if (world.isClientSide() || !world.hasChunkAt(position)) {
			return;
		}
		INetworkCarrier carrier = world.getCapability(Capabilities.NetworkCarrier.BLOCK, position, null);
		// Only carriers without a network are held back; the bridge is asked with a null side.
		if (carrier != null && carrier.getNetwork() == null && NetworkBridge.deferNativeInitialization(world, position, null) != null) {
			callback.setReturnValue(false);
		}
	}
}
