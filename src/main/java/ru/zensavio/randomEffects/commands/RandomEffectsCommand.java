/*
 * Routes the /randomeffects command and its tab completion to the plugin's managers. onCommand
 * lowercases the first argument, checks that subcommand's permission, then either applies or
 * clears effects on one player, all players or the sender, or changes timed mode, chunk mode,
 * notification or the timed interval in ConfigManager and saves it at once. Timed-mode and
 * interval changes also restart or stop the scheduled task through the plugin. Replies come from
 * LanguageManager keys, with player names or seconds filled in as placeholders. onTabComplete
 * offers only the subcommands the sender may run, using the same permission helper.
 */
package ru.zensavio.randomEffects.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import ru.zensavio.randomEffects.RandomEffects;
import ru.zensavio.randomEffects.managers.LanguageManager;

/**
 * Handler for the RandomEffects commands and tab completion
 *
 * Every subcommand checks its own permission before acting. Ops pass all checks through
 * hasPermission.
 */
public class RandomEffectsCommand implements CommandExecutor, TabCompleter {

    /**
     * Used on each call to reach the managers, so a reload's new config values are seen on the
     * next command.
     */
    private final RandomEffects plugin;

    public RandomEffectsCommand(RandomEffects plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Every branch returns true, so Bukkit never falls back to printing the plugin.yml usage
        // text.
        LanguageManager lang = plugin.getLanguageManager();

        if (args.length == 0) {
            // Show plugin info
            sendPluginInfo(sender);
            return true;
        }

        // Lowercasing makes "RELOAD" and "reload" the same; an unknown word reaches the help
        // branch at the bottom.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "reload":
                if (!hasPermission(sender, "randomeffects.admin.reload")) {
                    sender.sendMessage(lang.getFormattedMessage("commands.noPermission"));
                    return true;
                }

                plugin.reload();
                sender.sendMessage(lang.getFormattedMessage("commands.reload.success"));
                return true;

            case "apply":
                if (!hasPermission(sender, "randomeffects.admin.apply")) {
                    sender.sendMessage(lang.getFormattedMessage("commands.noPermission"));
                    return true;
                }

                // "all" is checked before any name lookup, so a player whose name is "all" can
                // only be reached through this all-players branch.
                if (args.length >= 2 && args[1].equalsIgnoreCase("all")) {
                    // Apply to all players
                    plugin.getEffectManager().applyRandomEffectsToAll();
                    sender.sendMessage(lang.getFormattedMessage("commands.apply.all"));
                } else if (args.length >= 2) {
                    // Apply to specific player
                    Player target = Bukkit.getPlayer(args[1]);
                    // Bukkit.getPlayer looks players up by name and returns null when nobody
                    // matches; the online check is a second guard.
                    if (target == null || !target.isOnline()) {
                        sender.sendMessage(lang.getFormattedMessage("commands.playerNotFound"));
                        return true;
                    }

                    plugin.getEffectManager().applyRandomEffects(target);

                    Map<String, String> placeholders = new HashMap<>();
                    // Uses the resolved player's own name, so the reply shows the full name even
                    // if the typed argument was shorter.
                    placeholders.put("player", target.getName());
                    sender.sendMessage(lang.getFormattedMessage("commands.apply.player", placeholders));
                } else {
                    // Apply to command sender
                    if (sender instanceof Player) {
                        Player player = (Player) sender;
                        plugin.getEffectManager().applyRandomEffects(player);
                        sender.sendMessage(lang.getFormattedMessage("commands.apply.self"));
                    } else {
                        sender.sendMessage(lang.getFormattedMessage("commands.specifyPlayer"));
                    }
                }
                return true;

            case "clear":
                if (!hasPermission(sender, "randomeffects.admin.clear")) {
                    sender.sendMessage(lang.getFormattedMessage("commands.noPermission"));
                    return true;
                }

                if (args.length >= 2 && args[1].equalsIgnoreCase("all")) {
                    // Clear from all players
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        plugin.getEffectManager().clearEffects(player);
                    }
                    sender.sendMessage(lang.getFormattedMessage("commands.clear.all"));
                } else if (args.length >= 2) {
                    // Clear from specific player
                    Player target = Bukkit.getPlayer(args[1]);
                    if (target == null || !target.isOnline()) {
                        sender.sendMessage(lang.getFormattedMessage("commands.playerNotFound"));
                        return true;
                    }

                    plugin.getEffectManager().clearEffects(target);

                    Map<String, String> placeholders = new HashMap<>();
                    placeholders.put("player", target.getName());
                    sender.sendMessage(lang.getFormattedMessage("commands.clear.player", placeholders));
                } else {
                    // Clear from command sender
                    if (sender instanceof Player) {
                        Player player = (Player) sender;
                        plugin.getEffectManager().clearEffects(player);
                        sender.sendMessage(lang.getFormattedMessage("commands.clear.self"));
                    } else {
                        sender.sendMessage(lang.getFormattedMessage("commands.specifyPlayer"));
                    }
                }
                return true;

