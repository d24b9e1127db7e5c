// Stand-in for Minecraft's PoseStack: only the depth of pushed poses is kept.
package com.mojang.blaze3d.vertex;

public class PoseStack {
	private int pushed;

	public void pushPose() {
		pushed++;
	}

	public void popPose() {
		if (pushed == 0) {
			throw new IllegalStateException("pop without push");
		}
		pushed--;
	}

	/** True when only the base pose is left. */
	public boolean clear() {
		return pushed == 0;
	}
}
