// Stand-in for Integrated Dynamics' Cluster: the path elements one network forms over.
package org.cyclops.integrateddynamics.core.path;

import java.util.LinkedHashSet;

import org.cyclops.integrateddynamics.api.path.ISidedPathElement;

public class Cluster extends LinkedHashSet<ISidedPathElement> {
}
