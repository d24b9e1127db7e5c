/*
 * Mod entry point that registers the common config and wires the handlers. Capability registration
 * and ME tunnel network attachment go on the mod bus. Server ticking, stopping and wrench
 * right-clicks go on the game bus.
 */
package dev.cyrero;

import dev.cyrero.network.NetworkBridge;
import dev.cyrero.storage.MeTunnelNetworks;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

@Mod(CyreRo.MOD_ID)
public final class CyreRo {
	public static final String MOD_ID = "cyrero";

	public CyreRo(final IEventBus modBus, final ModContainer container) {
		container.registerConfig(ModConfig.Type.COMMON, CyreRoConfig.SPEC);
		modBus.addListener(NetworkBridge::registerCapabilities);
		// LOWEST priority makes attach run after the higher-priority listeners for the same event.
		modBus.addListener(EventPriority.LOWEST, MeTunnelNetworks::attach);
		NeoForge.EVENT_BUS.addListener(NetworkBridge::tick);
		NeoForge.EVENT_BUS.addListener(NetworkBridge::stop);
		// LOWEST priority lets other right-click handlers act first; PartInteractions cancels the
		// event only when it actually acts on a part.
		NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, PartInteractions::rightClick);
	}
}
