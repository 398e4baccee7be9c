/*
 * Mutable record of one player's referral, friend, reward, login and playtime state. The
 * constructor fills defaults for a player seen for the first time: a random six-character code,
 * empty lists, zero counters and today's date. The setters let a loader replace any of these
 * afterwards. The list getters hand out the stored lists themselves, so callers edit this object
 * in place, and the list setters keep whatever list they are given.
 */
package dev.weldadex.friendsystem.models;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayerData {

    /**
     * With 36 symbols over six positions there are 36^6 = 2,176,782,336 possible codes.
     */
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * One generator is shared by every instance, and SecureRandom may be used from several threads
     * at once.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final UUID uuid;
    private String name;
    private String referralCode;
    private String invitedBy;            // name of the inviter, null if no code was activated
    private List<String> invitedFriends;
    private List<String> countedFriends;
    /**
     * Stored on its own and not derived from either friend list, so changing a list leaves this
     * number as it was.
     */
    private int friendsCount;
    private List<Integer> receivedLevels;
    private List<Integer> receivedStreakRewards;
    private List<String> loginDays;      // yyyy-MM-dd
    private long totalMinutesPlayed;
    /**
     * Written as yyyy-MM-dd by LocalDate.toString, using the JVM's default time zone.
     */
    private String firstJoinDate;
    private long sessionStartMillis;     // 0 while offline

    /**
     * When stored values are set through the setters afterwards, the code generated here is
     * replaced.
     */
    public PlayerData(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
        this.referralCode = generateCode();
        this.invitedBy = null;
        this.invitedFriends = new ArrayList<>();
        this.countedFriends = new ArrayList<>();
        this.friendsCount = 0;
        this.receivedLevels = new ArrayList<>();
        this.receivedStreakRewards = new ArrayList<>();
        this.loginDays = new ArrayList<>();
        this.totalMinutesPlayed = 0;
        this.firstJoinDate = LocalDate.now().toString();
        this.sessionStartMillis = 0;
    }

    /**
     * Random code of upper-case letters and digits.
     */
    private static String generateCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
        }
        return sb.toString();
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public String getInvitedBy() {
        return invitedBy;
    }

    public void setInvitedBy(String invitedBy) {
        this.invitedBy = invitedBy;
    }

    /**
     * Returns the stored list, not a copy, so adding to it changes this player's data directly.
     */
    public List<String> getInvitedFriends() {
        return invitedFriends;
    }

    /**
     * Keeps the given reference, so later changes to that list show up here too.
     */
    public void setInvitedFriends(List<String> invitedFriends) {
        this.invitedFriends = invitedFriends;
    }

    public List<String> getCountedFriends() {
        return countedFriends;
    }

    public void setCountedFriends(List<String> countedFriends) {
        this.countedFriends = countedFriends;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public List<Integer> getReceivedLevels() {
        return receivedLevels;
    }

    public void setReceivedLevels(List<Integer> receivedLevels) {
        this.receivedLevels = receivedLevels;
    }

    public List<Integer> getReceivedStreakRewards() {
        return receivedStreakRewards;
    }

    public void setReceivedStreakRewards(List<Integer> receivedStreakRewards) {
        this.receivedStreakRewards = receivedStreakRewards;
    }

    public List<String> getLoginDays() {
        return loginDays;
    }

    public void setLoginDays(List<String> loginDays) {
        this.loginDays = loginDays;
    }

    public long getTotalMinutesPlayed() {
        return totalMinutesPlayed;
    }

    public void setTotalMinutesPlayed(long totalMinutesPlayed) {
        this.totalMinutesPlayed = totalMinutesPlayed;
    }

    public String getFirstJoinDate() {
        return firstJoinDate;
    }

    public void setFirstJoinDate(String firstJoinDate) {
        this.firstJoinDate = firstJoinDate;
    }

    public long getSessionStartMillis() {
        return sessionStartMillis;
    }

    public void setSessionStartMillis(long sessionStartMillis) {
        this.sessionStartMillis = sessionStartMillis;
    }
}
