package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

/** Stand-in for Bukkit's EntityResurrectEvent: fired when a living entity would die. */
public class EntityResurrectEvent {

    private final LivingEntity entity;
    private boolean cancelled;

    public EntityResurrectEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
