// Stand-in for Minecraft's RegistryFriendlyByteBuf: the NBT written to a stream, read back in order.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * Tags are queued as copies rather than encoded to bytes. A read past the last write gives null.
 */
public class RegistryFriendlyByteBuf {
	private final Deque<Tag> written = new ArrayDeque<>();
	private final RegistryAccess registryAccess;

	public RegistryFriendlyByteBuf(RegistryAccess registryAccess) {
		this.registryAccess = registryAccess;
	}

	public RegistryAccess registryAccess() {
		return registryAccess;
	}

	public RegistryFriendlyByteBuf writeNbt(Tag tag) {
		written.addLast(tag.copy());
		return this;
	}

	public CompoundTag readNbt() {
		return written.pollFirst() instanceof CompoundTag tag ? tag : null;
	}
}
