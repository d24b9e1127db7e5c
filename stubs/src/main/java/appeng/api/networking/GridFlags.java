// Stand-in for AE2's GridFlags; this host has no channels, so flags change nothing.
package appeng.api.networking;

public enum GridFlags {
	REQUIRE_CHANNEL, DENSE_CAPACITY
}
