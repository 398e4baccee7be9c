// Stand-in for the Paper server (the host program), not Paper's code: it loads the plugin jar
// through its plugin.yml, runs its commands, event handlers and scheduled tasks, and reads
// console lines from standard input. It also serves as Bukkit's scheduler and plugin manager.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    private record Handler(Object listener, Method method, EventPriority priority) {}
    private record Task(long due, long seq, Runnable task) {}

    private final PrintStream echo;
    private final List<String> output = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final PriorityQueue<Task> tasks =
        new PriorityQueue<>(Comparator.comparingLong(Task::due).thenComparingLong(Task::seq));
    private long tick, taskCount;
    private final JavaPlugin plugin;
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { print("[console] " + message); }
        public boolean hasPermission(String permission) { return true; }
        public String getName() { return "console"; }
    };

    /**
     * Starts a server in folder: loads the plugin whose plugin.yml the loader holds, gives it
     * the data folder plugins/NAME/ and enables it. What it prints goes to echo too, if not null.
     */
    public Server(File folder, ClassLoader loader, PrintStream echo) throws Exception {
        this.echo = echo;
        Bukkit.setServer(this);
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        for (String name : description.getCommands()) commands.put(name, new Command());
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins/" + description.getName()), loader);
        print("[server] Enabling " + description.getName() + " v" + description.getVersion());
        plugin.onEnable();
    }

    /** java -jar server.jar PLUGIN.jar — runs the server in the current folder. */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar server.jar PLUGIN.jar");
            System.exit(2);
        }
        ClassLoader loader = new URLClassLoader(new URL[]{ new File(args[0]).toURI().toURL() }, Server.class.getClassLoader());
        Server server = new Server(new File("."), loader, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank()) server.run(line);
        }
        server.stop();
    }

    /** Runs one console line, lets one tick pass, and returns what was printed meanwhile. */
    public List<String> run(String line) {
        int from = output.size();
        String[] w = line.stripLeading().split(" ", 3);
        try {
            if (line.startsWith("/")) {
                dispatchCommand(console, line.substring(1));
            } else switch (w[0]) {
                case "join" -> join(w[1]);
                case "quit" -> quit(player(w[1]));
                case "op" -> ops.add(w[1].toLowerCase());
                case "wait" -> advance(Math.max(Long.parseLong(w[1]) - 1, 0));
                case "tab" -> tab(player(w[1]), w[2].substring(1));
                case "inv" -> inv(player(w[1]));
                case "click", "drag" -> click(player(w[1]), w[0].equals("drag"), Integer.parseInt(w[2]));
                case "close" -> player(w[1]).closeInventory();
                case "papi" -> print("[papi] " + PlaceholderAPI.setPlaceholders(player(w[1]), w[2]));
                case "relpapi" -> {
                    String[] r = w[2].split(" ", 2);
                    print("[papi] " + PlaceholderAPI.setRelationalPlaceholders(player(w[1]), player(r[0]), r[1]));
                }
                default -> {
                    String typed = line.stripLeading().substring(w[0].length()).trim();
                    if (!typed.startsWith("/")) throw new IllegalArgumentException("unknown line: " + line);
                    dispatchCommand(player(w[0]), typed.substring(1));
                }
            }
        } catch (RuntimeException e) {
            print("[server] ERROR " + e);
        }
        advance(1);
        return new ArrayList<>(output.subList(from, output.size()));
    }

    /** Disables the plugin, as the server does at stop. */
    public void stop() {
        print("[server] Disabling " + plugin.getDescription().getName());
        plugin.onDisable();
    }

    /** Prints a line of output, colour codes stripped. */
    public void print(String line) {
        String text = line.replaceAll("(?i)\u00a7[0-9a-fk-orx]", "");
        output.add(text);
        if (echo != null) echo.println(text);
    }

    public List<String> getOutput() { return output; }

    // ── Players ──────────────────────────────────────────────────────────────

    private void join(String name) {
        Player player = new Player(name);
        players.put(name.toLowerCase(), player);
        print("[server] " + name + " joined the game");
        callEvent(new PlayerJoinEvent(player));
    }

    private void quit(Player player) {
        callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase());
        print("[server] " + player.getName() + " left the game");
    }

    private Player player(String name) {
        Player player = getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    public boolean isOp(String name) { return ops.contains(name.toLowerCase()); }

    public Player getPlayerExact(String name) { return players.get(name.toLowerCase()); }

    public Collection<Player> getOnlinePlayers() { return List.copyOf(players.values()); }

    public CommandSender getConsoleSender() { return console; }

    // ── Commands ─────────────────────────────────────────────────────────────

    public Command getCommand(String name) { return commands.get(name); }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        Command command = commands.get(parts[0].toLowerCase());
        // A command with no executor only prints what was typed and returns false, whereas
        // Bukkit's PluginCommand falls back to the owning plugin's onCommand.
        if (command == null || command.getExecutor() == null) {
            print("[server] " + sender.getName() + " ran /" + commandLine);
            return false;
        }
        return command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private void tab(Player player, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        Command command = commands.get(parts[0].toLowerCase());
        TabCompleter completer = command == null ? null : command.getTabCompleter();
        // With no tab completer this gives an empty list, whereas Bukkit tries the executor as a
        // completer and then suggests online player names.
        List<String> found = completer == null ? List.of()
            : completer.onTabComplete(player, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        print("[tab] " + String.join(" ", found));
    }

    // ── Inventories ──────────────────────────────────────────────────────────

    private void inv(Player player) {
        InventoryView view = player.getOpenInventory();
        Inventory top = view.getTopInventory();
        print("[inv] " + view.getTitle());
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null || item.getType() == Material.GRAY_STAINED_GLASS_PANE) continue;
            ItemMeta meta = item.getItemMeta();
            List<String> lore = meta.getLore() == null ? List.of() : meta.getLore();
            print("[inv] " + slot + " " + item.getType() + " " + meta.getDisplayName() + " | " + String.join(" | ", lore));
        }
    }

    /** A click or drag on a raw slot: the top inventory first, then the player's own; below 0 is outside. */
    private void click(Player player, boolean drag, int slot) {
        InventoryView view = player.getOpenInventory();
        Inventory top = view.getTopInventory();
        Inventory clicked = slot < 0 ? null : slot < top.getSize() ? top : player.getInventory();
        ItemStack item = clicked == null ? null : clicked.getItem(clicked == top ? slot : slot - top.getSize());
        InventoryInteractEvent event = drag ? new InventoryDragEvent(view, player)
            : new InventoryClickEvent(view, player, clicked, item);
        callEvent(event);
        print("[" + (drag ? "drag" : "click") + "] cancelled: " + event.isCancelled());
    }

    // ── Events (the plugin manager's part) ───────────────────────────────────

    public boolean isPluginEnabled(String name) {
        // PlaceholderAPI is always reported as enabled, whether or not it is present; Bukkit
        // returns true only for a plugin that is loaded and enabled.
        return name.equals("PlaceholderAPI") || name.equals(plugin.getDescription().getName());
    }

    public void registerEvents(Listener listener, JavaPlugin owner) {
        // Only public methods, inherited ones included, are scanned, so a non-public @EventHandler
        // method is never registered; Bukkit also scans the listener class's declared methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null) handlers.add(new Handler(listener, method, annotation.priority()));
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public void callEvent(Object event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                print("[server] ERROR in " + handler.method().getName() + ": " + e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ── Scheduler (20 ticks a second) ────────────────────────────────────────

    public void runTaskLater(JavaPlugin owner, Runnable task, long delay) {
        // Returns nothing, unlike Bukkit's scheduler, which returns a BukkitTask that can be
        // cancelled.
        tasks.add(new Task(tick + Math.max(delay, 1), taskCount++, task));
    }

    public void runTask(JavaPlugin owner, Runnable task) {
        runTaskLater(owner, task, 1);
    }

    /**
     * Time moves only when a console line runs: one tick per line, or N ticks for "wait N" with N
     * above zero. A real server ticks on its own 20 times a second, so due tasks here wait for
     * input.
     */
    private void advance(long ticks) {
        long target = tick + ticks;
        while (!tasks.isEmpty() && tasks.peek().due() <= target) {
            Task task = tasks.poll();
            tick = task.due();
            try {
                task.task().run();
            } catch (RuntimeException e) {
                print("[server] ERROR in a task: " + e);
            }
        }
        tick = target;
    }
}
