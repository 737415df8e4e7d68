/*
 * Tests run the PointPermission plugin end to end on a StandInServer. Each test writes an optional
 * config.yml into a fresh temporary folder, starts the server, and loads the plugin from the
 * compiled classes. It then sends console lines, where a "Name: /command" line acts as that
 * player. Replies are collected per receiver and compared. Balances are checked by reading
 * config.yml back from disk, so an assertion only sees what the plugin has saved.
 */
package me.rallevel.pointpermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/** Drives the plug-in, loaded from this module's classes, through the stand-in server. */
public class PointPermissionTest {
	/**
	 * Service vip costs 3 and Steve starts at 4, so Steve can afford it exactly once and is left
	 * with 1.
	 */
	private static final String SHOP = "servicelist: [vip]\n"
			+ "services: {vip: {name: VIP, command: 'give PLAYER 1 1', cost: 3, info: Test}}\nplayers: {Steve: 4}\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File config;
	private StandInServer server;

	/** Starts a server in a new folder; a config given here is in the file before the start. */
	private void start(String yaml) throws Exception {
		File root = folder.newFolder();
		// The file is written before the server starts so that onEnable finds it and keeps its
		// values rather than adding defaults.
		config = new File(root, "plugins/PointPermissions/config.yml");
		if (yaml != null) {
			config.getParentFile().mkdirs();
			Files.write(config.toPath(), yaml.getBytes("UTF-8"));
		}
		server = new StandInServer(root);
		// Classes come from target/classes, so the module has to be compiled before these tests
		// run.
		server.load(new File("target/classes"));
		// Admin passes the permission checks for other players' balances and for reload, which
		// Steve and Alex fail.
		server.run("op Admin");
	}

	/** Runs a console line and gives what the receiver got from it. */
	private String run(String line, String receiver) {
		// Clearing first means the returned text holds only the replies to this one line.
		server.messages(receiver).clear();
		server.run(line);
		return String.join("\n", server.messages(receiver));
	}

	/**
	 * A new FileConfiguration is loaded from the file rather than taken from the plugin, so
	 * changes the plugin has not saved do not show up here.
	 */
	private FileConfiguration stored() {
		FileConfiguration stored = new FileConfiguration();
		stored.load(config);
		return stored;
	}

	@Test
	public void enableAddsDefaultsAndKeepsValuesInTheFile() throws Exception {
		start("StartPoints: 7\n");
		FileConfiguration c = stored();
		assertTrue(c.getBoolean("Signs"));
		assertTrue(c.getBoolean("PointsForPlayer"));
		assertEquals(3, c.getInt("NumberPointsForPlayery"));
		assertEquals(7, c.getInt("StartPoints"));
	}

	@Test
	public void firstJoinStoresStartingPointsAndLaterJoinsKeepTheBalance() throws Exception {
		start(null);
		server.run("join Steve");
		// 5 is the default StartPoints. After adding 4 the balance is 9, and the second join
		// leaves it unchanged.
		assertEquals(5, stored().getInt("players.Steve"));
		server.run("addpoints Steve 4");
		server.run("join Steve");
		assertEquals(9, stored().getInt("players.Steve"));
	}

	@Test
	public void ownBalance() throws Exception {
		start(SHOP);
		assertEquals("[Shop] You have 4 points", run("Steve: /points", "Steve"));
		// Alex has no entry, so this first /points stores StartPoints and saves it.
		assertEquals("[Shop] You have 5 points", run("Alex: /points", "Alex"));
		assertEquals(5, stored().getInt("players.Alex"));
		assertEquals("This command is not allowed for use from console", run("points", "CONSOLE"));
	}

	@Test
	public void anotherPlayersBalanceForOpsOnly() throws Exception {
		start(SHOP);
		assertEquals("[Shop] Player Steve have 4 points", run("Admin: /points Steve", "Admin"));
		assertEquals("Player Alex is offline!", run("Admin: /points Alex", "Admin"));
		// Alex lacks the permission for another player's balance, and the plugin sends no reply.
		assertEquals("", run("Alex: /points Steve", "Alex"));
	}

	@Test
	public void addPoints() throws Exception {
		start(SHOP);
		// 4 + (-6) = -2. The failing calls after this must leave that value unchanged.
		assertEquals("You add -6 points player to player Steve", run("addpoints Steve -6", "CONSOLE"));
		assertEquals(-2, stored().getInt("players.Steve"));
		assertEquals("Sorry: x is not a (valid) number!", run("addpoints Steve x", "CONSOLE"));
		assertEquals("You don'thave permissions!", run("Steve: /addpoints Steve 9", "Steve"));
		assertEquals("Correct usage: /addpoints <player> <numberofpoints>", run("addpoints Steve", "CONSOLE"));
		assertEquals(-2, stored().getInt("players.Steve"));
	}

