// Stand-in for the Bukkit API.
package org.bukkit.event.entity;

import org.bukkit.entity.Projectile;

/**
 * Not an Event subclass, unlike Bukkit's.
 */
public class ProjectileHitEvent {
	private final Projectile projectile;

	public ProjectileHitEvent(Projectile projectile){
		this.projectile = projectile;
	}

	public Projectile getEntity(){
		return projectile;
	}
}
