// Stand-in for the Bukkit API.
package org.bukkit;

public class Location {

    private final int x;
    private final int y;
    private final int z;

    /**
     * Unlike Bukkit's Location, this holds integer coordinates with no world, yaw or pitch.
     */
    public Location(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getBlockX() {
        return x;
    }

    public int getBlockY() {
        return y;
    }

    public int getBlockZ() {
        return z;
    }
}
