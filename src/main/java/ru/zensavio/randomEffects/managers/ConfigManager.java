/*
 * Loads the plugin's effect settings from config.yml in the plugin data folder into typed fields,
 * and keeps a YAML configuration alongside them. The constructor first makes sure the file exists,
 * then parses it. loadConfig re-reads the file from disk and rebuilds every cached value,
 * including the potion effect types resolved from names. Setters change both the field and the
 * in-memory YAML, but nothing reaches disk until saveConfig runs, so reloading before a save
 * discards them.
 */
package ru.zensavio.randomEffects.managers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.potion.PotionEffectType;

import ru.zensavio.randomEffects.RandomEffects;

public class ConfigManager {

    private final RandomEffects plugin;
    /**
     * After loadConfig this holds the YamlConfiguration parsed from configFile, not the plugin's
     * own configuration object, so setter edits land here.
     */
    private FileConfiguration config;
    private File configFile;

    private boolean timedModeEnabled;
    private int timedInterval;
    private boolean chunkModeEnabled;
    /**
     * A new list is built on every load; names that resolve to no type are left out, and a
     * duplicated name appears twice.
     */
    private List<PotionEffectType> availableEffects;
    private int minEffectDuration;
    private int maxEffectDuration;
    private int minEffectAmplifier;
    private int maxEffectAmplifier;
    private boolean notifyPlayers;

    /**
     * setupConfig must run first because loadConfig reads configFile, which is only assigned
     * there.
     */
    public ConfigManager(RandomEffects plugin) {
        this.plugin = plugin;
        setupConfig();
        loadConfig();
    }

    private void setupConfig() {
        // Сохраняем конфигурационный файл, если его нет
        plugin.saveDefaultConfig();

        // Получаем конфиг
        configFile = new File(plugin.getDataFolder(), "config.yml");
        // This value only lasts until loadConfig replaces it with the freshly parsed file.
        config = plugin.getConfig();

        // Если файл не существует, создаем его с настройками по умолчанию
        if (!configFile.exists()) {
            plugin.getLogger().info("Creating default config.yml");
            // The false flag keeps an existing file from being overwritten.
            plugin.saveResource("config.yml", false);
        }
    }

    public void loadConfig() {
        // Загружаем настройки из конфига
        config = YamlConfiguration.loadConfiguration(configFile);

        // Each default applies when its key is absent; for example, a file without
        // effects.timed.interval yields 60.
        timedModeEnabled = config.getBoolean("effects.timed.enabled", true);
        timedInterval = config.getInt("effects.timed.interval", 60);

        chunkModeEnabled = config.getBoolean("effects.chunk.enabled", true);

        // Загружаем настройки эффектов
        minEffectDuration = config.getInt("effects.duration.min", 20);
        // Durations are in seconds, and EffectManager multiplies them by 20 to get ticks.
        maxEffectDuration = config.getInt("effects.duration.max", 60);
        minEffectAmplifier = config.getInt("effects.amplifier.min", 0);
        maxEffectAmplifier = config.getInt("effects.amplifier.max", 2);

        notifyPlayers = config.getBoolean("effects.notifyPlayers", true);

        // Загружаем доступные эффекты
        loadAvailableEffects();
    }

