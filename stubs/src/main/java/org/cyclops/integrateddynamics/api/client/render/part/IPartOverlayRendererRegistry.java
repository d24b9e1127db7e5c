// Stand-in for Integrated Dynamics' overlay renderer registry.
package org.cyclops.integrateddynamics.api.client.render.part;

import java.util.Collection;

import org.cyclops.integrateddynamics.api.part.IPartType;

public interface IPartOverlayRendererRegistry {
	void register(IPartType<?, ?> partType, IPartOverlayRenderer renderer);

	Collection<IPartOverlayRenderer> getRenderers(IPartType<?, ?> partType);
}
