// Stand-in for Integrated Tunnels' general config.
package org.cyclops.integratedtunnels;

public class GeneralConfig {
	public static int fluidRateLimit = Integer.MAX_VALUE;
}
