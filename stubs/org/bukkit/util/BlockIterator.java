// Stand-in for the Bukkit API.
package org.bukkit.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.World;
import org.bukkit.block.Block;

public class BlockIterator implements Iterator<Block> {
	private final Iterator<Block> blocks;

	public BlockIterator(World world, Vector start, Vector direction, double yOffset, int maxDistance){
		Vector unit = new Vector(direction.x, direction.y, direction.z).normalize();
		double[] position = {start.x, start.y + yOffset, start.z};
		double[] step = {unit.x, unit.y, unit.z};
		int[] block = new int[3];
		// The distance along the line at which it crosses into the next block on each axis.
		double[] crossing = new double[3];
		for(int axis = 0; axis < 3; axis++){
			block[axis] = (int)Math.floor(position[axis]);
			double border = step[axis] > 0 ? block[axis] + 1 : block[axis];
			crossing[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : (border - position[axis]) / step[axis];
		}
		// Each block that the line passes through, in order, while no more than maxDistance from start.
		List<Block> path = new ArrayList<Block>();
		// A maxDistance of 0 usually yields just the start block here; in Bukkit, 0 means no
		// limit.
		for(double distance = 0; distance <= maxDistance; ){
			path.add(world.getBlockAt(block[0], block[1], block[2]));
			int axis = crossing[0] <= crossing[1] && crossing[0] <= crossing[2] ? 0 : crossing[1] <= crossing[2] ? 1 : 2;
			distance = crossing[axis];
			block[axis] += step[axis] > 0 ? 1 : -1;
			crossing[axis] += 1 / Math.abs(step[axis]);
		}
		blocks = path.iterator();
	}

	public boolean hasNext(){
		return blocks.hasNext();
	}

	public Block next(){
		return blocks.next();
	}
}
