// Stand-in for AE2's IPartCollisionHelper: boxes in 0..16 units, for a part facing south.
package appeng.api.parts;

public interface IPartCollisionHelper {
	void addBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
}
