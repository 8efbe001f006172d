// Stand-in for the Bukkit API.
package org.bukkit.block;

import org.bukkit.Location;

public interface Block {
	int getTypeId();

	byte getData();

	boolean setTypeIdAndData(int type, byte data, boolean applyPhysics);

	Location getLocation();
}
