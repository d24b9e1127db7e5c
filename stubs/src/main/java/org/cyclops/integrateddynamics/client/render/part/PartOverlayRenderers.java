// Stand-in for Integrated Dynamics' overlay renderers: the display panel draws the value its state
// holds.
package org.cyclops.integrateddynamics.client.render.part;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyclops.integrateddynamics.api.client.render.part.IPartOverlayRenderer;
import org.cyclops.integrateddynamics.api.client.render.part.IPartOverlayRendererRegistry;
import org.cyclops.integrateddynamics.api.part.IPartType;
import org.cyclops.integrateddynamics.core.part.PartTypes;

public final class PartOverlayRenderers {
	private static final Map<IPartType<?, ?>, List<IPartOverlayRenderer>> RENDERERS = new HashMap<>();

	public static final IPartOverlayRendererRegistry REGISTRY = new IPartOverlayRendererRegistry() {
		@Override
		public void register(IPartType<?, ?> partType, IPartOverlayRenderer renderer) {
			RENDERERS.computeIfAbsent(partType, type -> new ArrayList<>()).add(renderer);
		}

		@Override
		public Collection<IPartOverlayRenderer> getRenderers(IPartType<?, ?> partType) {
			return RENDERERS.getOrDefault(partType, List.of());
		}
	};

	static {
		REGISTRY.register(PartTypes.PANEL_DISPLAY, (context, container, side, type, partialTicks, poses, buffers, light,
				overlay) -> buffers.draw(container.getPartState(side), container, poses));
	}

	private PartOverlayRenderers() {
	}
}
