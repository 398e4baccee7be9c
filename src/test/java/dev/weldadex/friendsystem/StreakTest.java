/*
 * Exercises /streak and /friend restore: invitations and their errors, list, top and info output,
 * breaking a pair, and the restore limits. It covers the daily check, which adds a day, freezes a
 * pair when a partner missed the day and resets a pair frozen too long, in both streak modes. Pair
 * files are named player1_player2 and are read back to see the saved streak and broken_date.
 */
package dev.weldadex.friendsystem;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

class StreakTest extends PluginTest {

    @Test
    void invitationIsAcceptedOrDeclined() throws Exception {
        start("join Alice", "join Bob", "join Carl");
        List<String> out = run("Alice /streak invite Bob");
        // The invite carries its accept and decline commands, printed in parentheses after the
        // clickable words.
        has(out, "[Alice] [FriendSystem] Приглашение отправлено игроку Bob.",
            "[Bob] [FriendSystem] Alice приглашает тебя начать серию дней! [Принять] (/streak accept Alice) [Отклонить] (/streak decline Alice)");
        has(run("Bob /streak accept Alice"), "[Bob] [FriendSystem] Серия с Alice началась!", "[Alice] [FriendSystem] Серия с Bob началась!");
        // An accepted invitation creates the pair file with a streak of 0.
        assertTrue(read("data/pairs/Alice_Bob.yml").contains("streak: 0"));

        run("Alice /streak invite Carl");
        has(run("Carl /streak decline Alice"), "[Carl] [FriendSystem] Ты отклонил приглашение от Alice.",
            "[Alice] [FriendSystem] Carl отклонил твоё приглашение.");
        // A declined invitation leaves no pair file.
        assertFalse(file("data/pairs/Alice_Carl.yml").exists());
    }

    @Test
    void invitationErrors() throws Exception {
        start("join Alice", "join Bob", "join Carl");
        has(run("Alice /streak invite"), "[Alice] Использование: /streak invite <игрок>");
        has(run("Alice /streak invite Nobody"), "Игрок не найден или не в сети.");
        // The lowercase name still resolves to Alice herself.
        has(run("Alice /streak invite alice"), "Нельзя начать серию с самим собой.");
        has(run("Bob /streak accept Alice"), "[Bob] [FriendSystem] Нет приглашения от этого игрока.");
        run("Alice /streak invite Bob");
        has(run("Bob /streak accept Carl"), "Нет приглашения от этого игрока.");
        has(run("Bob /streak decline Carl"), "Нет приглашения от этого игрока.");
        // Waiting 1200 ticks, a minute at 20 ticks a second, is enough for Alice's invitation to
        // lapse.
        run("wait 1200");
        has(run("Bob /streak accept Alice"), "Нет приглашения от этого игрока.");
        run("Alice /streak invite Bob", "Bob /streak accept Alice");
        // Once a pair exists, neither player can invite the other again.
        has(run("Bob /streak invite Alice"), "[Bob] [FriendSystem] У вас уже есть серия.");
    }

    @Test
    void dailyCheckAddsDayAndReward() throws Exception {
        pair("Alice", "Bob", 6, null);
        start("join Alice", "join Bob");
        // Reaching 7 days runs the emerald reward for both players of the pair.
        has(dailyCheck(), "[server] console ran /give Alice emerald 7", "[server] console ran /give Bob emerald 7",
            "[Alice] [FriendSystem] Награда за серию 7 дн. получена!");
        assertTrue(read("data/pairs/Alice_Bob.yml").contains("streak: 7"));
    }

    @Test
    void anyLoginNeedsBothMissFreezesGraceResetsRewardOnce() throws Exception {
        player("Alice", "received_streak_rewards: [7]\n");
        player("Bob", "received_streak_rewards: [7]\n");
        pair("Alice", "Bob", 7, null);
        pair("Alice", "Carl", 2, null);
        pair("Alice", "Dave", 0, null);
        pair("Alice", "Eve", 4, day(-4));
        pair("Alice", "Fred", 4, day(-3));
        start("join Alice", "join Bob");
        // Only Alice and Bob log in, and no rewards are given. Bob's pair goes from 7 to 8. Carl's
        // pair, at 2, freezes today, while Dave's, still at 0, stays unfrozen. Eve's, frozen four
        // days ago, resets to 0 and unfreezes, while Fred's, frozen three days ago, stays frozen.
        hasNot(dailyCheck(), "/give");
        assertTrue(read("data/pairs/Alice_Bob.yml").contains("streak: 8"));
        assertTrue(read("data/pairs/Alice_Carl.yml").contains("broken_date: '" + day(0) + "'"));
        assertTrue(read("data/pairs/Alice_Dave.yml").contains("broken_date: 'null'"));
        assertTrue(read("data/pairs/Alice_Eve.yml").matches("(?s).*streak: 0.*broken_date: 'null'.*"));
        assertTrue(read("data/pairs/Alice_Fred.yml").contains("broken_date: '" + day(-3) + "'"));
    }