            case "toggle":
                if (!hasPermission(sender, "randomeffects.admin.toggle")) {
                    sender.sendMessage(lang.getFormattedMessage("commands.noPermission"));
                    return true;
                }

                if (args.length < 2) {
                    sendUsage(sender, "toggle");
                    return true;
                }

                String toggleOption = args[1].toLowerCase();

                switch (toggleOption) {
                    case "timed":
                        // Flips the stored value; the task is then started or stopped to match,
                        // and startTimedEffects cancels any running task first, so toggling on
                        // twice never leaves two timers.
                        boolean timedEnabled = !plugin.getConfigManager().isTimedModeEnabled();
                        plugin.getConfigManager().setTimedModeEnabled(timedEnabled);

                        if (timedEnabled) {
                            plugin.startTimedEffects();
                            sender.sendMessage(lang.getFormattedMessage("commands.toggle.timed.enabled"));
                        } else {
                            plugin.stopTimedEffects();
                            sender.sendMessage(lang.getFormattedMessage("commands.toggle.timed.disabled"));
                        }

                        // Saved at once so the new state survives a restart without waiting for
                        // onDisable.
                        plugin.getConfigManager().saveConfig();
                        break;

                    case "chunk":
                        // Only the stored flag changes here; no task is started or stopped for
                        // chunk mode.
                        boolean chunkEnabled = !plugin.getConfigManager().isChunkModeEnabled();
                        plugin.getConfigManager().setChunkModeEnabled(chunkEnabled);

                        if (chunkEnabled) {
                            sender.sendMessage(lang.getFormattedMessage("commands.toggle.chunk.enabled"));
                        } else {
                            sender.sendMessage(lang.getFormattedMessage("commands.toggle.chunk.disabled"));
                        }

                        plugin.getConfigManager().saveConfig();
                        break;

                    case "notify":
                        boolean notifyEnabled = !plugin.getConfigManager().isNotifyPlayers();
                        plugin.getConfigManager().setNotifyPlayers(notifyEnabled);

                        if (notifyEnabled) {
                            sender.sendMessage(lang.getFormattedMessage("commands.toggle.notify.enabled"));
                        } else {
                            sender.sendMessage(lang.getFormattedMessage("commands.toggle.notify.disabled"));
                        }

                        plugin.getConfigManager().saveConfig();
                        break;

                    // An unknown option shows usage and returns before any save, so the config is
                    // left as it was.
                    default:
                        sendUsage(sender, "toggle");
                        return true;
                }

                return true;

            case "interval":
                if (!hasPermission(sender, "randomeffects.admin.interval")) {
                    sender.sendMessage(lang.getFormattedMessage("commands.noPermission"));
                    return true;
                }

                // With no number given, the current interval is only shown and nothing changes.
                if (args.length < 2) {
                    int currentInterval = plugin.getConfigManager().getTimedInterval();

                    Map<String, String> placeholders = new HashMap<>();
                    placeholders.put("seconds", String.valueOf(currentInterval));
                    sender.sendMessage(lang.getFormattedMessage("commands.interval.current", placeholders));
                    return true;
                }

                try {
                    // Non-numeric text such as "abc", or a value past int range such as
                    // "99999999999", throws NumberFormatException and ends in the catch below.
                    int newInterval = Integer.parseInt(args[1]);

                    // Zero and negative values are refused here, so the task's period is always at
                    // least 1 second.
                    if (newInterval < 1) {
                        sender.sendMessage(lang.getFormattedMessage("commands.interval.tooSmall"));
                        return true;
                    }

                    plugin.getConfigManager().setTimedInterval(newInterval);
                    plugin.getConfigManager().saveConfig();

                    // Restart timed effects if enabled
                    if (plugin.getConfigManager().isTimedModeEnabled()) {
                        // Restarting makes the new period take effect now: for 30 seconds,
                        // startTimedEffects schedules a period of 30 * 20L = 600 ticks. If timed
                        // mode is off, the value is only stored and used when the mode is next
                        // enabled.
                        plugin.startTimedEffects();
                    }

                    Map<String, String> placeholders = new HashMap<>();
                    placeholders.put("seconds", String.valueOf(newInterval));
                    sender.sendMessage(lang.getFormattedMessage("commands.interval.updated", placeholders));

                } catch (NumberFormatException e) {
                    sender.sendMessage(lang.getFormattedMessage("commands.interval.invalid"));
                }
                return true;

