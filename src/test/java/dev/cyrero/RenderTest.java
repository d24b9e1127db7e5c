/*
 * Checks client rendering of a part hosted on an AE2 cable bus. A direct renderDynamic call made
 * before any cable bus renderer exists yields one draw. The test then registers an overlay
 * renderer that records its context, builds two renderers and renders through the later one. That
 * render must draw the part type's block state, with the container in its model data, and then the
 * part's ID state, each inside a pushed pose. The overlay must receive the later renderer's
 * context.
 */
package dev.cyrero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.blockentity.networking.CableBusTESR;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.cyrero.network.NetworkBridge;
import dev.cyrero.part.IntegratedPart;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.cyclops.integrateddynamics.block.BlockCable;
import org.cyclops.integrateddynamics.client.render.part.PartOverlayRenderers;
import org.cyclops.integrateddynamics.core.part.PartTypes;
import org.junit.jupiter.api.Test;

/** Job 11: a hosted part is drawn on the client as its ID block state, then its overlays. */
class RenderTest {
	@Test
	void hostedPartIsDrawnAsItsIdBlockStateAndOverlays() {
		// renderDynamic is client-only (IPart marks it @OnlyIn(Dist.CLIENT)), so the bus is placed
		// in the client level.
		Level client = new Level(ResourceKey.create("overworld"), true);
		CableBusBlockEntity bus = Host.bus(client, 0, 64, 0);
		IntegratedPart part = Host.part(bus, Direction.NORTH, PartTypes.PANEL_DISPLAY);
		PoseStack poses = new PoseStack();
		var buffers = new MultiBufferSource.BufferSource();
		// No cable bus renderer was built yet, so there is no context for the overlays.
		part.renderDynamic(0, poses, buffers, 15, 0);
		// Only the block state is drawn, and the overlay step is left out.
		assertEquals(1, buffers.draws.size());

		List<BlockEntityRendererProvider.Context> contexts = new ArrayList<>();
		PartOverlayRenderers.REGISTRY.register(PartTypes.PANEL_DISPLAY, (context, container, side, type, partialTicks,
				stack, buffer, light, overlay) -> contexts.add(context));
		// Two renderers are built so that the final check proves the overlay gets the context of
		// the latest one, not the first.
		new CableBusTESR(new BlockEntityRendererProvider.Context());
		BlockEntityRendererProvider.Context last = new BlockEntityRendererProvider.Context();
		CableBusTESR renderer = new CableBusTESR(last);
		// Cleared so that the draw indexes below count from this render alone.
		buffers.draws.clear();
		// CableBusTESR calls renderDynamic only for parts whose requireDynamicRender is true, so
		// the hosted part must ask for it.
		renderer.render(bus, 0, poses, buffers, 15, 0);

		var container = NetworkBridge.container(bus);
		var block = buffers.draws.get(0);
		assertEquals(PartTypes.PANEL_DISPLAY.getBlockState(container, Direction.NORTH), block.drawn());
		assertSame(container, ((ModelData) block.data()).get(BlockCable.PARTCONTAINER));
		assertSame(part.getIdPartState(), buffers.draws.get(1).drawn());
		assertEquals(2, buffers.draws.size());
		assertTrue(buffers.draws.stream().allMatch(MultiBufferSource.BufferSource.Draw::pushed));
		// PoseStack.clear() is true only when every push was popped again.
		assertTrue(poses.clear());
		// The recorder ran exactly once, with the later renderer's context.
		assertEquals(List.of(last), contexts);
	}
}
