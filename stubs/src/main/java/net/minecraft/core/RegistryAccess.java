// Stand-in for Minecraft's RegistryAccess: this host has no data-driven registries.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
	RegistryAccess EMPTY = new RegistryAccess() {
	};
}
