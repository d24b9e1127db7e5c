// Stand-in for Minecraft's block renderer: draws the block state with its model data.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
	public void renderSingleBlock(BlockState state, PoseStack poses, MultiBufferSource buffers, int light, int overlay,
			ModelData data, RenderType renderType) {
		buffers.draw(state, data, poses);
	}
}
