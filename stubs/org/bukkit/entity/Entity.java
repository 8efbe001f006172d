// Stand-in for the Bukkit API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Entity {
	World getWorld();

	Location getLocation();

	Vector getVelocity();

	EntityType getType();
}
