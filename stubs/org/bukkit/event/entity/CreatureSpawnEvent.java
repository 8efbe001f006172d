// Stand-in for the Bukkit API.
package org.bukkit.event.entity;

public class CreatureSpawnEvent {
	private final SpawnReason spawnReason;
	private boolean cancelled;

	/**
	 * Carries only the reason here, with no creature or location as in Bukkit.
	 */
	public CreatureSpawnEvent(SpawnReason spawnReason){
		this.spawnReason = spawnReason;
	}

	public SpawnReason getSpawnReason(){
		return spawnReason;
	}

	public boolean isCancelled(){
		return cancelled;
	}

	public void setCancelled(boolean cancel){
		cancelled = cancel;
	}

	public enum SpawnReason {
		EGG
	}
}
