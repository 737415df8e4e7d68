/*
 * Drives the plug-in end to end: start builds a StandInServer on a fresh temporary folder, can
 * seed config.yml first, loads the compiled classes and makes Admin an op. Each test then feeds
 * console lines such as join, kill, sign or "nick: /command". Assertions check either the text one
 * receiver got, through run, or config.yml read back from disk, through stored, so they test what
 * the plug-in saved rather than what it holds in memory. A test may call start twice; each call
 * gets a new folder and a new server, so nothing carries over.
 */
package me.rallevel.PointPermission;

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
	 * Seeds one listed service code, ab12, and gives Steve 4 points; the tests expect ab12 to be
	 * named test and to cost 1 point, values this text does not set.
	 */
	private static final String SKLEP = "listauslug: [ab12]\nGracze: {Steve: 4}\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File config;
	private StandInServer server;

	/** Starts a server in a new folder; a config given here is in the file before the start. */
	private void start(String yaml) throws Exception {
		File root = folder.newFolder();
		config = new File(root, "plugins/PointPermission/config.yml");
		if (yaml != null) {
			// Files.write does not create parent folders; the file is written before the server
			// starts so that onEnable already sees these values.
			config.getParentFile().mkdirs();
			Files.write(config.toPath(), yaml.getBytes("UTF-8"));
		}
		server = new StandInServer(root);
		// A relative path, so the test must run with the module root as working directory and with
		// the plug-in and its plugin.yml already compiled there.
		server.load(new File("target/classes"));
		server.run("op Admin");
	}

	/** Runs a console line and gives what the receiver got from it. */
	private String run(String line, String receiver) {
		// Clearing first makes the result hold only this line's messages; an unknown name gets a
		// new empty player here, so silence gives "".
		server.messages(receiver).clear();
		server.run(line);
		return String.join("\n", server.messages(receiver));
	}

	private FileConfiguration stored() {
		// A new instance read from disk each call, so an assertion only passes once the plug-in
		// has saved; a missing file reads as empty, where getInt gives 0.
		FileConfiguration stored = new FileConfiguration();
		stored.load(config);
		return stored;
	}

	@Test
	public void enableAddsDefaultsAndKeepsValuesInTheFile() throws Exception {
		// Only PunktyStartowe is given; the plug-in is expected to add the other keys from its
		// defaults without overwriting the 7.
		start("PunktyStartowe: 7\n");
		FileConfiguration c = stored();
		assertTrue(c.getBoolean("Znaki"));
		assertEquals("give PLAYER 1 1", c.getString("uslugi.ab12.komenda"));
		assertTrue(c.getBoolean("PktZGraczy"));
		assertEquals(3, c.getInt("IloscPktZGraczy"));
		assertEquals(7, c.getInt("PunktyStartowe"));
	}

	@Test
	public void firstJoinStoresStartingPointsAndLaterJoinsKeepTheBalance() throws Exception {
		start(null);
		server.run("join Steve");
		// With no config the starting balance is expected to be 5; after adding 4, the second join
		// must leave 9, not reset to 5.
		assertEquals(5, stored().getInt("Gracze.Steve"));
		server.run("dodajpkt Steve 4");
		server.run("join Steve");
		assertEquals(9, stored().getInt("Gracze.Steve"));
	}

	@Test
	public void ownBalance() throws Exception {
		start(SKLEP);
		assertEquals("[Sklep] Masz 4 pkt.", run("Steve: /punkty", "Steve"));
		// Alex is not in Gracze, so /punkty is expected to create him at the starting 5 and save
		// that.
		assertEquals("[Sklep] Masz 5 pkt.", run("Alex: /punkty", "Alex"));
		assertEquals(5, stored().getInt("Gracze.Alex"));
		assertEquals("Ta komenda nie dziala z konsoli", run("punkty", "CONSOLE"));
	}

	@Test
	public void anotherPlayersBalanceForOpsOnly() throws Exception {
		start(SKLEP);
		assertEquals("[Sklep] Gracz Steve ma 4 pkt.", run("Admin: /punkty Steve", "Admin"));
		assertEquals("Gracz Alex nie istnieje!", run("Admin: /punkty Alex", "Admin"));
		// A non-op asking about another player gets no message at all.
		assertEquals("", run("Alex: /punkty Steve", "Alex"));
	}

	@Test
	public void addPoints() throws Exception {
		start(SKLEP);
		// Negative amounts are added as given: 4 + -6 = -2.
		assertEquals("Dodales -6 pkt graczowi Steve", run("dodajpkt Steve -6", "CONSOLE"));
		assertEquals(-2, stored().getInt("Gracze.Steve"));
		assertEquals("Niestety: x nie jest liczba!", run("dodajpkt Steve x", "CONSOLE"));
		assertEquals("Brak Permissions!", run("Steve: /dodajpkt Steve 9", "Steve"));
		assertEquals("Prawidlowe uzycie: /dodajpkt <nick> <pkt>", run("dodajpkt Steve", "CONSOLE"));
		// The refused and malformed calls above must leave the stored -2 unchanged.
		assertEquals(-2, stored().getInt("Gracze.Steve"));
	}

	@Test
	public void removePoints() throws Exception {
		start(SKLEP);
		// Removal has no floor at zero: 4 - 6 = -2.
		assertEquals("Odjales 6 pkt graczowi Steve", run("usunpkt Steve 6", "CONSOLE"));
		assertEquals(-2, stored().getInt("Gracze.Steve"));
		assertEquals("Niestety: x nie jest liczba!", run("usunpkt Steve x", "CONSOLE"));
		assertEquals("Brak Permissions!", run("Steve: /usunpkt Steve 1", "Steve"));
		assertEquals("Prawidlowe uzycie: /usunpkt <nick> <pkt>", run("usunpkt Steve 1 2", "CONSOLE"));
		assertEquals(-2, stored().getInt("Gracze.Steve"));
	}

	@Test
	public void buy() throws Exception {
		start(SKLEP);
		assertEquals("[Sklep] Kupiles usluge: test\n[Sklep] Masz teraz 3 pkt.", run("Steve: /kup ab12", "Steve"));
		assertEquals("Server ran: give Steve 1 1", String.join("\n", server.messages("CONSOLE")));
		assertEquals(3, stored().getInt("Gracze.Steve"));
		// Alex never joined or ran /punkty here, so he counts as 0 points and lacks the 1 point
		// that ab12 costs.
		assertEquals("Aby kupic usluge ab12 (test) potrzebujesz jeszcze 1 pkt.", run("Alex: /kup ab12", "Alex"));
		// Service codes are matched case-sensitively.
		assertEquals("Nie ma takiej uslugi!", run("Steve: /kup AB12", "Steve"));
		assertEquals("Prawidlowe uzycie: /kup <kod uslugi>", run("Steve: /kup", "Steve"));
	}

	@Test
	public void serviceList() throws Exception {
		start(SKLEP);
		assertEquals("[Sklep] Lista uslug:\n[Sklep] 1. ab12 - test - Koszt: 1 pkt.", run("Steve: /uslugi", "Steve"));
	}

	@Test
	public void serviceInfo() throws Exception {
		start(null);
		// Runs with no seeded config, so this service text comes only from the plug-in's defaults.
		assertEquals("[Sklep] ----- ab12 -----\n[Sklep] Nazwa: test\n[Sklep] Koszt: 1\n[Sklep] Informacje: Testowa wiadomosc",
				run("Steve: /usluga info ab12", "Steve"));
		assertEquals("Nie ma uslugi zz.", run("Steve: /usluga info zz", "Steve"));
	}

	@Test
	public void infoAndReloadKeepingBalancesInMemory() throws Exception {
		start(SKLEP);
		assertEquals("=====  PointPermission =====\nPlugin stworzony przez: CraftyFox & NightOwl", run("Steve: /pp", "Steve"));
		assertEquals("", run("Steve: /pp reload", "Steve"));
		// Steve goes from 4 to 7 (3 points per kill by default) before the reload; the next line
		// expects the reload to keep that 7.
		server.run("kill Alex Steve");
		assertEquals("Przeladowano konfiguracje!", run("Admin: /pp reload", "Admin"));
		assertEquals("[Sklep] Masz 7 pkt.", run("Steve: /punkty", "Steve"));
	}

	@Test
	public void killRewardsTheKillerOnly() throws Exception {
		start(SKLEP);
		server.run("kill Alex Steve");
		// A death with no killer gives no points, and the victim Alex is never added to Gracze.
		server.run("kill Steve");
		assertEquals(7, stored().getInt("Gracze.Steve"));
		assertFalse(stored().contains("Gracze.Alex"));
		// A second server in a new folder; with PktZGraczy off, Steve's 4 must stay unchanged
		// after the kill.
		start("PktZGraczy: false\nGracze: {Steve: 4}\n");
		server.run("kill Alex Steve");
		assertEquals("[Sklep] Gracz Steve ma 4 pkt.", run("punkty Steve", "CONSOLE"));
	}

	@Test
	public void signsRunTheirCommands() throws Exception {
		start(SKLEP);
		assertEquals("[Sklep] Masz 4 pkt.", run("sign Steve [&eSklep&0]|Punkty", "Steve"));
		assertEquals("[Sklep] Kupiles usluge: test\n[Sklep] Masz teraz 3 pkt.", run("sign Steve [&eKup&0]|ab12", "Steve"));
		assertEquals("Taka usluga nie istnieje!", run("sign Steve [&eKup&0]|zz", "Steve"));
		assertEquals("[Sklep] ----- ab12 -----", run("sign Steve [&eUsluga&0]|Info|ab12", "Steve").split("\n")[0]);
		// A plain [Sklep] with no colour codes is expected to do nothing.
		assertEquals("", run("sign Steve [Sklep]|Punkty", "Steve"));
		// The reply goes to the player who clicked, so the console gets nothing.
		assertEquals("", run("sign Steve [&eSklep&0]|Punkty", "CONSOLE"));
		start("Znaki: false\n");
		// With Znaki off the plug-in is expected to cancel the sign click and send no reply.
		assertEquals("The click of Steve was cancelled", run("sign Steve [&eSklep&0]|Punkty", "CONSOLE"));
		// Clicking a chest must neither be cancelled nor answered.
		assertEquals("", run("open Steve", "CONSOLE"));
	}
}
