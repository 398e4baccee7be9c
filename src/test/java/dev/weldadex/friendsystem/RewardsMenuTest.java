/*
 * Drives the /rewards menu by slot clicks: opening the friends page, claiming an available reward
 * and going back. It also checks that clicks and drags inside the menu are cancelled while those
 * outside it are not.
 */
package dev.weldadex.friendsystem;

import org.junit.jupiter.api.Test;

class RewardsMenuTest extends PluginTest {

    @Test
    void rewardIsClaimedInMenu() throws Exception {
        player("Alice", "friends_count: 1\n");
        start("join Alice", "Alice /rewards");
        // Each inv line prints a slot number, that slot's material and the item's text.
        has(run("inv Alice"), "[inv] Награды", "[inv] 11 EMERALD За друзей", "[inv] 15 CLOCK За серию дней");
        run("click Alice 11");
        has(run("inv Alice"), "[inv] Награды за друзей", "[inv] 20 GOLD_BLOCK Награда доступна!",
            "[inv] 24 DEAD_TUBE_CORAL_BLOCK Нужно друзей: 3 | Засчитано друзей: 1/3 | " + "█".repeat(20) + " 1/3",
            "[inv] 49 ARROW ← Назад");
        // Claiming runs the reward's give command and turns slot 20 into a claimed item.
        has(run("click Alice 20"), "[server] console ran /give Alice gold_ingot 8", "[Alice] [FriendSystem] Награда получена!");
        has(run("inv Alice"), "[inv] 20 GOLD_ORE Награда получена | Ты уже забрал эту награду.");
        run("click Alice 49");
        has(run("inv Alice"), "[inv] 11 EMERALD За друзей");
    }

    @Test
    void claimRulesAndCancelledClicks() throws Exception {
        // The 3-day streak reward is already marked as received, so slot 20 on the streak page
        // shows as claimed.
        player("Alice", "received_streak_rewards: [3]\n");
        pair("Alice", "Bob", 5, null);
        start("join Alice");
        // With no menu open, clicks and drags pass through uncancelled.
        has(run("click Alice 0"), "[click] cancelled: false");
        has(run("drag Alice 0"), "[drag] cancelled: false");
        run("Alice /rewards");
        has(run("drag Alice 11"), "[drag] cancelled: true");
        has(run("click Alice 40"), "[click] cancelled: true");
        run("click Alice 15");
        has(run("inv Alice"), "[inv] Награды за серию", "[inv] 20 GOLD_ORE Награда получена",
            "[inv] 24 DEAD_TUBE_CORAL_BLOCK Нужна серия: 14 дн. | Лучшая серия: 5/14 дн.");
        has(run("click Alice 20"), "Эта награда уже получена.", "[click] cancelled: true");
        has(run("click Alice 24"), "Эта награда пока недоступна.");
        hasNot(run("click Alice 24"), "/give");
    }
}
