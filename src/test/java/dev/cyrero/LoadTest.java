/*
 * Checks, after Host's static load, that the mod is wired into the host: its config is the
 * registered common config with joinMeNetworks on, ID part items are AE part items, and the bus is
 * returned as ID's part container capability. It then places a display panel, ticks once so the
 * part gets an ID network, and checks that stopping the server drops that network from the bridge.
 */
package dev.cyrero;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.parts.IPartItem;
import appeng.blockentity.networking.CableBusBlockEntity;

import dev.cyrero.network.NetworkBridge;
import dev.cyrero.part.IntegratedPart;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.fml.config.ModConfig;

import org.cyclops.integrateddynamics.Capabilities;
import org.cyclops.integrateddynamics.core.part.PartTypes;
import org.junit.jupiter.api.Test;

class LoadTest {
	@Test
	void theHostLoadsTheMod() {
		Level level = Host.server();
		assertSame(CyreRoConfig.SPEC, Host.CYRERO.getConfig(ModConfig.Type.COMMON));
		assertTrue(CyreRoConfig.SPEC.get("joinMeNetworks").get());
		// The mixin made ID's part item an AE part item, so AE places it.
		assertInstanceOf(IPartItem.class, PartTypes.PANEL_DISPLAY.getItem());
		CableBusBlockEntity bus = Host.bus(level, 0, 64, 0);
		assertSame(NetworkBridge.container(bus), level.getCapability(Capabilities.PartContainer.BLOCK, bus.getBlockPos(), null));

		IntegratedPart part = Host.part(bus, Direction.UP, PartTypes.PANEL_DISPLAY);
		Host.tick(1);
		assertNotNull(NetworkBridge.networkFor(part));
		// This second call posts the server-stopped event, after which the bridge has no network
		// for the part.
		Host.server();
		assertNull(NetworkBridge.networkFor(part));
	}
}
