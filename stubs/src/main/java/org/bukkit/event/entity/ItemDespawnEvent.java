/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.event.Event;

public class ItemDespawnEvent extends Event {

	private final Item entity;

	public ItemDespawnEvent(Item entity) {
		this.entity = entity;
	}

	public Item getEntity() {
		return entity;
	}

	public EntityType getEntityType() {
		return EntityType.DROPPED_ITEM;
	}
}
