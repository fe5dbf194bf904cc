package ru.zensavio.randomEffects.managers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import ru.zensavio.randomEffects.RandomEffects;

/**
 * Holds the messages of messages.yml in the plugin data folder, saved there from the jar on first
 * start so that it can be edited.
 */
public class LanguageManager {

    private final RandomEffects plugin;
    private FileConfiguration messages;

    public LanguageManager(RandomEffects plugin) {
        this.plugin = plugin;
        reloadLanguage();
    }

    /**
     * Reads messages.yml again from the data folder.
     */
    public void reloadLanguage() {
        File messagesFile = new File(plugin.getDataFolder(), "messages.yml");
        if (!messagesFile.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(messagesFile);
    }

    /**
     * Returns "Missing message: " and the key when the file has no such message.
     */
    public String getMessage(String key) {
        return messages.getString(key, "Missing message: " + key);
    }

    public String getFormattedMessage(String key) {
        return getFormattedMessage(key, new HashMap<>());
    }

    /**
     * Replaces each {name} in the message with its value.
     */
    public String getFormattedMessage(String key, Map<String, String> placeholders) {
        String message = getMessage(key);
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            message = message.replace("{" + placeholder.getKey() + "}", placeholder.getValue());
        }
        return message;
    }
}
