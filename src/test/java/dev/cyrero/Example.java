/*
 * Builds a powered grid with a drive of 100 stone and two adjacent buses carrying display panels,
 * runs 40 ticks, then reads the result back through NetworkBridge and prints it. Each panel's id
 * and update count, the network's element count and the stacks on channel 0 of the IT item network
 * are printed. The second Host.server call stops the server, and the last line shows what the
 * bridge returns for a part after the stop.
 */
package dev.cyrero;

import appeng.blockentity.networking.CableBusBlockEntity;

import dev.cyrero.network.GridNetwork;
import dev.cyrero.network.NetworkBridge;
import dev.cyrero.part.IntegratedPart;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.cyclops.integrateddynamics.core.part.PartStateBase;
import org.cyclops.integrateddynamics.core.part.PartTypes;
import org.cyclops.integratedtunnels.Capabilities;

/**
 * The start: the host loads the mod, places a powered ME grid with two cable buses, each holding an
 * ID display panel, ticks the server, prints what the mod built and stops the server.
 */
public final class Example {
	private Example() {
	}

	public static void main(String[] args) {
		Level level = Host.server();
		Host.energyCell(level, -1, 64, 0);
		Host.drive(level, 0, 65, 0, 100);
		CableBusBlockEntity first = Host.bus(level, 0, 64, 0);
		CableBusBlockEntity second = Host.bus(level, 1, 64, 0);
		IntegratedPart north = Host.part(first, Direction.NORTH, PartTypes.PANEL_DISPLAY);
		IntegratedPart south = Host.part(second, Direction.SOUTH, PartTypes.PANEL_DISPLAY);
		Host.tick(40);

		// The cast relies on parts on a bus being placed in a GridNetwork; any other network type
		// throws ClassCastException here.
		GridNetwork network = (GridNetwork) NetworkBridge.networkFor(north);
		System.out.println("ID network over the ME grid: " + network);
		System.out.println("  same network on both buses: " + (NetworkBridge.networkFor(south) == network));
		System.out.println("  elements: " + network.getElements().size());
		for (IntegratedPart part : new IntegratedPart[] {north, south}) {
			// The update count rises only on ticks when the grid is powered, so after 40 ticks it
			// shows whether the panel was updated.
			System.out.println("  part on " + part.getBlockEntity().getBlockPos() + " " + part.getSide() + ": id "
					+ part.getIdPartState().getId() + ", updated " + ((PartStateBase<?>) part.getIdPartState()).updates + " times");
		}
		// ifPresent prints nothing when the network offers no IT item network capability.
		network.getCapability(Capabilities.ItemNetwork.NETWORK).ifPresent(items -> items.getChannel(0)
				.forEach(stack -> System.out.println("  ME storage seen by the IT item network: " + stack)));
		// Called for its stop event, which clears the bridge; the new level it returns is not
		// used.
		Host.server();
		System.out.println("Server stopped; network after stop: " + NetworkBridge.networkFor(north));
	}
}
