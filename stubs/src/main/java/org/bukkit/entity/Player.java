// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

    private final UUID uniqueId = UUID.randomUUID();
    private final String name;
    private final World world;
    public Location location = new Location(0, 64, 0);
    public GameMode gameMode = GameMode.SURVIVAL;
    public boolean sleeping;
    public boolean op;
    public String lastMessage;

    public Player(String name, World world) {
        this.name = name;
        this.world = world;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return world;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    /**
     * Every permission follows op here. Bukkit also weighs permission defaults and attachments.
     */
    public boolean hasPermission(String permission) {
        return op;
    }

    public void sendMessage(String text) {
        lastMessage = text;
        System.out.println(name + ": " + text);
    }

    public Player spigot() {
        return this;
    }

    /**
     * The message type is ignored, so action-bar text is recorded like chat.
     */
    public void sendMessage(ChatMessageType type, BaseComponent component) {
        sendMessage(component.toLegacyText());
    }
}
