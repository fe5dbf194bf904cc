/*
 * Hands the player of each PlayerJoinEvent to the effect manager's applyRandomEffects. Unlike the
 * chunk listener, it checks no mode switch first.
 */
package ru.zensavio.randomEffects.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import ru.zensavio.randomEffects.RandomEffects;

/**
 * Gives random effects to each player who joins.
 */
public class PlayerJoinListener implements Listener {

    private final RandomEffects plugin;

    public PlayerJoinListener(RandomEffects plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        plugin.getEffectManager().applyRandomEffects(event.getPlayer());
    }
}
