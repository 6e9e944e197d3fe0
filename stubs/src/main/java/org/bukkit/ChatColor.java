// Stand-in for the Bukkit API.
package org.bukkit;

public enum ChatColor {
    /**
     * Only six of Bukkit's many colors exist here.
     */
    AQUA('b'), GRAY('7'), YELLOW('e'), DARK_GRAY('8'), GREEN('a'), RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public String toString() {
        return "\u00A7" + code;
    }
}
