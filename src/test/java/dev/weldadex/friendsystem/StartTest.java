/*
 * Checks the start-up log lines, the default config written to disk and saving at stop. It also
 * checks join and quit tracking in the data files, and that players and pairs are loaded again
 * after a restart.
 */
package dev.weldadex.friendsystem;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {

    @Test
    void startsAndSavesAllAtStop() throws Exception {
        List<String> out = start("join Alice");
        has(out, "[FriendSystem] INFO Loaded 0 players, 0 pairs.", "Daily check scheduled in",
            "[PlaceholderAPI] Registered expansion: fire_friend");
        assertTrue(read("config.yml").contains("streak_mode: any_login"));

        File alice = file("data/players/Alice.yml");
        // Alice's file is deleted while the server runs and is back after stop, which shows that
        // stop writes every loaded player out.
        assertTrue(alice.delete());
        server.stop();
        assertTrue(alice.exists());
    }

    @Test
    void joinAndQuitAreTracked() throws Exception {
        pair("Alice", "Bob", 2, null);
        start("join Alice", "join Bob", "quit Alice");
        String alice = read("data/players/Alice.yml");
        assertTrue(alice.contains("- '" + day(0) + "'"), alice);
        assertTrue(alice.contains("total_minutes_played: 0"), alice);

        dailyCheck();
        // Both players joined today, so the pair's streak goes from 2 to 3.
        assertTrue(read("data/pairs/Alice_Bob.yml").contains("streak: 3"));
    }

    @Test
    void dataIsLoadedAgainAfterRestart() throws Exception {
        // Bob's data under his old nick Robert
        write("data/players/Robert.yml", "uuid: " + uuid("Bob") + "\nname: Robert\nfriends_count: 3\n");
        // Bob joins with the same UUID as the file saved under Robert, and that file is renamed to
        // Bob.yml with friends_count kept.
        List<String> out = start("join Alice", "join Bob", "Alice /friend code", "Alice /streak invite Bob",
            "Bob /streak accept Alice");
        String code = out.stream().filter(l -> l.contains("реферальный код")).findFirst().orElseThrow();
        server.stop();

        out = start("join Alice", "Alice /friend code", "Alice /streak list");
        // Alice's code and the new pair survive the restart.
        has(out, "Loaded 2 players, 1 pairs.", code, "Bob — 0 дн.");
        assertFalse(file("data/players/Robert.yml").exists());
        assertTrue(read("data/players/Bob.yml").contains("friends_count: 3"));
    }
}
