/*
 * Keeps every player and pair record in memory, loaded once at construction from per-record YAML
 * files under data/players and data/pairs. Each record is written back in full whenever it is
 * saved. Player files are named by the player's current name and pair files by PairData.key, so a
 * rename deletes the old file before the new one is written. A referral-code index mapping codes
 * to names is updated alongside the player cache on load, creation and rename, and code lookups
 * resolve through it and then a scan by name. The maps are ConcurrentHashMaps, so iterating while
 * other calls change them does not throw.
 */
package dev.weldadex.friendsystem.managers;

import dev.weldadex.friendsystem.FriendSystemPlugin;
import dev.weldadex.friendsystem.models.PairData;
import dev.weldadex.friendsystem.models.PlayerData;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.YamlConfiguration;

public class DataManager {

    private final FriendSystemPlugin plugin;
    private final File playersDir;
    private final File pairsDir;

    // players: uuid → PlayerData
    private final Map<UUID, PlayerData> playerCache = new ConcurrentHashMap<>();
    // pairs: ключ пары → PairData
    private final Map<String, PairData> pairCache = new ConcurrentHashMap<>();
    // referralCode → player name (для быстрого поиска)
    private final Map<String, String> codeToName = new ConcurrentHashMap<>();

    public DataManager(FriendSystemPlugin plugin) {
        this.plugin = plugin;
        this.playersDir = new File(plugin.getDataFolder(), "data/players");
        this.pairsDir   = new File(plugin.getDataFolder(), "data/pairs");
        // The directories are created before loadAll runs; if listFiles still fails it returns
        // null, which loadAll tolerates by loading nothing.
        playersDir.mkdirs();
        pairsDir.mkdirs();
        loadAll();
    }

    // ── Load ─────────────────────────────────────────────────────────────────

    private void loadAll() {
        // Players
        File[] playerFiles = playersDir.listFiles((d, name) -> name.endsWith(".yml"));
        if (playerFiles != null) {
            for (File f : playerFiles) {
                PlayerData pd = loadPlayer(f);
                if (pd != null) {
                    playerCache.put(pd.getUuid(), pd);
                    // getPlayerByCode uppercases its input, so only codes stored in upper case can
                    // be found through this index.
                    codeToName.put(pd.getReferralCode(), pd.getName());
                }
            }
        }
        // Pairs
        File[] pairFiles = pairsDir.listFiles((d, name) -> name.endsWith(".yml"));
        if (pairFiles != null) {
            for (File f : pairFiles) {
                PairData pair = loadPair(f);
                if (pair != null) pairCache.put(pair.getKey(), pair);
            }
        }
        plugin.getLogger().info("Loaded " + playerCache.size() + " players, " + pairCache.size() + " pairs.");
    }

    private PlayerData loadPlayer(File f) {
        // For an unreadable file, loadConfiguration yields an empty config; the uuid is then null,
        // UUID.fromString throws, and the catch skips the file with a warning.
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(f);
        try {
            UUID uuid = UUID.fromString(cfg.getString("uuid"));
            String name = cfg.getString("name");
            PlayerData pd = new PlayerData(uuid, name);
            // The default keeps the code PlayerData generates in its constructor when the file has
            // none.
            pd.setReferralCode(cfg.getString("referral_code", pd.getReferralCode()));
            pd.setInvitedBy(cfg.getString("invited_by", null));
            pd.setInvitedFriends(cfg.getStringList("invited_friends"));
            pd.setCountedFriends(cfg.getStringList("counted_friends"));
            pd.setFriendsCount(cfg.getInt("friends_count", 0));
            pd.setReceivedLevels(toIntList(cfg.getIntegerList("received_levels")));
            pd.setReceivedStreakRewards(toIntList(cfg.getIntegerList("received_streak_rewards")));
            pd.setLoginDays(cfg.getStringList("login_days"));
            pd.setTotalMinutesPlayed(cfg.getLong("total_minutes_played", 0));
            // A missing join date is filled with the date of this load.
            pd.setFirstJoinDate(cfg.getString("first_join_date", LocalDate.now().toString()));
            return pd;
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to load player file: " + f.getName() + " — " + e.getMessage());
            return null;
        }
    }

    private PairData loadPair(File f) {
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(f);
        try {
            String p1 = cfg.getString("player1");
            String p2 = cfg.getString("player2");
            PairData pair = new PairData(p1, p2);
            pair.setStreak(cfg.getInt("streak", 0));
            pair.setLastCheck(cfg.getString("last_check", null));
            String bd = cfg.getString("broken_date", null);
            // savePair writes a null broken date as the literal string "null", so that string maps
            // back to null here.
            pair.setBrokenDate("null".equals(bd) ? null : bd);
            pair.setRestoreCount(cfg.getInt("restore_count", 0));
            pair.setRestoreMonth(cfg.getString("restore_month", null));
            return pair;
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to load pair file: " + f.getName() + " — " + e.getMessage());
            return null;
        }
    }

    // ── Save ─────────────────────────────────────────────────────────────────

    public void saveAll() {
        // Writes one file per cached record; a failed save is logged and the loop goes on.
        for (PlayerData pd : playerCache.values()) savePlayer(pd);
        for (PairData pair : pairCache.values())   savePair(pair);
    }

