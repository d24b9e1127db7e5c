// Stand-in for Integrated Dynamics' connector part types, whose state knows where it is.
package org.cyclops.integrateddynamics.part;

import org.cyclops.integrateddynamics.api.part.PartPos;
import org.cyclops.integrateddynamics.api.part.PartRenderPosition;
import org.cyclops.integrateddynamics.core.part.PartStateBase;
import org.cyclops.integrateddynamics.core.part.PartTypeBase;

public abstract class PartTypeConnector<P extends PartTypeConnector<P, S>, S extends PartTypeConnector.State<P>> extends PartTypeBase<P, S> {
	protected PartTypeConnector(String name) {
		super(name, new PartRenderPosition(0.25F, 0.375F), false);
	}

	public abstract static class State<P extends PartTypeConnector> extends PartStateBase<P> {
		private PartPos position;

		public void setPosition(PartPos position) {
			this.position = position;
		}
	}
}