    @Test
    void onlineTogetherNeedsBothOnlineAtOnce() throws Exception {
        // The bundled config.yml is copied with the mode switched to online_together before start.
        write("config.yml", new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), "UTF-8")
            .replace("streak_mode: any_login", "streak_mode: online_together"));
        pair("Alice", "Bob", 1, null);
        pair("Carl", "Dave", 1, null);
        // Alice leaves before Bob joins, so they are never online at the same time, while Carl and
        // Dave are online together.
        start("join Alice", "quit Alice", "join Bob", "join Carl", "join Dave");
        dailyCheck();
        assertTrue(read("data/pairs/Alice_Bob.yml").contains("broken_date: '" + day(0) + "'"));
        assertTrue(read("data/pairs/Carl_Dave.yml").contains("streak: 2"));
    }

    @Test
    void listTopAndInfo() throws Exception {
        pair("Alice", "Bob", 5, null);
        pair("Alice", "Carl", 2, day(-1));
        start("join Alice", "join Dave");
        has(run("Alice /streak list"), "● Bob — 5 дн.", "● Carl — 2 дн. (заморожена)");
        // Top orders pairs by streak, highest first, and includes the frozen pair.
        has(run("Alice /streak top"), "1. Alice и Bob — 5 дн.", "2. Alice и Carl — 2 дн.");
        // Carl's pair has no last counted day and shows the date it froze.
        has(run("Alice /streak info Carl"), "Друг: Carl", "Дней подряд: 2", "Последний засчитанный день: нет",
            "Статус: заморожена с " + day(-1));
        has(run("Alice /streak info Bob"), "Статус: активна");
        has(run("Alice /streak info Dave"), "Серия с этим игроком не найдена.");
        has(run("Dave /streak list"), "[Dave] [FriendSystem] У тебя пока нет серий.");
    }

    @Test
    void streakIsBroken() throws Exception {
        pair("Alice", "Bob", 5, null);
        start("join Alice", "join Bob");
        has(run("Alice /streak break Bob"), "[Alice] [FriendSystem] Серия с Bob прервана.", "[Bob] [FriendSystem] Серия с Alice прервана.");
        // Breaking deletes the pair file, so a second break finds no pair.
        assertFalse(file("data/pairs/Alice_Bob.yml").exists());
        has(run("Alice /streak break Bob"), "Серия с этим игроком не найдена.");
    }

    @Test
    void frozenStreakIsRestored() throws Exception {
        pair("Alice", "Bob", 5, day(-1));
        start("join Alice", "join Bob");
        // The console restore reports the first of three restores this month, and both players are
        // told.
        has(run("/friend restore Alice Bob"), "[console] SUCCESS: Restored Alice & Bob streak=5 restores=1/3",
            "[Alice] [FriendSystem] Серия с Bob восстановлена!", "[Bob] [FriendSystem] Серия с Alice восстановлена!");
        has(run("Alice /streak info Bob"), "Статус: активна");
    }

    @Test
    void restoreRules() throws Exception {
        // The month is the yyyy-MM prefix of the ISO date, the same form written to restore_month.
        String month = LocalDate.now().toString().substring(0, 7);
        String lastMonth = LocalDate.now().minusMonths(1).toString().substring(0, 7);
        pair("Alice", "Bob", 5, null);
        // Carl's pair froze eight days ago, past the seven-day restore window.
        pair("Alice", "Carl", 5, day(-8));
        write("data/pairs/Alice_Dave.yml", "player1: Alice\nplayer2: Dave\nstreak: 5\nbroken_date: '" + day(-1)
            + "'\nrestore_count: 3\nrestore_month: '" + month + "'\n");
        write("data/pairs/Alice_Eve.yml", "player1: Alice\nplayer2: Eve\nstreak: 5\nbroken_date: '" + day(-1)
            + "'\nrestore_count: 3\nrestore_month: '" + lastMonth + "'\n");
        start("join Alice", "join Admin", "op Admin");
        // Alice is not op, so she lacks the permission.
        has(run("Alice /friend restore Alice Bob"), "[Alice] У тебя нет прав.");
        has(run("Admin /friend restore Alice"), "[Admin] Использование: /friend restore <игрок1> <игрок2>");
        has(run("Admin /friend restore Alice Nobody"), "[Admin] ERROR: Пара не найдена.");
        has(run("/friend restore Alice Bob"), "ERROR: Серия этой пары не заморожена.");
        has(run("/friend restore Alice Carl"), "FAIL: С заморозки прошло больше 7 дней.");
        has(run("/friend restore Alice Dave"), "FAIL: Лимит восстановлений исчерпан (3 в месяц).");
        has(run("/friend restore Alice Eve"), "SUCCESS: Restored Alice & Eve streak=5 restores=1/3");
    }
}
