// Stand-in for AE2's cable bus renderer: renders the parts that ask for a dynamic render.
package appeng.blockentity.networking;

import appeng.api.parts.IPart;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

public class CableBusTESR {
	public CableBusTESR(BlockEntityRendererProvider.Context context) {
	}

	public void render(CableBusBlockEntity bus, float partialTicks, PoseStack poses, MultiBufferSource buffers, int light,
			int overlay) {
		for (Direction side : Direction.values()) {
			IPart part = bus.getPart(side);
			if (part != null && part.requireDynamicRender()) {
				part.renderDynamic(partialTicks, poses, buffers, light, overlay);
			}
		}
	}
}
