// Stand-in for Minecraft's MultiBufferSource: no vertices are built; each draw is kept as what was
// drawn, its data, and whether it ran inside a pushed pose.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

public interface MultiBufferSource {
	void draw(Object drawn, Object data, PoseStack poses);

	final class BufferSource implements MultiBufferSource {
		public record Draw(Object drawn, Object data, boolean pushed) {
		}

		public final List<Draw> draws = new ArrayList<>();

		@Override
		public void draw(Object drawn, Object data, PoseStack poses) {
			draws.add(new Draw(drawn, data, !poses.clear()));
		}
	}
}
