// Stand-in for Integrated Dynamics' energy network, known here only as a kind of full-network
// listener: this host has no ID batteries, so none is registered.
package org.cyclops.integrateddynamics.core.network;

public class EnergyNetwork {
}
