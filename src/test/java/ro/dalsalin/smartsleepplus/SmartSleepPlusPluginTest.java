/*
 * Drives the stub Server with text steps such as "join ana" or "cmd ana smartsleep off" and checks
 * the last message one player received. Each test gets a fresh temporary data folder, so a
 * config.yml written there reaches only that test. A test that writes one calls start() again, so
 * a new Server and plugin read it.
 */
package ro.dalsalin.smartsleepplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.World;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SmartSleepPlusPluginTest {

    /**
     * Shared prefix of the status reply; tests append the counted total and the required percent.
     */
    private static final String STATUS = "[SmartSleep] Sleeping: 0/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Server server;

    @Before
    public void start() throws Exception {
        // The constructor loads plugin.yml and enables the plugin, so each test starts with no
        // players.
        server = new Server(folder.getRoot());
    }

    private void writeConfig(String text) throws Exception {
        Files.write(folder.getRoot().toPath().resolve("config.yml"), text.getBytes());
    }

    private String run(String player, String... steps) throws Exception {
        for (String step : steps) {
            server.run(step);
        }
        // Removes each section sign with the character after it, the codes ChatColor produces, so
        // replies compare as plain text.
        return server.getPlayer(player).lastMessage.replaceAll("\u00A7.", "");
    }

    @Test
    public void showsProgressAndSkipsTheNight() throws Exception {
        // Ben joins and quits, so ana's last update counts only herself: 0 of 1 asleep.
        assertEquals("Sleep: 0/1 (0%)", run("ana", "join ana", "join ben", "quit ben"));
        // With ana, ben and cid online, one sleeper gives 1/3, shown as 33%.
        assertEquals("Sleep: 1/3 (33%)", run("cid", "join ben", "join cid", "sleep ana"));
        World world = server.getPlayer("cid").getWorld();
        // One sleeper of three is not enough, so the world keeps its starting time 18000.
        assertEquals(18000L, world.time);
        // A second sleeper makes 2/3, about 67%, above the 50% required when no config is written.
        // The night is skipped: time goes to 0 and storm and thunder are cleared.
        assertEquals("[SmartSleep] Night skipped by 2/3 sleepers.", run("cid", "sleep ben"));
        assertEquals(0L, world.time);
        assertFalse(world.storm || world.thundering);
    }

    @Test
    public void leavesOutSpectatorsAndOptedOutPlayers() throws Exception {
        // Ben as spectator and cid opted out leave only ana counted, so the total is 1.
        assertEquals(STATUS + "1 | Required: 50%",
                run("ana", "join ana", "join ben", "join cid", "spectate ben", "cmd cid smartsleep off", "cmd ana smartsleep"));
        // Opting cid back in raises the total to 2, and "status" gives the same reply as the bare
        // command.
        assertEquals(STATUS + "2 | Required: 50%", run("ana", "cmd cid smartsleep on", "cmd ana smartsleep status"));
    }

    @Test
    public void leavesOutAfkPlayers() throws Exception {
        // Written before start() runs again, so the new plugin reads afk-seconds 1.
        writeConfig("afk-seconds: 1\n");
        start();
        run("ana", "join ana", "join ben");
        // Waits past the one-second limit so both players count as idle.
        Thread.sleep(1100L);
        // Ana's interact makes her active again. Ben's move ends on his current block 0 64 0, and
        // the expected total of 1 shows it does not.
        assertEquals(STATUS + "1 | Required: 50%", run("ana", "interact ana", "move ben 0 64 0", "cmd ana smartsleep"));
        // A move to another block makes ben active, so the total is back to 2.
        assertEquals(STATUS + "2 | Required: 50%", run("ana", "move ben 1 64 0", "cmd ana smartsleep"));
    }

    @Test
    public void reloadNeedsPermissionAndReadsTheConfig() throws Exception {
        // Ana is not op, and the stub Player grants permissions only to ops.
        assertEquals("[SmartSleep] No permission.", run("ana", "join ana", "cmd ana smartsleep reload"));
        writeConfig("required-percent: 75\n");
        assertEquals(STATUS + "1 | Required: 75%", run("ana", "op ana", "cmd ana smartsleep reload", "cmd ana smartsleep"));
    }
}
