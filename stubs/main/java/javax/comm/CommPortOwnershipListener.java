/*
 * Stand-in for javax.comm.CommPortOwnershipListener of the Java Communications API (no registry
 * serves the API jar). CommPortIdentifier passes 1 owned, 2 unowned, 3 ownership requested.
 */
package javax.comm;

import java.util.EventListener;

public interface CommPortOwnershipListener extends EventListener {

	void ownershipChange(int type);
}
