// Stand-in for Integrated Dynamics' mono-directional connector: linked to the connector facing it at
// the offset both hold.
package org.cyclops.integrateddynamics.part;

import net.minecraft.nbt.CompoundTag;

public class PartTypeConnectorMonoDirectional extends PartTypeConnector<PartTypeConnectorMonoDirectional, PartTypeConnectorMonoDirectional.State> {
	public PartTypeConnectorMonoDirectional() {
		super("connector_mono_directional");
	}

	@Override
	public State constructDefaultState() {
		return new State();
	}

	public static class State extends PartTypeConnector.State<PartTypeConnectorMonoDirectional> {
		private int offset = -1;

		public boolean hasTarget() {
			return offset >= 0;
		}

		public int getOffset() {
			return offset;
		}

		public void setTarget(int offset) {
			this.offset = offset;
			markDirty();
		}

		public void removeTarget() {
			setTarget(-1);
		}

		@Override
		public void writeToNBT(CompoundTag tag) {
			super.writeToNBT(tag);
			tag.putInt("offset", offset);
		}

		@Override
		public void readFromNBT(CompoundTag tag) {
			super.readFromNBT(tag);
			offset = tag.getInt("offset");
		}
	}
}