            case "help":
            default:
                sendHelp(sender);
                return true;
        }
    }

    /**
     * Writes fixed text with § color codes instead of language keys; version and author list come
     * from the plugin description.
     */
    private void sendPluginInfo(CommandSender sender) {
        sender.sendMessage("§6§l=== RandomEffects v" + plugin.getDescription().getVersion() + " ===");
        sender.sendMessage("§7Developed by §b" + String.join(", ", plugin.getDescription().getAuthors()));
        sender.sendMessage("§7Type §b/randomeffects help §7for available commands");
    }

    /**
     * Lists only the subcommands the sender may use, with the same permission checks as onCommand,
     * so a sender with no admin rights sees just the header.
     */
    private void sendHelp(CommandSender sender) {
        LanguageManager lang = plugin.getLanguageManager();

        sender.sendMessage("§6§l=== RandomEffects Commands ===");

        if (hasPermission(sender, "randomeffects.admin.reload")) {
            sender.sendMessage("§b/randomeffects reload §7- " + lang.getMessage("help.reload"));
        }

        if (hasPermission(sender, "randomeffects.admin.apply")) {
            sender.sendMessage("§b/randomeffects apply [player|all] §7- " + lang.getMessage("help.apply"));
        }

        if (hasPermission(sender, "randomeffects.admin.clear")) {
            sender.sendMessage("§b/randomeffects clear [player|all] §7- " + lang.getMessage("help.clear"));
        }

        if (hasPermission(sender, "randomeffects.admin.toggle")) {
            sender.sendMessage("§b/randomeffects toggle <timed|chunk|notify> §7- " + lang.getMessage("help.toggle"));
        }

        if (hasPermission(sender, "randomeffects.admin.interval")) {
            sender.sendMessage("§b/randomeffects interval [seconds] §7- " + lang.getMessage("help.interval"));
        }
    }

    /**
     * The language key is built from the subcommand name; "toggle" reads commands.usage.toggle,
     * and the name is also given as the command placeholder.
     */
    private void sendUsage(CommandSender sender, String subCommand) {
        LanguageManager lang = plugin.getLanguageManager();
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("command", subCommand);
        sender.sendMessage(lang.getFormattedMessage("commands.usage." + subCommand, placeholders));
    }

    /**
     * Either a granted node or operator status passes, so ops can use every subcommand whatever
     * their permission settings.
     */
    private boolean hasPermission(CommandSender sender, String permission) {
        return sender.hasPermission(permission) || sender.isOp();
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        // Completes the first word from the subcommands the sender may run; help is always offered
        // because it needs no permission.
        if (args.length == 1) {
            // First argument (subcommand)
            List<String> subCommands = new ArrayList<>();

            if (hasPermission(sender, "randomeffects.admin.reload")) {
                subCommands.add("reload");
            }

            if (hasPermission(sender, "randomeffects.admin.apply")) {
                subCommands.add("apply");
            }

            if (hasPermission(sender, "randomeffects.admin.clear")) {
                subCommands.add("clear");
            }

            if (hasPermission(sender, "randomeffects.admin.toggle")) {
                subCommands.add("toggle");
            }

            if (hasPermission(sender, "randomeffects.admin.interval")) {
                subCommands.add("interval");
            }

            subCommands.add("help");

            // Example: typing "t" with toggle permission gives ["toggle"], while an empty first
            // word gives the whole permitted list.
            return filterCompletions(subCommands, args[0]);

        } else if (args.length == 2) {
            // Second argument depends on the first
            String subCommand = args[0].toLowerCase();

            switch (subCommand) {
                case "apply":
                case "clear":
                    // The node is built from the subcommand, so apply checks
                    // randomeffects.admin.apply and clear checks randomeffects.admin.clear, the
                    // same as onCommand.
                    if (hasPermission(sender, "randomeffects.admin." + subCommand)) {
                        // Return list of online players and the "all" option
                        List<String> options = new ArrayList<>();
                        // Offered with the online players so that both forms of the second
                        // argument can be completed.
                        options.add("all");

                        for (Player player : Bukkit.getOnlinePlayers()) {
                            options.add(player.getName());
                        }

                        return filterCompletions(options, args[1]);
                    }
                    break;

                case "toggle":
                    if (hasPermission(sender, "randomeffects.admin.toggle")) {
                        List<String> toggleOptions = Arrays.asList("timed", "chunk", "notify");
                        return filterCompletions(toggleOptions, args[1]);
                    }
                    break;
            }
        }

        // An empty list, not null, so Bukkit offers no suggestions, including at the third
        // argument and beyond or without permission.
        return new ArrayList<>();
    }

    /**
     * Case-insensitive prefix match keeping the order of the options: "No" matches "notify", and
     * an empty input keeps every option.
     */
    private List<String> filterCompletions(List<String> options, String input) {
        return options.stream()
                .filter(option -> option.toLowerCase().startsWith(input.toLowerCase()))
                .collect(Collectors.toList());
    }

}
