/*
 * Handles sneaking right-clicks with an Integrated Dynamics wrench on an IntegratedPart inside an
 * AE2 cable bus. In the default mode the host disassembles the part. In a config mode the part's
 * configuration is copied through a method handle to the wrench's copyPartConfig, but only when
 * that method exists. After either action the event is cancelled with a sided success; in every
 * other case the event is left untouched.
 */
package dev.cyrero;

import appeng.api.parts.SelectedPart;
import appeng.blockentity.networking.CableBusBlockEntity;

import dev.cyrero.part.IntegratedPart;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.cyclops.integrateddynamics.api.part.PartPos;
import org.cyclops.integrateddynamics.item.ItemWrench;

public final class PartInteractions {
	// Null when the wrench offers no config copying.
	private static final MethodHandle COPY_CONFIG = findConfigCopy();

	private PartInteractions() {
	}

	/**
	 * Looks up a public void copyPartConfig(ItemStack, Player, PartPos). If the method is absent,
	 * the lookup yields null and config copying is turned off. An access failure instead aborts
	 * class initialization.
	 */
	private static MethodHandle findConfigCopy() {
		try {
			return MethodHandles.publicLookup().findVirtual(ItemWrench.class, "copyPartConfig",
					MethodType.methodType(void.class, ItemStack.class, Player.class, PartPos.class));
		}
		catch (NoSuchMethodException e) {
			return null;
		}
		catch (IllegalAccessException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static void copyConfig(ItemWrench wrench, ItemStack stack, Player player, PartPos pos) {
		try {
			// invokeExact needs the static argument and return types to match the looked-up
			// signature exactly, including the void return and the ItemWrench receiver. Callers
			// must check that COPY_CONFIG is non-null before calling.
			COPY_CONFIG.invokeExact(wrench, stack, player, pos);
		}
		catch (RuntimeException | Error e) {
			// Unchecked throwables pass through unchanged; only checked ones are wrapped below.
			throw e;
		}
		catch (Throwable e) {
			throw new IllegalStateException("Could not copy the ID part configuration", e);
		}
	}

	public static void rightClick(PlayerInteractEvent.RightClickBlock event) {
		Player player = event.getEntity();
		// Requires sneaking, build permission, a wrench in hand, an AE2 cable bus at the clicked
		// position and interaction rights. If any one is missing, the event goes on to other
		// handlers.
		if (!player.isSecondaryUseActive() || !player.mayBuild()
				|| !(event.getItemStack().getItem() instanceof ItemWrench wrench)
				|| !(event.getLevel().getBlockEntity(event.getPos()) instanceof CableBusBlockEntity host)
				|| !event.getLevel().mayInteract(player, event.getPos())) {
			return;
		}

		// The part is chosen from the exact hit location, so only the part under the cursor
		// counts.
		SelectedPart selected = host.getCableBus().selectPartWorld(event.getHitVec().getLocation());
		// A null part or a plain AE2 part fails the instanceof check, so AE2 handles the click.
		if (!(selected.part instanceof IntegratedPart)) {
			return;
		}

		ItemWrench.Mode mode = wrench.getMode(event.getItemStack());
		if (mode == ItemWrench.Mode.DEFAULT) {
			host.disassembleWithWrench(player, event.getLevel(), event.getHitVec(), event.getItemStack());
		}
		else if (COPY_CONFIG != null && (mode.name().equals("CONFIG") || mode.name().equals("CONFIG_SETTINGS")
				|| mode.name().equals("CONFIG_ASPECT"))) {
			// The PartPos uses the selected part's side, so the configuration of the part on that
			// face is the one copied.
			copyConfig(wrench, event.getItemStack(), player, PartPos.of(event.getLevel(), event.getPos(), selected.side));
		}
		else {
			return;
		}

		event.setCanceled(true);
		// sidedSuccess gives SUCCESS on the client and CONSUME on the server.
		event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide()));
	}
}
