// Stand-in for Minecraft's BlockEntityRendererProvider: only its Context type.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRendererProvider {
	class Context {
	}
}
