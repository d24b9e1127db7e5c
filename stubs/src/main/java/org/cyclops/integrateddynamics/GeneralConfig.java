// Stand-in for Integrated Dynamics' general config.
package org.cyclops.integrateddynamics;

public class GeneralConfig {
	public static int maxDirectionalConnectorOffset = 512;
}