    public void savePlayer(PlayerData pd) {
        // The file is keyed by the current name, not the UUID, which is why getOrCreatePlayer
        // deletes the old file on a rename.
        File f = new File(playersDir, pd.getName() + ".yml");
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.set("uuid",  pd.getUuid().toString());
        cfg.set("name",  pd.getName());
        cfg.set("referral_code",        pd.getReferralCode());
        cfg.set("invited_by",           pd.getInvitedBy());
        cfg.set("invited_friends",      pd.getInvitedFriends());
        cfg.set("counted_friends",      pd.getCountedFriends());
        cfg.set("friends_count",        pd.getFriendsCount());
        cfg.set("received_levels",      pd.getReceivedLevels());
        cfg.set("received_streak_rewards", pd.getReceivedStreakRewards());
        cfg.set("login_days",           pd.getLoginDays());
        cfg.set("total_minutes_played", pd.getTotalMinutesPlayed());
        cfg.set("first_join_date",      pd.getFirstJoinDate());
        // IOException is logged as severe and swallowed, so callers cannot tell that the save
        // failed.
        try { cfg.save(f); } catch (IOException e) {
            plugin.getLogger().severe("Could not save player data: " + pd.getName());
        }
    }

    public void savePair(PairData pair) {
        File f = new File(pairsDir, pair.getKey() + ".yml");
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.set("player1",       pair.getPlayer1());
        cfg.set("player2",       pair.getPlayer2());
        cfg.set("streak",        pair.getStreak());
        cfg.set("last_check",    pair.getLastCheck());
        cfg.set("broken_date",   pair.getBrokenDate() == null ? "null" : pair.getBrokenDate());
        cfg.set("restore_count", pair.getRestoreCount());
        cfg.set("restore_month", pair.getRestoreMonth());
        try { cfg.save(f); } catch (IOException e) {
            plugin.getLogger().severe("Could not save pair data: " + pair.getKey());
        }
    }

    // ── Get / Create ─────────────────────────────────────────────────────────

    public PlayerData getOrCreatePlayer(UUID uuid, String name) {
        // A new player is indexed by code and saved at once; a known UUID with a different name
        // gets its old file deleted and its code remapped to the new name before saving.
        PlayerData pd = playerCache.get(uuid);
        if (pd == null) {
            pd = new PlayerData(uuid, name);
            playerCache.put(uuid, pd);
            codeToName.put(pd.getReferralCode(), name);
            savePlayer(pd);
        } else if (!pd.getName().equals(name)) {
            // Ник сменился — обновляем; файл под старым ником убираем, иначе он загрузится снова
            new File(playersDir, pd.getName() + ".yml").delete();
            // The code itself does not change on a rename, so this entry is removed and re-added
            // pointing at the new name.
            codeToName.remove(pd.getReferralCode());
            pd.setName(name);
            codeToName.put(pd.getReferralCode(), name);
            savePlayer(pd);
        }
        return pd;
    }

    public PlayerData getPlayer(UUID uuid) {
        return playerCache.get(uuid);
    }

    public PlayerData getPlayerByName(String name) {
        // Ищем по имени (ник)
        for (PlayerData pd : playerCache.values()) {
            if (pd.getName().equalsIgnoreCase(name)) return pd;
        }
        return null;
    }

    public PlayerData getPlayerByCode(String code) {
        // Resolves the code to a name and then the name to a record, so codeToName must follow
        // renames for this to keep working.
        String name = codeToName.get(code.toUpperCase());
        if (name == null) return null;
        return getPlayerByName(name);
    }

    public PairData getPair(String p1, String p2) {
        // Uses the same key as the pair's file name, so lookup, creation and deletion all agree.
        return pairCache.get(PairData.key(p1, p2));
    }

    public PairData getOrCreatePair(String p1, String p2) {
        String key = PairData.key(p1, p2);
        PairData pair = pairCache.get(key);
        // A new pair is cached and written at once, so it exists on disk before any streak is
        // recorded.
        if (pair == null) {
            pair = new PairData(p1, p2);
            pairCache.put(key, pair);
            savePair(pair);
        }
        return pair;
    }

    public void deletePair(String p1, String p2) {
        String key = PairData.key(p1, p2);
        pairCache.remove(key);
        File f = new File(pairsDir, key + ".yml");
        // Both the cache entry and the file are removed; a failed file delete is ignored.
        if (f.exists()) f.delete();
    }

    /**
     * ConcurrentHashMap.values() is a live view, so callers see later changes and removing through
     * it removes from the cache.
     */
    public Collection<PlayerData> getAllPlayers() { return playerCache.values(); }
    public Collection<PairData>   getAllPairs()   { return pairCache.values(); }

    public List<PairData> getPairsForPlayer(String name) {
        List<PairData> result = new ArrayList<>();
        for (PairData pair : pairCache.values()) {
            if (pair.involves(name)) result.add(pair);
        }
        return result;
    }

    private List<Integer> toIntList(List<Integer> src) {
        // Copies into a new mutable ArrayList, and a null source gives an empty list.
        return src == null ? new ArrayList<>() : new ArrayList<>(src);
    }
}
