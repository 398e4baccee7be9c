package dev.weldadex.friendsystem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.junit.jupiter.api.io.TempDir;

/**
 * Base of the tests: the stand-in server in a temporary folder loads FriendSystem from its
 * plugin.yml; players join and type lines, the daily task runs when its ticks pass.
 */
abstract class PluginTest {

    /**
     * The seconds from this start-up or daily-check line become ticks at 20 per second.
     */
    private static final Pattern SCHEDULED = Pattern.compile("Daily check scheduled in (\\d+) seconds");

    @TempDir
    File dir;
    Server server;
    /**
     * Ticks counted by this test: one per line, and N for "wait N"; dailyDue is the tick of the
     * next daily check.
     */
    private long tick;
    private long dailyDue;

    /** A file under the plugin's data folder, plugins/FriendSystem/. */
    File file(String path) {
        return new File(dir, "plugins/FriendSystem/" + path);
    }

    /** Writes a file under plugins/FriendSystem/, as an earlier day or an admin left it. */
    void write(String path, String text) throws IOException {
        File file = file(path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    String read(String path) throws IOException {
        return Files.readString(file(path).toPath());
    }

    /** A player's data file (offline-mode UUID from the name) with more YAML lines. */
    void player(String name, String yaml) throws IOException {
        write("data/players/" + name + ".yml", "uuid: " + uuid(name) + "\nname: " + name + "\n" + yaml);
    }

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A pair's data file; brokenDate null for an active streak. */
    void pair(String p1, String p2, int streak, String brokenDate) throws IOException {
        write("data/pairs/" + p1 + "_" + p2 + ".yml", "player1: " + p1 + "\nplayer2: " + p2 + "\nstreak: " + streak
            + "\nbroken_date: '" + brokenDate + "'\n");
    }

    static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    /** Starts the server, then runs the lines; returns all that was printed. */
    List<String> start(String... lines) throws Exception {
        server = new Server(dir, getClass().getClassLoader(), null);
        tick = 0;
        dailyDue = 0;
        List<String> out = new ArrayList<>(server.getOutput());
        // The start-up output carries the first schedule line, which sets dailyDue.
        scheduled(out);
        out.addAll(run(lines));
        return out;
    }

    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            tick += line.startsWith("wait ") ? Long.parseLong(line.substring(5)) : 1;
            out.addAll(server.run(line));
        }
        return out;
    }

    /** Lets exactly the ticks pass until the next daily check at 00:01 has run. */
    List<String> dailyCheck() {
        // Waits the remaining ticks: a check due in 60 s is tick 1200, so after three lines this
        // waits 1197.
        List<String> out = run("wait " + (dailyDue - tick));
        // A new schedule line printed by the check moves dailyDue on, so a second call waits for
        // the next day.
        scheduled(out);
        return out;
    }

    private void scheduled(List<String> out) {
        for (String line : out) {
            Matcher m = SCHEDULED.matcher(line);
            // Added to dailyDue, not tick: each line is printed when tick equals dailyDue, which
            // is 0 at start.
            if (m.find()) dailyDue += Long.parseLong(m.group(1)) * 20;
        }
    }

    static void has(List<String> out, String... parts) {
        for (String part : parts) {
            assertTrue(out.stream().anyMatch(l -> l.contains(part)), "no «" + part + "» in:\n" + String.join("\n", out));
        }
    }

    static void hasNot(List<String> out, String part) {
        assertTrue(out.stream().noneMatch(l -> l.contains(part)), "«" + part + "» in:\n" + String.join("\n", out));
    }
}
