// Stand-in for a Bukkit server, which cannot be had here: loads one plugin jar, runs 20 ticks a
// second and takes console lines (see the README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final File pluginsFolder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    /** Each task's next tick and period. */
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private final CommandSender console;
    private JavaPlugin plugin;
    private long currentTick;

    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        this.console = new CommandSender() {
            @Override
            public void sendMessage(String message) {
                out.println(message);
            }

            @Override
            public boolean hasPermission(String permission) {
                return true;
            }

            @Override
            public boolean isOp() {
                return true;
            }
        };
        Bukkit.server = this;
    }

    /** Loads the plugin from a jar (or a folder of classes) and enables it. */
    public void load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(pluginsFolder, description.getName()), loader);
        plugin.onEnable();
    }

    public void stop() {
        // Only onDisable is called here, whereas a Bukkit server disabling a plugin also cancels
        // its scheduled tasks and unregisters its listeners.
        plugin.onDisable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** The online player of that name in any letter case, or null. */
    public Player getPlayer(String name) {
        // Only a whole name matches in this stub, whereas Bukkit's getPlayer also accepts the
        // start of an online player's name.
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public void schedule(Runnable task, long delay, long period) {
        tasks.put(task, new long[] {currentTick + delay, period});
    }

    public void cancel(Runnable task) {
        tasks.remove(task);
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            for (Runnable task : new ArrayList<>(tasks.keySet())) {
                long[] timing = tasks.get(task);
                if (timing != null && timing[0] <= currentTick) {
                    timing[0] = currentTick + timing[1];
                    task.run();
                }
            }
        }
    }

    /** Carries out one console line, as main reads them. */
    public void console(String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "join" -> {
                Player player = new Player(words[1], out);
                players.put(words[1].toLowerCase(Locale.ROOT), player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "op" -> player(words[1]).setOp(true);
            case "move" -> {
                Player player = player(words[1]);
                Location from = player.getLocation();
                Location to = new Location(Integer.parseInt(words[2]) + 0.5, 64, Integer.parseInt(words[3]) + 0.5);
                player.setLocation(to);
                pluginManager.callEvent(new PlayerMoveEvent(player, from, to));
            }
            case "effects" -> player(words[1]).getActivePotionEffects().forEach(effect -> out.println(
                    effect.getType().getName() + " " + effect.getAmplifier() + " " + effect.getDuration()));
            case "as" -> perform(player(words[1]), line.stripLeading().split(" +", 3)[2]);
            default -> perform(console, line.stripLeading());
        }
    }

    private Player player(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name + " is online");
        }
        return player;
    }

    /** A command line, or "tab " and a command line whose last word is to be completed. */
    private void perform(CommandSender sender, String line) {
        boolean tab = line.startsWith("tab ");
        String[] words = tab ? line.substring(4).split(" ", -1) : line.trim().split(" +");
        PluginCommand command = plugin.getCommand(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (!tab) {
            command.getExecutor().onCommand(sender, command, words[0], args);
        } else if (command.getExecutor() instanceof TabCompleter completer) {
            out.println(String.join(" ", completer.onTabComplete(sender, command, words[0], args)));
        } else {
            // A command with no completer offers nothing in this stub, whereas Bukkit falls back
            // to the names of online players.
            out.println();
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        Server server = new Server(new File("plugins"), System.out);
        server.load(new File(args[0]));
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        thread.scheduleAtFixedRate(() -> server.tick(1), 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            String command = line;
            try {
                if (!command.isBlank()) {
                    thread.submit(() -> server.console(command)).get();
                }
            } catch (ExecutionException e) {
                System.out.println("Error: " + e.getCause());
            }
        }
        thread.submit(server::stop).get();
        thread.shutdownNow();
    }
}
