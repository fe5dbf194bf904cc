/*
 * Bukkit scheduler task that, on every run, calls the plugin's effect manager's
 * applyRandomEffectsToAll; its timing depends on how it is scheduled.
 */
package ru.zensavio.randomEffects.tasks;

import org.bukkit.scheduler.BukkitRunnable;

import ru.zensavio.randomEffects.RandomEffects;

public class TimedEffectTask extends BukkitRunnable {
    private final RandomEffects plugin;

    public TimedEffectTask(RandomEffects plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        plugin.getEffectManager().applyRandomEffectsToAll();
    }
}