    private void loadAvailableEffects() {
        availableEffects = new ArrayList<>();
        List<String> effectNames = config.getStringList("effects.available");

        // Если список эффектов не настроен, используем список по умолчанию
        if (effectNames.isEmpty()) {
            // Reached both when the key is missing and when it holds an empty list. The defaults
            // are written back and saved at once, so the file lists them on the next load.
            effectNames = getDefaultEffects();
            config.set("effects.available", effectNames);
            saveConfig();
        }

        for (String effectName : effectNames) {
            try {
                // Обрабатываем старые названия эффектов для совместимости
                PotionEffectType effectType = getEffectByName(effectName);

                // A null result means the name matched neither a current nor a legacy name; it is
                // skipped without a warning, unlike names whose lookup throws.
                if (effectType != null) {
                    availableEffects.add(effectType);
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Unknown effect type: " + effectName);
            }
        }

        plugin.getLogger().info("Loaded " + availableEffects.size() + " available effects");
    }

    // Поиск эффекта по старым и новым названиям
    private PotionEffectType getEffectByName(String name) {
        // Попытка получить по точному имени
        PotionEffectType type = PotionEffectType.getByName(name.toUpperCase());
        // Both lookups upper-case the name, so matching ignores case. For example, "slow" first
        // tries getByName("SLOW") and, if that returns null, resolves SLOWNESS through the switch
        // below.
        if (type != null) {
            return type;
        }

        // Маппинг старых названий на новые
        switch (name.toUpperCase()) {
            case "SLOW":
                return PotionEffectType.getByName("SLOWNESS");
            case "FAST_DIGGING":
                return PotionEffectType.getByName("HASTE");
            case "SLOW_DIGGING":
                return PotionEffectType.getByName("MINING_FATIGUE");
            case "INCREASE_DAMAGE":
                return PotionEffectType.getByName("STRENGTH");
            case "HEAL":
                return PotionEffectType.getByName("INSTANT_HEALTH");
            case "HARM":
                return PotionEffectType.getByName("INSTANT_DAMAGE");
            case "JUMP":
                return PotionEffectType.getByName("JUMP_BOOST");
            case "CONFUSION":
                return PotionEffectType.getByName("NAUSEA");
            case "DAMAGE_RESISTANCE":
                return PotionEffectType.getByName("RESISTANCE");
            // Returning null instead of throwing lets loadAvailableEffects simply skip the name.
            default:
                return null;
        }
    }

    /**
     * Only called when effects.available is empty. A fresh list is built on each call, so the
     * caller may store and modify it.
     */
    private List<String> getDefaultEffects() {
        List<String> defaults = new ArrayList<>();
        defaults.add("SPEED");
        defaults.add("SLOWNESS");
        defaults.add("HASTE");
        defaults.add("MINING_FATIGUE");
        defaults.add("STRENGTH");
        defaults.add("JUMP_BOOST");
        defaults.add("NAUSEA");
        defaults.add("REGENERATION");
        defaults.add("RESISTANCE");
        defaults.add("FIRE_RESISTANCE");
        defaults.add("WATER_BREATHING");
        defaults.add("INVISIBILITY");
        defaults.add("BLINDNESS");
        defaults.add("NIGHT_VISION");
        defaults.add("HUNGER");
        defaults.add("WEAKNESS");
        defaults.add("POISON");
        defaults.add("WITHER");
        defaults.add("HEALTH_BOOST");
        defaults.add("ABSORPTION");
        defaults.add("GLOWING");
        defaults.add("LEVITATION");
        defaults.add("LUCK");
        defaults.add("UNLUCK");

        return defaults;
    }

    public void saveConfig() {
        try {
            // Writes the whole in-memory configuration, including setter changes that were not yet
            // saved.
            config.save(configFile);
        } catch (IOException e) {
            // Failures are logged rather than thrown, so callers cannot tell whether the write
            // succeeded.
            plugin.getLogger().log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    public void reloadConfig() {
        // Refreshes the plugin's own copy as well; loadConfig then re-parses the file, dropping
        // setter changes that were never saved.
        plugin.reloadConfig();
        loadConfig();
    }

    // Геттеры и сеттеры

    public boolean isTimedModeEnabled() {
        return timedModeEnabled;
    }

    public void setTimedModeEnabled(boolean timedModeEnabled) {
        this.timedModeEnabled = timedModeEnabled;
        // Only the in-memory YAML changes here; saveConfig must be called to persist it.
        config.set("effects.timed.enabled", timedModeEnabled);
    }

    public int getTimedInterval() {
        return timedInterval;
    }

    public void setTimedInterval(int timedInterval) {
        this.timedInterval = timedInterval;
        config.set("effects.timed.interval", timedInterval);
    }

    public boolean isChunkModeEnabled() {
        return chunkModeEnabled;
    }

    public void setChunkModeEnabled(boolean chunkModeEnabled) {
        this.chunkModeEnabled = chunkModeEnabled;
        config.set("effects.chunk.enabled", chunkModeEnabled);
    }

    public List<PotionEffectType> getAvailableEffects() {
        // Returns the field itself, so a caller holding it keeps the old list after a reload,
        // which assigns a new one.
        return availableEffects;
    }

    public int getMinEffectDuration() {
        return minEffectDuration;
    }

    public int getMaxEffectDuration() {
        return maxEffectDuration;
    }

    public int getMinEffectAmplifier() {
        return minEffectAmplifier;
    }

    public int getMaxEffectAmplifier() {
        return maxEffectAmplifier;
    }

    public boolean isNotifyPlayers() {
        return notifyPlayers;
    }

    public void setNotifyPlayers(boolean notifyPlayers) {
        this.notifyPlayers = notifyPlayers;
        config.set("effects.notifyPlayers", notifyPlayers);
    }

    public FileConfiguration getConfig() {
        // EffectManager reads keys with no dedicated getter through this object, such as
        // effects.count.min and effects.showParticles.
        return config;
    }
}