	@Test
	public void removePoints() throws Exception {
		start(SHOP);
		assertEquals("You remove 6 points for player Steve", run("removepoints Steve 6", "CONSOLE"));
		assertEquals(-2, stored().getInt("players.Steve"));
		assertEquals("Sorry: x is not a (valid) number!", run("removepoints Steve x", "CONSOLE"));
		assertEquals("You don't have permissions!", run("Steve: /removepoints Steve 1", "Steve"));
		assertEquals("Correct usage: /removepoints <player> <numberofpoints>", run("removepoints Steve 1 2", "CONSOLE"));
		assertEquals(-2, stored().getInt("players.Steve"));
	}

	@Test
	public void buy() throws Exception {
		start(SHOP);
		assertEquals("[Shop] You bought: VIP\n[Shop] You have 1 points.", run("Steve: /buy vip", "Steve"));
		assertEquals("Server ran: give Steve 1 1", String.join("\n", server.messages("CONSOLE")));
		assertEquals(1, stored().getInt("players.Steve"));
		// In this config Alex has no entry and reads as 0, so the shortfall is 3 - 0 = 3.
		assertEquals("You don't have points for buy vip (VIP) Missing you: 3 points", run("Alex: /buy vip", "Alex"));
		// Service codes are matched case-sensitively against servicelist, so VIP is not found.
		assertEquals("there is no such service!", run("Steve: /buy VIP", "Steve"));
		assertEquals("Correct usage: /buy <servicecode>", run("Steve: /buy", "Steve"));
	}

	@Test
	public void serviceList() throws Exception {
		start(SHOP);
		assertEquals("[Shop] Services:\n[Shop] 1. vip - VIP - Cost: 3 points", run("Steve: /services", "Steve"));
	}

	@Test
	public void serviceInfo() throws Exception {
		start(SHOP);
		assertEquals("[Shop] ----- vip -----\n[Shop] Name: VIP\n[Shop] Cost: 3\n[Shop] Info: Test", run("Steve: /service info vip", "Steve"));
		assertEquals("No such service.", run("Steve: /service info zz", "Steve"));
	}

	@Test
	public void infoAndReloadKeepingBalancesInMemory() throws Exception {
		start(SHOP);
		assertEquals("=====  PointPermission =====\nPlugin created by: AuthorOne & AuthorTwo", run("Steve: /pp", "Steve"));
		assertEquals("", run("Steve: /pp reload", "Steve"));
		// Steve kills Alex and goes from 4 to 7. The reload saves first, so the 7 survives it.
		server.run("kill Alex Steve");
		assertEquals("Configuration reloaded!!", run("Admin: /pp reload", "Admin"));
		assertEquals("[Shop] You have 7 points", run("Steve: /points", "Steve"));
	}

	@Test
	public void killRewardsTheKillerOnly() throws Exception {
		start(SHOP);
		server.run("kill Alex Steve");
		// A death with no killer awards nothing, and the victim Alex gets no entry.
		server.run("kill Steve");
		assertEquals(7, stored().getInt("players.Steve"));
		assertFalse(stored().contains("players.Alex"));
		// With the reward turned off, the kill leaves Steve at 4.
		start("PointsForPlayer: false\nplayers: {Steve: 4}\n");
		server.run("kill Alex Steve");
		assertEquals("[Shop] Player Steve have 4 points", run("points Steve", "CONSOLE"));
	}

	@Test
	public void signsRunTheirCommands() throws Exception {
		start(SHOP);
		assertEquals("[Shop] You have 4 points", run("sign Steve [&eShop&0]|Points", "Steve"));
		assertEquals("[Shop] You bought: VIP\n[Shop] You have 1 points.", run("sign Steve [&eBuy&0]|vip", "Steve"));
		assertEquals("No such service!", run("sign Steve [&eBuy&0]|zz", "Steve"));
		assertEquals("[Shop] ----- vip -----", run("sign Steve [&eService&0]|Info|vip", "Steve").split("\n")[0]);
		// Without the colour codes on the first line, the sign does nothing.
		assertEquals("", run("sign Steve [Shop]|Points", "Steve"));
		// The sign's command runs as Steve, so the console receives nothing.
		assertEquals("", run("sign Steve [&eShop&0]|Points", "CONSOLE"));
		start("Signs: false\n");
		// With Signs off, the click is cancelled instead of running a command.
		assertEquals("The click of Steve was cancelled", run("sign Steve [&eShop&0]|Points", "CONSOLE"));
		assertEquals("", run("open Steve", "CONSOLE"));
	}
}
