// Stand-in for the Bukkit API.
package org.bukkit;

/**
 * Holds five colors only, unlike Bukkit's full set.
 */
public enum ChatColor {
	DARK_PURPLE('5'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c');

	private final char code;

	ChatColor(char code){
		this.code = code;
	}

	@Override
	public String toString(){
		return "\u00A7" + code;
	}
}
