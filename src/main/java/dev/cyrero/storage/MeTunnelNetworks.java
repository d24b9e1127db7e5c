/*
 * Hooks Integrated Dynamics network capability attachment so that grid networks get item and fluid
 * tunnel networks backed by ME storage. For each GridNetwork it builds one storage access over its
 * action hosts, shared by an item network and a fluid network anchored at its storage anchor.
 * These then replace any previously attached providers and item or fluid full-network listeners.
 * Other networks are left unchanged.
 */
package dev.cyrero.storage;

import dev.cyrero.network.GridNetwork;

import org.cyclops.cyclopscore.modcompat.capabilities.DefaultCapabilityProvider;
import org.cyclops.integrateddynamics.api.network.AttachCapabilitiesEventNetwork;
import org.cyclops.integratedtunnels.Capabilities;
import org.cyclops.integratedtunnels.api.network.IFluidNetwork;
import org.cyclops.integratedtunnels.api.network.IItemNetwork;

/** Replaces the Integrated Tunnels item and fluid network capabilities of grid networks with ME-backed ones. */
public final class MeTunnelNetworks {
    private MeTunnelNetworks() {
    }

    public static void attach(AttachCapabilitiesEventNetwork event) {
        if (!(event.getNetwork() instanceof GridNetwork gridNetwork)) {
            return;
        }
        // Both networks share this access, so its in-progress flag also blocks an item call nested
        // inside a fluid call, and the reverse.
        var access = new MeStorageAccess(gridNetwork::getActionHosts);
        var items = new MeIngredientNetwork.Items(access, gridNetwork::getStorageAnchor);
        var fluids = new MeIngredientNetwork.Fluids(access, gridNetwork::getStorageAnchor);

        var providers = event.getProviders();
        // Removing the existing providers first leaves only the ME-backed ones registered below
        // for these four capabilities.
        providers.remove(Capabilities.ItemNetwork.NETWORK);
        providers.remove(Capabilities.ItemHandler.NETWORK);
        providers.remove(Capabilities.FluidNetwork.NETWORK);
        providers.remove(Capabilities.FluidHandler.NETWORK);
        var listeners = event.getFullNetworkListeners();
        // Drops other item and fluid network listeners so that only the ME-backed networks added
        // at the end receive full-network events.
        listeners.removeIf(listener -> listener instanceof IItemNetwork || listener instanceof IFluidNetwork);
        event.register(Capabilities.ItemNetwork.NETWORK, new DefaultCapabilityProvider(items));
        // The external handlers wrap channel 0, the channel that the anchor's storage serves.
        event.register(Capabilities.ItemHandler.NETWORK, new DefaultCapabilityProvider(
                items.getChannelExternal(net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK, 0)));
        event.register(Capabilities.FluidNetwork.NETWORK, new DefaultCapabilityProvider(fluids));
        event.register(Capabilities.FluidHandler.NETWORK, new DefaultCapabilityProvider(
                fluids.getChannelExternal(net.neoforged.neoforge.capabilities.Capabilities.FluidHandler.BLOCK, 0)));

        event.addFullNetworkListener(items);
        event.addFullNetworkListener(fluids);
    }
}
