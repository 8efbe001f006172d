// Stand-in for the Bukkit API.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

/**
 * Keeps no yaw or pitch, unlike Bukkit's Location.
 */
public class Location {
	private final World world;
	private double x;
	private double y;
	private double z;

	public Location(World world, double x, double y, double z){
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld(){
		return world;
	}

	public Location add(double x, double y, double z){
		this.x += x;
		this.y += y;
		this.z += z;
		return this;
	}

	public Location subtract(double x, double y, double z){
		return add(-x, -y, -z);
	}

	public Block getBlock(){
		return world.getBlockAt((int)Math.floor(x), (int)Math.floor(y), (int)Math.floor(z));
	}

	public Vector toVector(){
		return new Vector(x, y, z);
	}
}
