// Stand-in for Integrated Dynamics' omni-directional connector: linked to every loaded connector of
// its group. Its owner gives it the group, as ID's connector item carries one.
package org.cyclops.integrateddynamics.part;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

import org.cyclops.integrateddynamics.api.part.PartPos;
import org.cyclops.integrateddynamics.core.helper.NetworkHelpers;

public class PartTypeConnectorOmniDirectional extends PartTypeConnector<PartTypeConnectorOmniDirectional, PartTypeConnectorOmniDirectional.State> {
	public static LoadedGroups LOADED_GROUPS = new LoadedGroups();

	public PartTypeConnectorOmniDirectional() {
		super("connector_omni_directional");
	}

	@Override
	public State constructDefaultState() {
		return new State();
	}

	public static class State extends PartTypeConnector.State<PartTypeConnectorOmniDirectional> {
		private int groupId = -1;
		private boolean addedToGroup;

		public boolean hasConnectorId() {
			return groupId >= 0;
		}

		public int getGroupId() {
			return groupId;
		}

		public void setGroupId(int groupId) {
			this.groupId = groupId;
			markDirty();
		}

		public boolean isAddedToGroup() {
			return addedToGroup;
		}

		public void setAddedToGroup(boolean addedToGroup) {
			this.addedToGroup = addedToGroup;
		}

		@Override
		public void writeToNBT(CompoundTag tag) {
			super.writeToNBT(tag);
			tag.putInt("groupId", groupId);
		}

		@Override
		public void readFromNBT(CompoundTag tag) {
			super.readFromNBT(tag);
			groupId = tag.getInt("groupId");
		}
	}

	/** The loaded connector positions of each group; the networks there are formed again on request. */
	public static class LoadedGroups {
		private final Map<Integer, Set<PartPos>> groups = new HashMap<>();

		public Set<PartPos> getPositions(int group) {
			return new LinkedHashSet<>(groups.getOrDefault(group, Set.of()));
		}

		public void addPosition(int group, PartPos pos, boolean initNetwork) {
			groups.computeIfAbsent(group, key -> new LinkedHashSet<>()).add(pos);
			initNetworks(group, initNetwork);
		}

		public void removePosition(int group, PartPos pos, boolean initNetwork) {
			groups.getOrDefault(group, new LinkedHashSet<>()).remove(pos);
			initNetworks(group, initNetwork);
		}

		private void initNetworks(int group, boolean initNetwork) {
			for (PartPos pos : initNetwork ? getPositions(group) : Set.<PartPos>of()) {
				Level level = pos.getPos().getLevel(true);
				if (level != null) {
					NetworkHelpers.initNetwork(level, pos.getPos().getBlockPos(), pos.getSide());
				}
			}
		}
	}
}
