package ru.zensavio.randomEffects;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import ru.zensavio.randomEffects.commands.RandomEffectsCommand;
import ru.zensavio.randomEffects.listeners.ChunkChangeListener;
import ru.zensavio.randomEffects.listeners.PlayerJoinListener;
import ru.zensavio.randomEffects.managers.ConfigManager;
import ru.zensavio.randomEffects.managers.EffectManager;
import ru.zensavio.randomEffects.managers.LanguageManager;
import ru.zensavio.randomEffects.tasks.TimedEffectTask;

/**
 * Main plugin class that handles initialization and lifecycle
 */
public final class RandomEffects extends JavaPlugin {

    /**
     * Set in onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static RandomEffects instance;
    private ConfigManager configManager;
    private LanguageManager languageManager;
    private EffectManager effectManager;
    private TimedEffectTask timedEffectTask;
    private Logger logger;

    @Override
    public void onEnable() {
        // Save instance reference
        instance = this;
        logger = getLogger();

        // Initialize plugin components
        logger.info("Initializing RandomEffects plugin...");

        // Initialize managers
        this.configManager = new ConfigManager(this);
        this.languageManager = new LanguageManager(this);
        // All managers are built before the command and listeners are registered, because those
        // take the plugin and reach the managers through its getters.
        this.effectManager = new EffectManager(this);

        // Register commands
        getCommand("randomeffects").setExecutor(new RandomEffectsCommand(this));

        // Register event listeners
        Bukkit.getPluginManager().registerEvents(new ChunkChangeListener(this), this);
        Bukkit.getPluginManager().registerEvents(new PlayerJoinListener(this), this);

        // Start timed effects task if enabled in config
        if (configManager.isTimedModeEnabled()) {
            // Runs after configManager exists, since startTimedEffects reads the interval from it.
            startTimedEffects();
        }

        logger.info("RandomEffects plugin has been enabled!");
    }

    @Override
    public void onDisable() {
        logger.info("Disabling RandomEffects plugin...");

        // Cancel timed effects task
        if (timedEffectTask != null) {
            timedEffectTask.cancel();
        }

        // Save configuration
        configManager.saveConfig();

        logger.info("RandomEffects plugin has been disabled!");
    }

    /**
     * Start the timed effects task
     */
    public void startTimedEffects() {
        // Cancelling any earlier task first keeps reload or an interval change from leaving two
        // timers running side by side.
        if (timedEffectTask != null) {
            timedEffectTask.cancel();
        }

        int interval = configManager.getTimedInterval();

        // Create and start the task
        timedEffectTask = new TimedEffectTask(this);
        // The first run comes after 20 ticks (one second). The period is the interval in ticks, so
        // 30 seconds gives 600. The 20L makes the multiplication long.
        timedEffectTask.runTaskTimer(this, 20L, interval * 20L); // Convert seconds to ticks (20 ticks = 1 second)

        logger.info("Timed effects started with interval: " + interval + " seconds");
    }

    /**
     * Stop the timed effects task
     */
    public void stopTimedEffects() {
        if (timedEffectTask != null) {
            timedEffectTask.cancel();
            // Clearing the field lets a second stop, or onDisable, skip cancelling a task that is
            // already gone.
            timedEffectTask = null;
            logger.info("Timed effects stopped");
        }
    }

    /**
     * Reload the plugin configuration and restart tasks
     */
    public void reload() {
        // Reload configuration
        configManager.reloadConfig();
        languageManager.reloadLanguage();

        // Restart timed effects if enabled
        if (configManager.isTimedModeEnabled()) {
            // startTimedEffects cancels the running task itself, so this also picks up a changed
            // interval after reload.
            startTimedEffects();
        } else {
            stopTimedEffects();
        }

        logger.info("Plugin configuration reloaded");
    }

    // Getters for instance and managers
    public static RandomEffects getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public EffectManager getEffectManager() {
        return effectManager;
    }

}
