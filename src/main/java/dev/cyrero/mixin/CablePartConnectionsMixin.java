/*
 * After AE2's CablePart computes its connection sides, this adds the sides that face adjacent
 * Integrated Dynamics cables. It does this only when this position itself exposes the ID cable
 * capability and both cables accept each other. Neighbouring AE2 part hosts and unloaded
 * neighbours are left out.
 */
package dev.cyrero.mixin;

import appeng.api.parts.IPartHost;
import appeng.parts.networking.CablePart;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.cyclops.integrateddynamics.Capabilities;
import org.cyclops.integrateddynamics.api.block.cable.ICable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CablePart.class, remap = false)
public abstract class CablePartConnectionsMixin {
	// Adds visual connections toward adjacent Integrated Dynamics cables that are not AE2 part hosts.
	@Inject(method = "getConnections", at = @At("RETURN"), cancellable = true)
	private void cyrero$nativeConnections(CallbackInfoReturnable<Set<Direction>> callback) {
		CablePart cable = (CablePart) (Object) this;
		IPartHost host = cable.getHost();
		// A part with no host or no level yet keeps AE2's result unchanged.
		if (host == null || host.getBlockEntity().getLevel() == null) {
			return;
		}
		BlockEntity blockEntity = host.getBlockEntity();
		Level level = blockEntity.getLevel();
		// The capability is queried with a null side; without an ID cable here, nothing is added.
		ICable ownCable = level.getCapability(Capabilities.Cable.BLOCK, blockEntity.getBlockPos(), null);
		if (ownCable == null) {
			return;
		}

		// A new set is filled from AE2's result, so the set AE2 returned is never modified.
		Set<Direction> connections = EnumSet.noneOf(Direction.class);
		connections.addAll(callback.getReturnValue());
		for (Direction side : Direction.values()) {
			BlockPos adjacent = blockEntity.getBlockPos().relative(side);
			// Unloaded neighbours are skipped, and neighbouring AE2 part hosts are left to AE2's
			// own connection logic.
			if (!level.hasChunkAt(adjacent) || level.getBlockEntity(adjacent) instanceof IPartHost) {
				continue;
			}
			// The neighbour is queried from the side that faces this cable.
			ICable otherCable = level.getCapability(Capabilities.Cable.BLOCK, adjacent, side.getOpposite());
			// Both cables must accept: ours toward side and theirs toward the opposite side. If
			// only one accepts, no connection is added.
			if (otherCable != null && ownCable.canConnect(otherCable, side)
					&& otherCable.canConnect(ownCable, side.getOpposite())) {
				connections.add(side);
			}
		}

		// Replaced only when a side was added. For example, AE2 returns {NORTH}, an ID cable to
		// the EAST accepts, and the result becomes {NORTH, EAST}.
		if (!connections.equals(callback.getReturnValue())) {
			callback.setReturnValue(connections);
		}
	}
}
