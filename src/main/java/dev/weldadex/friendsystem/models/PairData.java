/*
 * Holds the shared streak state for one pair of players, as a mutable record with public getters
 * and setters. Two pairs with the same names in reversed order map to one key, which is built by
 * sorting the names case-insensitively. The restore fields and the daily online and logged flags
 * are only stored here, and other code reads and updates them. The two names are kept exactly as
 * they were passed in.
 */
package dev.weldadex.friendsystem.models;

public class PairData {

    private String player1;
    private String player2;
    private int streak;
    private String lastCheck;
    private String brokenDate;   // null while the streak is intact
    private int restoreCount;
    private String restoreMonth;
    /**
     * There are two flags per player, and the p1 flags always refer to player1 and the p2 flags to
     * player2.
     */
    private boolean p1OnlineToday;
    private boolean p2OnlineToday;
    private boolean p1LoggedToday;
    private boolean p2LoggedToday;

    /**
     * The names are stored in the order given, unsorted, and only getKey normalises them, so
     * player1 is not necessarily the alphabetically first name.
     */
    public PairData(String player1, String player2) {
        this.player1 = player1;
        this.player2 = player2;
        this.streak = 0;
        this.lastCheck = null;
        this.brokenDate = null;
        this.restoreCount = 0;
        this.restoreMonth = null;
        this.p1OnlineToday = false;
        this.p2OnlineToday = false;
        this.p1LoggedToday = false;
        this.p2LoggedToday = false;
    }

    /**
     * Sorted key so (A,B) and (B,A) map to the same key.
     */
    public static String key(String p1, String p2) {
        // The names keep their own case in the key, for example key("bob", "Alice") and
        // key("Alice", "bob") both give "Alice_bob". When the two names compare equal, the first
        // argument goes first.
        if (p1.compareToIgnoreCase(p2) <= 0) {
            return p1 + "_" + p2;
        }
        return p2 + "_" + p1;
    }

    public String getKey() {
        return key(player1, player2);
    }

    /**
     * The match ignores case, so "alice" is true for a pair stored as "Alice".
     */
    public boolean involves(String playerName) {
        return player1.equalsIgnoreCase(playerName) || player2.equalsIgnoreCase(playerName);
    }

    /**
     * Any name that doesn't match player1 yields player1, including a name outside the pair, so
     * callers should check involves first.
     */
    public String getOther(String playerName) {
        return player1.equalsIgnoreCase(playerName) ? player2 : player1;
    }

    public String getPlayer1() {
        return player1;
    }

    public void setPlayer1(String player1) {
        this.player1 = player1;
    }

    public String getPlayer2() {
        return player2;
    }

    public void setPlayer2(String player2) {
        this.player2 = player2;
    }

    public int getStreak() {
        return streak;
    }

    public void setStreak(int streak) {
        this.streak = streak;
    }

    public String getLastCheck() {
        return lastCheck;
    }

    public void setLastCheck(String lastCheck) {
        this.lastCheck = lastCheck;
    }

    public String getBrokenDate() {
        return brokenDate;
    }

    public void setBrokenDate(String brokenDate) {
        this.brokenDate = brokenDate;
    }

    public int getRestoreCount() {
        return restoreCount;
    }

    public void setRestoreCount(int restoreCount) {
        this.restoreCount = restoreCount;
    }

    public String getRestoreMonth() {
        return restoreMonth;
    }

    public void setRestoreMonth(String restoreMonth) {
        this.restoreMonth = restoreMonth;
    }

    public boolean isP1OnlineToday() {
        return p1OnlineToday;
    }

    public void setP1OnlineToday(boolean p1OnlineToday) {
        this.p1OnlineToday = p1OnlineToday;
    }

    public boolean isP2OnlineToday() {
        return p2OnlineToday;
    }

    public void setP2OnlineToday(boolean p2OnlineToday) {
        this.p2OnlineToday = p2OnlineToday;
    }

    public boolean isP1LoggedToday() {
        return p1LoggedToday;
    }

    public void setP1LoggedToday(boolean p1LoggedToday) {
        this.p1LoggedToday = p1LoggedToday;
    }

    public boolean isP2LoggedToday() {
        return p2LoggedToday;
    }

    public void setP2LoggedToday(boolean p2LoggedToday) {
        this.p2LoggedToday = p2LoggedToday;
    }
}
