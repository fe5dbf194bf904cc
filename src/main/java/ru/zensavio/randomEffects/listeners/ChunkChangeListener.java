package ru.zensavio.randomEffects.listeners;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

import ru.zensavio.randomEffects.RandomEffects;

/**
 * Gives random effects to a player who crosses into another chunk, while chunk mode is on.
 */
public class ChunkChangeListener implements Listener {

    private final RandomEffects plugin;

    public ChunkChangeListener(RandomEffects plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        if (!plugin.getConfigManager().isChunkModeEnabled()) return;

        Location from = event.getFrom();
        Location to = event.getTo();

        // A chunk is 16 blocks wide, so block coordinates shifted right by 4 name the chunk.
        if (from.getBlockX() >> 4 != to.getBlockX() >> 4 || from.getBlockZ() >> 4 != to.getBlockZ() >> 4) {
            plugin.getEffectManager().applyRandomEffects(event.getPlayer());
        }
    }
}
