// Stand-in for Integrated Dynamics' registered part types.
package org.cyclops.integrateddynamics.core.part;

import org.cyclops.integrateddynamics.api.part.PartRenderPosition;
import org.cyclops.integrateddynamics.part.PartTypeConnectorMonoDirectional;
import org.cyclops.integrateddynamics.part.PartTypeConnectorOmniDirectional;
import org.cyclops.integrateddynamics.part.PartTypePanelDisplay;

/**
 * Only three part types; Integrated Dynamics registers many more, such as readers.
 */
public final class PartTypes {
	public static final PartTypePanelDisplay PANEL_DISPLAY = new PartTypePanelDisplay("display_panel", new PartRenderPosition(0.125F, 0.625F), false);
	public static final PartTypeConnectorMonoDirectional CONNECTOR_MONO = new PartTypeConnectorMonoDirectional();
	public static final PartTypeConnectorOmniDirectional CONNECTOR_OMNI = new PartTypeConnectorOmniDirectional();

	private PartTypes() {
	}
}
