// Stand-in for the Bukkit API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Not an Entity here, unlike Bukkit's Player.
 */
public interface Player extends CommandSender, ProjectileSource {
	String getName();

	Location getLocation();

	boolean hasPermission(String name);
}
