// Stand-in for Integrated Dynamics' part network, the parts' side of a network.
package org.cyclops.integrateddynamics.api.network;

public interface IPartNetwork {
}
