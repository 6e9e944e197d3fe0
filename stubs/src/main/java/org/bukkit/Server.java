// Stand-in for a Minecraft server: loads the plugin from plugin.yml and brings it the steps on standard input.
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * In Bukkit, Server is an interface. Here this one class also acts as plugin manager, scheduler
 * and console sender.
 */
public class Server implements CommandSender {

    private final World world = new World();
    private final Map<String, Player> players = new HashMap<String, Player>();
    private final List<Listener> listeners = new ArrayList<Listener>();
    private final List<Runnable> tasks = new ArrayList<Runnable>();
    private final JavaPlugin plugin;

    public Server(File dataFolder) throws Exception {
        Bukkit.server = this;
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
        plugin.server = this;
        plugin.dataFolder = dataFolder;
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
            plugin.commands.put((String) name, new Command());
        }
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins/SmartSleepPlus"));
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            server.run(in.nextLine());
        }
    }

    public void run(String step) throws Exception {
        String[] words = step.trim().split(" +");
        Player player = players.get(words[1]);
        if ("join".equals(words[0])) {
            player = new Player(words[1], world);
            players.put(words[1], player);
            world.getPlayers().add(player);
            call(new PlayerJoinEvent(player));
        } else if ("quit".equals(words[0])) {
            call(new PlayerQuitEvent(player));
            world.getPlayers().remove(player);
            players.remove(words[1]);
        } else if ("sleep".equals(words[0])) {
            call(new PlayerBedEnterEvent(player));
            player.sleeping = true;
        } else if ("wake".equals(words[0])) {
            player.sleeping = false;
            call(new PlayerBedLeaveEvent(player));
        } else if ("move".equals(words[0])) {
            Location to = new Location(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
            call(new PlayerMoveEvent(player, player.location, to));
            player.location = to;
        } else if ("interact".equals(words[0])) {
            call(new PlayerInteractEvent(player));
        } else if ("spectate".equals(words[0])) {
            player.gameMode = GameMode.SPECTATOR;
        } else if ("op".equals(words[0])) {
            player.op = true;
        } else if ("cmd".equals(words[0])) {
            plugin.getCommand(words[2]).execute(player == null ? this : player, words[2], Arrays.copyOfRange(words, 3, words.length));
        }
        // Tasks from runTask run right after each step rather than on a later server tick as in
        // Bukkit.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
        }
    }

    private void call(Object event) throws Exception {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Handlers are found by reflection for each event, with none of Bukkit's priority
                // ordering or cancellation checks.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public Server getPluginManager() {
        return this;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    public void runTask(JavaPlugin plugin, Runnable task) {
        tasks.add(task);
    }

    public void sendMessage(String text) {
        System.out.println("console: " + text);
    }
}
