/*
 * Counts, per world, how many players are asleep and skips the night once their share reaches a
 * configured percentage. Join, quit, bed enter and bed leave events recount through updateWorld,
 * and only the bed-enter recount may skip. Move and interact events refresh a per-player activity
 * time that isEligible uses to leave idle players out. Spectators and players who opted out with
 * the command are also left out. Both per-player collections are keyed by UUID and cleared on
 * quit.
 */
package ro.dalsalin.smartsleepplus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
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

public class SmartSleepPlusPlugin extends JavaPlugin implements Listener, CommandExecutor {

    private static final String PREFIX = ChatColor.AQUA + "[SmartSleep] " + ChatColor.GRAY;

    /**
     * Holds the time in milliseconds of each player's last join, block change or interaction; a
     * player with no entry is never treated as idle.
     */
    private final Map<UUID, Long> lastActivity = new HashMap<UUID, Long>();
    /**
     * Filled by "/smartsleep off" and emptied by "on"; an entry lasts only until the player quits.
     */
    private final Set<UUID> optOut = new HashSet<UUID>();

    public void onEnable() {
        saveDefaultConfig();
        // getCommand returns null when the command is not declared in the plugin descriptor, so
        // the guard avoids a NullPointerException on enable.
        if (getCommand("smartsleep") != null) {
            getCommand("smartsleep").setExecutor(this);
        }
        getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        lastActivity.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
        // Recounts with attemptSkip false, so a join can refresh the progress bar but never skip
        // the night.
        updateWorld(event.getPlayer().getWorld(), false);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        lastActivity.remove(event.getPlayer().getUniqueId());
        optOut.remove(event.getPlayer().getUniqueId());
        // Deferred like bed leave, as the world still lists the player during the quit event.
        Bukkit.getScheduler().runTask(this, new Runnable() {
            public void run() {
                updateWorld(event.getPlayer().getWorld(), false);
            }
        });
    }

    @EventHandler
    public void onBedEnter(PlayerBedEnterEvent event) {
        // Cancelled bed entries trigger no recount; the deferral lets the recount see the player's
        // state after the event has been applied.
        if (!event.isCancelled()) {
            Bukkit.getScheduler().runTask(this, new Runnable() {
                public void run() {
                    updateWorld(event.getPlayer().getWorld(), true);
                }
            });
        }
    }

    @EventHandler
    public void onBedLeave(PlayerBedLeaveEvent event) {
        // Deferred so the recount no longer sees the leaving player as sleeping.
        Bukkit.getScheduler().runTask(this, new Runnable() {
            public void run() {
                updateWorld(event.getPlayer().getWorld(), false);
            }
        });
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Only a change of block coordinates counts as activity, so a player who only turns their
        // head or shifts within a block still becomes idle.
        if (event.getFrom().getBlockX() == event.getTo().getBlockX()
                && event.getFrom().getBlockY() == event.getTo().getBlockY()
                && event.getFrom().getBlockZ() == event.getTo().getBlockZ()) {
            return;
        }
        lastActivity.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        lastActivity.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
    }

