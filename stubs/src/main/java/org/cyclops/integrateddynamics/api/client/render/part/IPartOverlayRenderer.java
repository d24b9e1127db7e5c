// Stand-in for Integrated Dynamics' part overlay renderer.
package org.cyclops.integrateddynamics.api.client.render.part;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

import org.cyclops.integrateddynamics.api.part.IPartContainer;
import org.cyclops.integrateddynamics.api.part.IPartType;

public interface IPartOverlayRenderer {
	void renderPartOverlay(BlockEntityRendererProvider.Context context, IPartContainer container, Direction side,
			IPartType partType, float partialTicks, PoseStack poses, MultiBufferSource buffers, int light, int overlay);
}
