/*
 * Fills the fire_friend placeholders for one player, and the rel_ ones between two players, from
 * data files written before start. It checks that a player without an active streak gets empty
 * values and that an unknown placeholder name stays as typed.
 */
package dev.weldadex.friendsystem;

import org.junit.jupiter.api.Test;

class PlaceholderTest extends PluginTest {

    @Test
    void placeholdersAreFilled() throws Exception {
        player("Alice", "referral_code: ABC123\nfriends_count: 2\n");
        pair("Alice", "Bob", 4, null);
        start("join Alice", "join Bob");
        has(run("papi Alice %fire_friend_streak%|%fire_friend_count%|%fire_friend_code%"), "[papi] 4🔥|2|ABC123");
        has(run("relpapi Bob Alice %rel_fire_friend_streak%|%rel_fire_friend_has%"), "[papi] 4🔥|true");
    }

    @Test
    void emptyFrozenAndUnknownPlaceholders() throws Exception {
        pair("Alice", "Bob", 4, day(-1));
        start("join Alice", "join Bob", "join Carl");
        has(run("papi Carl [%fire_friend_streak%]"), "[papi] []");
        // Alice's only pair broke yesterday, so her streak comes out empty, as it does for Carl,
        // who has no pair.
        has(run("papi Alice [%fire_friend_streak%]"), "[papi] []");
        has(run("relpapi Alice Bob [%rel_fire_friend_streak%]|%rel_fire_friend_has%"), "[papi] []|false");
        has(run("papi Alice %fire_friend_nothing%"), "[papi] %fire_friend_nothing%");
    }
}
