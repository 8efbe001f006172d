// Stand-in for the Bukkit API.
package org.bukkit;

/**
 * Only eight of Bukkit's materials.
 */
public enum Material {
	CROPS(59), SIGN_POST(63), WALL_SIGN(68), SUGAR_CANE_BLOCK(83), PUMPKIN_STEM(104), MELON_STEM(105), CARROT(141), POTATO(142);

	private final int id;

	Material(int id){
		this.id = id;
	}

	public int getId(){
		return id;
	}
}