    /**
     * When attemptSkip is true and the share meets the requirement, the night is skipped; for
     * example, 2 sleeping of 4 eligible gives 50, which meets the default 50.
     */
    private void updateWorld(World world, boolean attemptSkip) {
        if (!getConfig().getBoolean("enabled", true)) {
            return;
        }

        int eligible = 0;
        int sleeping = 0;
        for (Player player : world.getPlayers()) {
            if (!isEligible(player)) {
                continue;
            }
            eligible++;
            if (player.isSleeping()) {
                sleeping++;
            }
        }

        // The floor of 1 means a world with no eligible players always returns here; below the
        // minimum, nothing is shown and nothing is skipped.
        int minPlayers = Math.max(1, getConfig().getInt("min-players", 1));
        if (eligible < minPlayers) {
            return;
        }

        // Clamped to 1..100, so a configured 150 becomes 100, and every eligible player must then
        // sleep.
        double requiredPercent = clamp(getConfig().getDouble("required-percent", 50D), 1D, 100D);
        // For example, 3 sleeping of 5 eligible gives 60.0, which the bar shows as 60%.
        double currentPercent = eligible == 0 ? 0D : (sleeping * 100D / eligible);

        if (getConfig().getBoolean("show-progress", true)) {
            String msg = ChatColor.AQUA + "Sleep: " + ChatColor.YELLOW + sleeping + ChatColor.GRAY + "/" + eligible
                    + ChatColor.DARK_GRAY + " (" + ChatColor.GREEN + String.format(Locale.US, "%.0f", currentPercent) + ChatColor.DARK_GRAY + "%)";
            // The bar goes to every player in the world, including spectators and players who
            // opted out.
            for (Player player : world.getPlayers()) {
                sendActionBar(player, msg);
            }
        }

        if (!attemptSkip) {
            return;
        }

        if (currentPercent >= requiredPercent) {
            if (getConfig().getBoolean("skip-night", true)) {
                // World time 0 is the start of the day.
                world.setTime(0L);
            }
            if (getConfig().getBoolean("skip-storm", true)) {
                world.setStorm(false);
                world.setThundering(false);
            }

            String chatMsg = PREFIX + ChatColor.GREEN + "Night skipped by " + sleeping + "/" + eligible + " sleepers.";
            for (Player player : world.getPlayers()) {
                player.sendMessage(chatMsg);
            }
        }
    }

    private boolean isEligible(Player player) {
        if (optOut.contains(player.getUniqueId())) {
            return false;
        }
        if (player.getGameMode() == GameMode.SPECTATOR) {
            return false;
        }
        if (getConfig().getBoolean("ignore-afk", true)) {
            // Negative values become 0, and at 0 every player with a recorded activity time counts
            // as idle; the default 300 means 300000 ms without activity.
            long afkSeconds = Math.max(0L, getConfig().getLong("afk-seconds", 300L));
            Long last = lastActivity.get(player.getUniqueId());
            if (last != null && (System.currentTimeMillis() - last) >= (afkSeconds * 1000L)) {
                return false;
            }
        }
        return true;
    }

    private void sendActionBar(Player player, String text) {
        // If the Spigot action bar call fails for any reason, including a missing API, the text is
        // sent as a plain chat message.
        try {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(text));
        } catch (Throwable ignored) {
            player.sendMessage(text);
        }
    }

    private double clamp(double value, double min, double max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * The status reply repeats updateWorld's counting but ignores min-players and sends no action
     * bar.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(PREFIX + "Only players can use this command.");
            return true;
        }

        Player player = (Player) sender;
        if (args.length == 0 || "status".equalsIgnoreCase(args[0])) {
            int eligible = 0;
            int sleeping = 0;
            for (Player p : player.getWorld().getPlayers()) {
                if (!isEligible(p)) {
                    continue;
                }
                eligible++;
                if (p.isSleeping()) {
                    sleeping++;
                }
            }
            double requiredPercent = clamp(getConfig().getDouble("required-percent", 50D), 1D, 100D);
            player.sendMessage(PREFIX + "Sleeping: " + sleeping + "/" + eligible + ChatColor.GRAY + " | Required: " + ChatColor.AQUA + String.format(Locale.US, "%.0f", requiredPercent) + "%");
            return true;
        }

        // Locale.ROOT keeps subcommand matching independent of the server's default locale.
        String sub = args[0].toLowerCase(Locale.ROOT);
        if ("on".equals(sub)) {
            optOut.remove(player.getUniqueId());
            player.sendMessage(PREFIX + ChatColor.GREEN + "You are counted for sleep now.");
            return true;
        }
        if ("off".equals(sub)) {
            optOut.add(player.getUniqueId());
            player.sendMessage(PREFIX + ChatColor.YELLOW + "You are not counted for sleep.");
            return true;
        }
        if ("reload".equals(sub)) {
            // Only reload checks this permission; status, on and off are open to any player who
            // can run the command.
            if (!player.hasPermission("smartsleepplus.use")) {
                player.sendMessage(PREFIX + ChatColor.RED + "No permission.");
                return true;
            }
            reloadConfig();
            player.sendMessage(PREFIX + ChatColor.GREEN + "Config reloaded.");
            return true;
        }

        // Returning true here too stops Bukkit from printing its own usage text for unknown
        // subcommands.
        player.sendMessage(PREFIX + "Usage: /smartsleep [status|on|off|reload]");
        return true;
    }
}
