// Stand-in for AE2's AECableType.
package appeng.api.util;

public enum AECableType {
	NONE, GLASS, COVERED, SMART, DENSE_COVERED, DENSE_SMART
}
