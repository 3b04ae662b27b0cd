/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.event.Event;

// The entity is merged into the target
public class ItemMergeEvent extends Event {

	private final Item entity;
	private final Item target;

	public ItemMergeEvent(Item entity, Item target) {
		this.entity = entity;
		this.target = target;
	}

	public Item getEntity() {
		return entity;
	}

	public Item getTarget() {
		return target;
	}
}
