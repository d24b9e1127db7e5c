// Stand-in for an Integrated Dynamics part type with a plain state, such as the display panel.
package org.cyclops.integrateddynamics.part;

import org.cyclops.integrateddynamics.api.part.PartRenderPosition;
import org.cyclops.integrateddynamics.core.part.PartStateBase;
import org.cyclops.integrateddynamics.core.part.PartTypeBase;

public class PartTypePanelDisplay extends PartTypeBase<PartTypePanelDisplay, PartStateBase<PartTypePanelDisplay>> {
	public PartTypePanelDisplay(String name, PartRenderPosition renderPosition, boolean solid) {
		super(name, renderPosition, solid);
	}

	@Override
	public PartStateBase<PartTypePanelDisplay> constructDefaultState() {
		return new PartStateBase<>();
	}
}
