/*
 * Runs the plugin end to end and checks what it prints. Each test gets a new Server over a
 * temporary plugins folder, loads the compiled plugin from target/classes, and drives it with
 * console lines. The helpers share one captured output stream and the plugin's data folder. run
 * clears the buffer, so its result holds only that batch's text. reloadWith edits config.yml on
 * disk and then reloads. saved reads a path back from the file. Replies to a player start with
 * "[name] " and console replies have no prefix, so a test can tell who was answered.
 */
package ru.zensavio.randomEffects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plugin through the stand-in server, as its console does.
 */
class RandomEffectsTest {

    /**
     * JUnit gives each test a new empty folder, so every enable writes config.yml and messages.yml
     * afresh and no test sees another test's edits.
     */
    @TempDir
    File plugins;
    /**
     * The server, the console and every player print into this one buffer, so the order of the
     * output is the order in which things happened.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;
    private File dataFolder;

    @BeforeEach
    void enable() throws Exception {
        // Autoflush lets run read a line as soon as it is printed. UTF-8 must be used both here
        // and in run, because replies carry the § colour sign.
        server = new Server(plugins, new PrintStream(output, true, StandardCharsets.UTF_8));
        // This loads plugin.yml and the plugin classes from the folder and enables the plugin, so
        // the main classes must be compiled before these tests run.
        server.load(new File("target/classes"));
        // The server names the data folder after the plugin's name in plugin.yml, so this path
        // only holds while that name is RandomEffects.
        dataFolder = new File(plugins, "RandomEffects");
    }

    /** Runs console lines and returns what they printed. */
    private String run(String... lines) {
        // Without the reset, earlier output such as join notices would show up in every later
        // result.
        output.reset();
        for (String line : lines) {
            server.console(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Sets paths of config.yml on disk to values, then runs the reload command. */
    private void reloadWith(Object... pathsAndValues) throws IOException {
        File configFile = new File(dataFolder, "config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        // Arguments come in pairs: a dotted path at each even index and its value right after it.
        // An odd count throws when it reaches the last path.
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        config.save(configFile);
        // The reload has to come after save, because the plugin reads config.yml from disk.
        run("randomeffects reload");
    }

    private Object saved(String path) {
        return YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")).get(path);
    }

    private void joinWithoutEffects(String... names) {
        for (String name : names) {
            // Joining already gives effects, so clearing them straight away leaves the player with
            // none, and a later check sees only what the test itself caused.
            run("join " + name, "randomeffects clear " + name);
        }
    }

    @Test
    void enablingWritesTheFilesAndTheBareCommandShowsVersionAndAuthor() {
        assertTrue(new File(dataFolder, "config.yml").isFile());
        assertTrue(new File(dataFolder, "messages.yml").isFile());
        String info = run("randomeffects");
        assertTrue(info.contains("RandomEffects v1.0"), info);
        assertTrue(info.contains("Developed by §bzensavio"), info);
    }

    @Test
    void helpAndUnknownSubcommandsListWhatTheSenderMayUse() {
        String help = run("randomeffects help");
        assertEquals(6, help.lines().count(), help);
        assertTrue(help.contains("/randomeffects interval [seconds] §7- Show or set"), help);
        // An unknown subcommand gets the same help text.
        assertEquals(help, run("randomeffects nonsense"));
        run("join Bob");
        // Bob is not op, so every permission check fails for him and only the header line remains.
        assertEquals(List.of("[Bob] §6§l=== RandomEffects Commands ==="), run("as Bob randomeffects help").lines().toList());
    }

    @Test
    void reloadReadsConfigAndMessagesFromDisk() throws IOException {
        File messages = new File(dataFolder, "messages.yml");
        // Changing the text in messages.yml means the reply can only match if the reload really
        // reread that file.
        Files.writeString(messages.toPath(), Files.readString(messages.toPath()).replace("configuration reloaded", "is fresh"));
        joinWithoutEffects("Alice");
        reloadWith("effects.timed.enabled", false);
        // reloadWith drops its output, so a second reload is run here to capture the reply.
        assertEquals("§aRandomEffects is fresh.\n", run("randomeffects reload"));
        // 2000 ticks is 100 seconds, past the default 60-second interval, yet no effects arrive
        // because timed mode is off.
        server.tick(2000);
        assertEquals("", run("effects Alice"));
    }

    @Test
    void applyGivesEffectsToSelfNamedPlayerAndAllWithANotification() {
        joinWithoutEffects("Alice", "Bob");
        String self = run("op Alice", "as Alice randomeffects apply");
        assertTrue(self.matches("\\[Alice] §6You received: §e[A-Z][a-z ]+ I{1,3}(, [A-Z][a-z ]+ I{1,3})*\n"
                + "\\[Alice] §aRandom effects applied to you\\.\n"), self);
        // "bob" still finds Bob, because the lookup ignores letter case. The reply uses the name
        // as he joined.
        assertTrue(run("randomeffects apply bob").endsWith("§aRandom effects applied to Bob.\n"));
        assertFalse(run("effects Bob").isEmpty());
        assertTrue(run("randomeffects apply all").endsWith("§aRandom effects applied to all players.\n"));
        // apply all must give each player the same effects, amplifiers and durations for the two
        // listings to match.
        assertEquals(run("effects Alice"), run("effects Bob"));
    }

    @Test
    void clearRemovesEffectsOfSelfNamedPlayerAndAll() {
        run("join Alice", "join Bob", "join Carol", "op Alice");
        assertEquals("[Alice] §aYour effects have been cleared.\n", run("as Alice randomeffects clear"));
        assertEquals("", run("effects Alice"));
        assertEquals("§aThe effects of Bob have been cleared.\n", run("randomeffects clear Bob"));
        assertEquals("", run("effects Bob"));
        // Carol was never cleared, so she keeps what joining gave her.
        assertFalse(run("effects Carol").isEmpty());
        run("randomeffects apply all", "randomeffects clear all");
        assertEquals("", run("effects Alice", "effects Bob", "effects Carol"));
    }

    @Test
    void toggleFlipsAndSavesEachMode() {
        joinWithoutEffects("Alice");
        assertEquals("§cTimed effects disabled.\n", run("randomeffects toggle timed"));
        assertEquals(false, saved("effects.timed.enabled"));
        server.tick(2000);
        assertEquals("", run("effects Alice"));
        // The option is matched regardless of case.
        assertEquals("§aTimed effects enabled.\n", run("randomeffects toggle TIMED"));
        assertEquals(true, saved("effects.timed.enabled"));
        // Effects come within 20 ticks of switching timed mode back on, long before the 60-second
        // interval, so the timer's first run follows soon after it starts.
        server.tick(20);
        assertFalse(run("effects Alice").isEmpty());

        assertEquals("§cChunk effects disabled.\n", run("randomeffects toggle chunk"));
        assertEquals(false, saved("effects.chunk.enabled"));

        assertEquals("§cEffect notifications disabled.\n", run("randomeffects toggle notify"));
        assertEquals(false, saved("effects.notifyPlayers"));
        // With notifications off, only the console confirmation is printed and no "You received"
        // line goes to Alice.
        assertEquals("§aRandom effects applied to Alice.\n", run("randomeffects apply Alice"));
        assertEquals("§aEffect notifications enabled.\n", run("randomeffects toggle notify"));
    }

    @Test
    void intervalShowsAndSetsTheTimerPeriod() {
        assertEquals("§7Timed effects interval: §b60 §7seconds.\n", run("randomeffects interval"));
        assertEquals("§aTimed effects interval set to 2 seconds.\n", run("randomeffects interval 2"));
        assertEquals(2, saved("effects.timed.interval"));
        joinWithoutEffects("Alice");
        server.tick(20);
        assertFalse(run("effects Alice").isEmpty());
        joinWithoutEffects("Alice");
        // For this to pass, the first run must fall on tick 20 itself: if it fell on an earlier
        // tick k, the next run at k+40 would land within these 39 ticks. So the next run is at
        // tick 60. After 20+39=59 ticks nothing has happened, and the next single tick brings
        // effects.
        server.tick(39);
        assertEquals("", run("effects Alice"));
        server.tick(1);
        assertFalse(run("effects Alice").isEmpty());
    }

    @Test
    void tabCompletionFollowsPrefixAndPermission() {
        run("join Alice", "join Bob");
        // Subcommands are offered in this fixed order when nothing has been typed.
        assertEquals("reload apply clear toggle interval help\n", run("tab randomeffects "));
        // Prefixes are matched regardless of case.
        assertEquals("reload\n", run("tab randomeffects RE"));
        // A player who is not op is offered only help.
        assertEquals("help\n", run("as Bob tab randomeffects "));
        // Player names follow "all" in the order the players joined.
        assertEquals("all Alice Bob\n", run("tab randomeffects clear "));
        // "a" matches both "all" and Alice regardless of case, and leaves out Bob.
        assertEquals("all Alice\n", run("tab randomeffects apply a"));
        assertEquals("timed chunk notify\n", run("tab randomeffects toggle "));
        // Nothing is offered, so an empty line is printed.
        assertEquals("\n", run("as Bob tab randomeffects toggle "));
    }

    @Test
    void timerGivesEveryOnlinePlayerEffects() {
        joinWithoutEffects("Alice", "Bob");
        // 1200 ticks at 20 a second is the default 60-second interval.
        server.tick(1200);
        assertFalse(run("effects Alice").isEmpty());
        assertFalse(run("effects Bob").isEmpty());
    }

    @Test
    void enteringAnotherChunkGivesEffectsWhileChunkModeIsOn() {
        joinWithoutEffects("Alice");
        // Alice starts at block 0, which is chunk 0. Block 15 shifted right by 4 is still 0, so
        // she stays in the same chunk.
        run("move Alice 15 15");
        assertEquals("", run("effects Alice"));
        // Block 16 shifted right by 4 is 1, so crossing on x alone gives effects.
        run("move Alice 16 15");
        assertFalse(run("effects Alice").isEmpty());
        // Only z crosses here, from chunk 0 to chunk 1, which is enough.
        run("randomeffects clear Alice", "move Alice 16 16");
        assertFalse(run("effects Alice").isEmpty());
        // x goes from chunk 1 to chunk -1 (-1 shifted right by 4 stays -1), but chunk mode is now
        // off.
        run("randomeffects clear Alice", "randomeffects toggle chunk", "move Alice -1 16");
        assertEquals("", run("effects Alice"));
    }

    @Test
    void joiningGivesEffects() {
        String joined = run("join Alice");
        assertTrue(joined.startsWith("[Alice] §6You received: "), joined);
        assertFalse(run("effects Alice").isEmpty());
    }

    @Test
    void disablingStopsTheTimerAndSavesTheConfig() throws IOException {
        joinWithoutEffects("Alice");
        File configFile = new File(dataFolder, "config.yml");
        // The file now holds only an interval of 5. After disabling it reads 60 again and chunk
        // mode is back, so disabling writes the plugin's in-memory config over the file.
        Files.writeString(configFile.toPath(), "effects:\n  timed:\n    interval: 5\n");
        server.stop();
        // No effects arrive even after 100 seconds, which shows the timer has stopped.
        server.tick(2000);
        assertEquals("", run("effects Alice"));
        assertEquals(60, saved("effects.timed.interval"));
        assertEquals(true, saved("effects.chunk.enabled"));
    }

    @Test
    void playersWhoAreNotOpAreRefused() {
        joinWithoutEffects("Bob");
        // Each subcommand that changes something is refused to a player who is not op.
        for (String line : List.of("reload", "apply", "clear all", "toggle timed", "interval 5")) {
            assertEquals("[Bob] §cYou do not have permission to do that.\n", run("as Bob randomeffects " + line));
        }
        // The refused commands changed neither Bob's effects nor the saved interval.
        assertEquals("", run("effects Bob"));
        assertEquals(60, saved("effects.timed.interval"));
    }

    @Test
    void wrongTargetsOptionsAndIntervalsAreAnswered() {
        assertEquals("§cThat player is not online.\n", run("randomeffects apply Nobody"));
        assertEquals("§cThat player is not online.\n", run("randomeffects clear Nobody"));
        String specify = "§cSpecify a player: /randomeffects <apply|clear> <player|all>\n";
        assertEquals(specify, run("randomeffects apply"));
        assertEquals(specify, run("randomeffects clear"));
        String usage = "§cUsage: /randomeffects toggle <timed|chunk|notify>\n";
        assertEquals(usage, run("randomeffects toggle"));
        assertEquals(usage, run("randomeffects toggle sound"));
        assertEquals("§cThe interval must be at least 1 second.\n", run("randomeffects interval 0"));
        assertEquals("§cThe interval must be a whole number of seconds.\n", run("randomeffects interval soon"));
        // None of the rejected commands changed the saved interval.
        assertEquals(60, saved("effects.timed.interval"));
    }

    @Test
    void oldEffectNamesAreReadAsCurrentOnesAndUnknownOnesDropped() throws IOException {
        // SLOW and jump should become SLOWNESS and JUMP_BOOST, and NOPE should be dropped. With
        // the amplifier capped at 0 and at least 3 effects asked for, Alice still ends with
        // exactly these two effects at amplifier 0. The map cuts off the duration, which is the
        // last word.
        reloadWith("effects.available", List.of("SLOW", "jump", "NOPE"), "effects.count.min", 3, "effects.amplifier.max", 0);
        run("join Alice");
        assertEquals(List.of("JUMP_BOOST 0", "SLOWNESS 0"),
                run("effects Alice").lines().map(line -> line.substring(0, line.lastIndexOf(' '))).sorted().toList());
    }

    @Test
    void anEmptyEffectListIsFilledWithTheDefaultsAndSaved() throws IOException {
        reloadWith("effects.available", List.of());
        // The empty list is replaced by 24 default effects, and that list is written back to
        // config.yml.
        assertEquals(24, ((List<?>) saved("effects.available")).size());
        run("join Alice");
        assertFalse(run("effects Alice").isEmpty());
    }

    @Test
    void countDurationAndAmplifierRangesAreKept() throws IOException {
        // With each minimum equal to its maximum, every roll is fixed: 2 effects, amplifier 3
        // (shown as IV) and 5 seconds, which is 100 ticks.
        reloadWith("effects.count.min", 2, "effects.count.max", 2, "effects.duration.min", 5, "effects.duration.max", 5,
                "effects.amplifier.min", 3, "effects.amplifier.max", 3);
        String joined = run("join Alice");
        assertTrue(joined.matches("\\[Alice] §6You received: §e[A-Z][a-z ]+ IV, [A-Z][a-z ]+ IV\n"), joined);
        List<String> effects = run("effects Alice").lines().toList();
        assertEquals(2, effects.size());
        effects.forEach(effect -> assertTrue(effect.endsWith(" 3 100"), effect));
    }

    @Test
    void clearPreviousEffectsFalseKeepsWhatThePlayerHad() throws IOException {
        reloadWith("effects.available", List.of("SPEED"));
        run("join Alice");
        reloadWith("effects.available", List.of("HASTE"), "effects.clearPreviousEffects", false);
        run("randomeffects apply Alice");
        // With clearing off, the HASTE given by this apply sits alongside the SPEED from joining.
        assertEquals(2, run("effects Alice").lines().count());
        reloadWith("effects.clearPreviousEffects", true);
        run("randomeffects apply Alice");
        // With clearing on, SPEED is removed before HASTE is given.
        assertTrue(run("effects Alice").startsWith("HASTE "));
        assertEquals(1, run("effects Alice").lines().count());
        reloadWith("effects.available", List.of("NOPE"));
        // NOPE is the only effect listed and none can be used, so this apply leaves Alice's HASTE
        // in place and does not clear it.
        run("randomeffects apply Alice");
        assertTrue(run("effects Alice").startsWith("HASTE "));
    }
}
