// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class World {

    private final List<Player> players = new ArrayList<Player>();
    /**
     * Starts at time 18000 with storm and thunder on. Each setter below also prints the change.
     */
    public long time = 18000L;
    public boolean storm = true;
    public boolean thundering = true;

    public List<Player> getPlayers() {
        return players;
    }

    public void setTime(long time) {
        this.time = time;
        System.out.println("time " + time);
    }

    public void setStorm(boolean storm) {
        this.storm = storm;
        System.out.println("storm " + storm);
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
        System.out.println("thundering " + thundering);
    }
}
