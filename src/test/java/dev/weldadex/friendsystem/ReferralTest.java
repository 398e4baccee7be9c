/*
 * Covers referral codes: showing a player's own code, activating a friend's code with /code, and
 * the error replies. It also covers the daily check that counts an invited friend once they
 * qualify, and the /friend progress, help and tab-completion output. Each test reads the replies
 * from the printed lines.
 */
package dev.weldadex.friendsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ReferralTest extends PluginTest {

    /**
     * The first printed line of /friend code ends with the code after its last space, so the text
     * after that space is taken as the code.
     */
    private String codeOf(String name) {
        String line = run(name + " /friend code").get(0);
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    @Test
    void ownCodeIsShown() throws Exception {
        start("join Alice");
        String code = codeOf("Alice");
        // A new code is made of uppercase letters and digits and is written into the player's data
        // file straight away.
        assertTrue(code.matches("[A-Z0-9]+"), code);
        assertTrue(read("data/players/Alice.yml").contains("referral_code: " + code));
    }

    @Test
    void friendsCodeIsActivatedForBothSides() throws Exception {
        start("join Alice", "join Bob");
        // Lowercasing the code shows that activation ignores case, and both players get the
        // activation message.
        List<String> out = run("Bob /code " + codeOf("Alice").toLowerCase());
        has(out, "[Bob] [FriendSystem] Код активирован: ты и Alice", "[Alice] [FriendSystem] Код активирован: ты и Bob");
        assertTrue(read("data/players/Bob.yml").contains("invited_by: Alice"));
    }

    @Test
    void codeErrors() throws Exception {
        start("join Alice", "join Bob");
        String code = codeOf("Alice");
        has(run("Bob /code"), "[Bob] [FriendSystem] Использование: /code <КОД>");
        // The unknown code is echoed back in upper case.
        has(run("Bob /code nope"), "Код NOPE не найден.");
        has(run("Alice /code " + code), "Нельзя активировать свой собственный код.");
        run("Bob /code " + code);
        has(run("Bob /code " + code), "Ты уже активировал код друга.");
        // A line without a player name is typed by the console, which /code refuses.
        has(run("/code " + code), "[console] Эта команда только для игроков.");
    }

    @Test
    void dailyCheckCountsInvitedFriend() throws Exception {
        player("Alice", "invited_friends: [Bob]\n");
        player("Bob", "invited_by: Alice\nlogin_days: ['" + day(-3) + "', '" + day(-2) + "', '" + day(-1) + "']\n"
            + "total_minutes_played: 180\n");
        start("join Alice", "join Bob");
        // Bob was invited by Alice, logged in on three consecutive past days and played 180
        // minutes, so the next daily check counts him. Alice reaches level 1 and its give command
        // runs.
        has(dailyCheck(), "[Alice] [FriendSystem] Друг Bob засчитан!", "[Alice] [FriendSystem] Новый уровень: Первый друг!",
            "[server] console ran /give Alice diamond 1", "[Bob] [FriendSystem] Ты засчитан как друг игрока Alice!");
        assertTrue(read("data/players/Alice.yml").contains("friends_count: 1"));
    }

    @Test
    void friendIsCountedOnlyWithConsecutiveDaysAndHoursAndOnce() throws Exception {
        player("Alice", "");
        String days = "login_days: ['" + day(-3) + "', '" + day(-2) + "', '" + day(-1) + "']\n";
        // Gap skips a day and Short is one minute under 180, so only Dave meets both rules.
        player("Gap", "invited_by: Alice\nlogin_days: ['" + day(-4) + "', '" + day(-2) + "', '" + day(-1) + "']\n"
            + "total_minutes_played: 500\n");
        player("Short", "invited_by: Alice\n" + days + "total_minutes_played: 179\n");
        player("Dave", "invited_by: Alice\n" + days + "total_minutes_played: 180\n");
        start("join Alice");
        List<String> out = dailyCheck();
        // A second daily check must not count Dave again, so exactly one counted line appears over
        // both runs.
        out.addAll(dailyCheck());
        assertEquals(1, out.stream().filter(l -> l.contains("засчитан!")).count(), String.join("\n", out));
        has(out, "Друг Dave засчитан!");
        assertTrue(read("data/players/Alice.yml").contains("friends_count: 1"));
    }

    @Test
    void progressShowsEachLevel() throws Exception {
        player("Alice", "friends_count: 1\n");
        // Bob has already received level 1, so it shows as received rather than available.
        player("Bob", "friends_count: 1\nreceived_levels: [1]\n");
        start("join Alice", "join Bob");
        has(run("Alice /friend progress"), "Засчитано друзей: 1", "➤ Первый друг (1/1) — доступно", "✖ Душа компании (1/5)");
        has(run("Bob /friend progress"), "✔ Первый друг (1) — получено");
    }

    @Test
    void helpAndTabCompletion() throws Exception {
        start("join Alice", "join Bob", "op Bob");
        List<String> out = run("Alice /friend");
        has(out, "/friend code — твой реферальный код", "/friend progress");
        hasNot(out, "/friend restore");
        // Only Bob, who was made op, sees the restore line in the help.
        has(run("Bob /friend"), "[Bob] /friend restore <игрок1> <игрок2>");
        has(run("Alice /streak"), "/streak invite <игрок>", "/streak break <игрок>");
        has(run("tab Alice /friend "), "[tab] code progress restore");
        has(run("tab Alice /streak "), "[tab] invite accept decline list top info break");
        has(run("tab Alice /streak invite b"), "[tab] Bob");
    }
}
