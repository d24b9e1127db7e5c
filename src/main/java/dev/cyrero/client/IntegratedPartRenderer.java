/*
 * Draws an IntegratedPart inside an AE2 cable bus. It wraps the host in a HostPartContainer and
 * renders the ID part type's block state as a single block, passing the container through model
 * data. It then runs every overlay renderer registered for that part type. Overlays need a
 * renderer context, which CableBusRendererMixin stores here; until it is set, only the block model
 * is drawn.
 */
package dev.cyrero.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.cyrero.network.HostPartContainer;
import dev.cyrero.network.NetworkBridge;
import dev.cyrero.part.IntegratedPart;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.cyclops.integrateddynamics.api.client.render.part.IPartOverlayRenderer;
import org.cyclops.integrateddynamics.block.BlockCable;
import org.cyclops.integrateddynamics.client.render.part.PartOverlayRenderers;

public final class IntegratedPartRenderer {
	/**
	 * Written by CableBusRendererMixin whenever AE2's cable bus renderer is constructed; it stays
	 * null before that.
	 */
	private static BlockEntityRendererProvider.Context context;

	private IntegratedPartRenderer() {
	}

	public static void setContext(BlockEntityRendererProvider.Context newContext) {
		context = newContext;
	}

	public static void render(IntegratedPart part, float partialTicks, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
		HostPartContainer container = NetworkBridge.container(part.getHost());
		// The block state is derived from the container and the part's side, so the model reflects
		// that face.
		BlockState state = part.getIdPartType().getBlockState(container, part.getSide());
		// BlockCable.PARTCONTAINER gives the ID cable model access to the part container while it
		// bakes the quads.
		ModelData data = ModelData.builder().with(BlockCable.PARTCONTAINER, container).build();
		// Pushing and popping keeps any pose changes inside this block render.
		poses.pushPose();
		Minecraft.getInstance().getBlockRenderer().renderSingleBlock(state, poses, buffers, light, overlay, data, null);
		poses.popPose();
		// Overlays need the renderer context captured from the cable bus renderer.
		if (context == null) {
			return;
		}
		for (IPartOverlayRenderer renderer : PartOverlayRenderers.REGISTRY.getRenderers(part.getIdPartType())) {
			// Each overlay gets its own push and pop, so every overlay starts from the same pose.
			poses.pushPose();
			renderer.renderPartOverlay(context, container, part.getSide(), part.getIdPartType(), partialTicks, poses, buffers, light, overlay);
			poses.popPose();
		}
	}
}
