package me.au2001.easterhunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Server;

/**
 * Each test starts the stand-in server in a new folder with the plug-in as plugin.yml names it,
 * and feeds it console lines as a user would.
 */
class EasterHuntTest {

	/**
	 * The full usage text; giveHandsEggsWithoutTheUsage checks that a successful give never prints
	 * it.
	 */
	static final String USAGE = "/easteregg <give/region/respawning/forcerespawn/clear/reload>";
	/**
	 * Counted per refused sub-command in subCommandsRefuseWithoutPermissionOrAPlayer.
	 */
	static final String REFUSED = "You don't have permission to execute this command.";

	/**
	 * JUnit makes a new folder for each test, so data files never leak from one test into another.
	 */
	@TempDir
	File folder;

	/**
	 * Runs the server on the lines and returns what it printed; a Runnable among them runs once
	 * the lines before it are done.
	 */
	String run(Object... lines) throws Exception {
		// Shared with the reader below and consumed once, so each line and Runnable is used a
		// single time.
		Iterator<Object> next = List.of(lines).iterator();
		// One line a read, so that the server is done with a line before the next is read
		Reader input = new Reader() {
			// Each call hands over exactly one line plus its newline. A Runnable is run in place
			// and skipped, so it fires only once the server asks for the line after it.
			public int read(char[] buffer, int offset, int length) {
				while (next.hasNext()) {
					Object line = next.next();
					if (line instanceof Runnable) {
						((Runnable) line).run();
						continue;
					}
					String text = line + "\n";
					text.getChars(0, text.length(), buffer, offset);
					return text.length();
				}
				// End of stream once every line is used; this is what lets Server.run return.
				return -1;
			}

			public void close() {
			}
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The plug-in is loaded from target/classes, so the main code must be compiled before the
		// tests run. Output is auto-flushed and written in UTF-8, matching the decoding on the
		// next line.
		Server.run(folder, new File("target/classes"), input, new PrintStream(out, true, StandardCharsets.UTF_8));
		return out.toString(StandardCharsets.UTF_8);
	}

	File data(String name) {
		// The plug-in's data folder inside the server folder.
		return new File(folder, "plugins/EasterHunt/" + name);
	}

	YamlConfiguration yaml(String name) {
		// In the stub, a missing file loads as an empty configuration, so the isEmpty checks below
		// also hold when a file was never written.
		return YamlConfiguration.loadConfiguration(data(name));
	}

	/**
	 * Returned as a Runnable so it can sit among the script lines and run mid-session, or be run
	 * directly between two runs. mkdirs is needed when the plug-in has not yet created its folder.
	 */
	Runnable write(String name, String text) {
		return () -> {
			try {
				data(name).getParentFile().mkdirs();
				Files.writeString(data(name).toPath(), text);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		};
	}

	static int count(String output, String text) {
		// The limit of -1 keeps trailing empty parts, so a match at the very end still counts:
		// "abab" split on "b" gives ["a","a",""], which is 2. Pattern.quote makes brackets such as
		// "[bob]" literal.
		return output.split(Pattern.quote(text), -1).length - 1;
	}

	@Test
	void enableCreatesTheDataFiles() throws Exception {
		// No lines at all: the server only enables the plug-in and stops.
		run();
		assertTrue(yaml("config.yml").getKeys(false).contains("rewards"));
		assertTrue(data("eggs.yml").isFile());
		assertTrue(data("regions.yml").isFile());
	}

	@Test
	void giveHandsEggsWithoutTheUsage() throws Exception {
		String out = run("join alice op", "alice /easteregg give", "alice drop");
		assertTrue(out.contains("[alice] You received an easter egg, throw it to spawn it."));
		assertTrue(out.contains("+ item \"Easter Egg\""));
		assertFalse(out.contains(USAGE));
	}

	@Test
	void droppedNormalEggIsAnnouncedAndNotSaved() throws Exception {
		String out = run("join alice op", "join bob", "alice /easteregg give", "alice drop");
		assertTrue(out.contains("[bob] alice hid an easter egg in world!"));
		// Normal eggs are only announced; nothing is written for them.
		assertTrue(yaml("eggs.yml").getKeys(false).isEmpty());
	}

	@Test
	void dropWithoutPermissionIsCancelledAndKept() throws Exception {
		// alice joins again without op, so her drop is refused and the item taken off the ground.
		// After op is restored, the next drop works without a new give, which shows the refused
		// egg stayed with her.
		String out = run("join alice op", "alice /easteregg give", "join alice", "alice drop", "join alice op", "alice drop");
		assertTrue(out.contains("[alice] You don't have permission to create an easter egg.\n- item"));
		assertEquals(1, count(out, "hid an easter egg"));
	}

	@Test
	void respawningTogglesTheEggInHand() throws Exception {
		String out = run("join alice op", "join carol op", "alice /easteregg give", "alice /easteregg respawning", "alice /easteregg respawning", "carol /easteregg respawning");
		assertTrue(out.contains("[alice] This egg is now an automatically respawning easter egg.\n[alice] This egg is now a normal (non-respawning) easter egg.\n"));
		// carol holds no egg and gets no reply of any kind.
		assertFalse(out.contains("[carol]"));
	}

	@Test
	void respawningEggIsSaved() throws Exception {
		String out = run("join alice op", "alice /easteregg give", "alice /easteregg respawning", "alice move 3 70 -2", "alice drop");
		assertTrue(out.contains("[alice] alice hid a respawning easter egg in world!"));
		YamlConfiguration eggs = yaml("eggs.yml");
		// The stored location is the block position the player moved to.
		assertEquals("world 3 70 -2", eggs.getString("0.location"));
		assertEquals("40f5db53-a47a-33ee-b1f6-db0e20deded4", eggs.getString("0.player"));
		// pickup is stored in Unix seconds at drop time; 5 seconds allows for the run's own
		// duration.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - eggs.getLong("0.pickup")) < 5);
		// The stored display name keeps its gold colour code, which sendMessage would strip from
		// chat.
		assertEquals("\u00A76Respawning Easter Egg", eggs.getItemStack("0.item", null).getItemMeta().getDisplayName());
		// The respawn delay when none is configured.
		assertEquals(180, eggs.getInt("0.delay"));
	}

	@Test
	void foundEggGivesOneRewardAndIsGoneForGood() throws Exception {
		String out = run("join alice op", "join bob", "alice /easteregg give", "alice move 2 64 2", "alice drop", "bob move 2 64 2", "bob pickup", "wait 200");
		assertEquals(1, count(out, "CONSOLE ran: give bob "));
		assertTrue(out.contains("[alice] bob found an easter egg at 2 64 2"));
		assertTrue(out.contains("[bob] You won a"));
		// These counts pin down the effects of one find: 11 notes, two fireworks one block under
		// the egg, a single removal and no respawn.
		assertEquals(11, count(out, "bob hears PIANO G#1"));
		assertEquals(2, count(out, "firework at world 2 63 2"));
		assertEquals(1, count(out, "- item \"Easter Egg\""));
		assertEquals(1, count(out, "+ item"));
	}

	@Test
	void foundRespawningEggComesBackAfter180Seconds() throws Exception {
		String out = run("join alice op", "join bob", "alice /easteregg give", "alice /easteregg respawning", "alice drop", "bob pickup", "wait 179", "alice /easteregg give", "wait 1");
		// Splitting at the two gives gives three parts. Part 1 spans the first 179 seconds after
		// the pickup, and part 2 the final second, which must contain the respawn.
		String[] afterGive = out.split("You received an easter egg", 3);
		assertFalse(afterGive[1].contains("is back"));
		assertTrue(afterGive[2].contains("+ item \"Respawning Easter Egg\""));
		assertTrue(afterGive[2].contains("[bob] alice's easter egg is back at 0 64 0 in world!"));
	}

	@Test
	void forcerespawnBringsBackWaitingEggs() throws Exception {
		String out = run("join alice op", "join bob", "alice /easteregg forcerespawn", "alice /easteregg give", "alice /easteregg respawning", "alice drop", "bob pickup", "alice /easteregg forcerespawn");
		assertTrue(out.contains("[alice] There isn't any easter egg waiting for a respawn."));
		// One item for the drop and one for the forced respawn; the first forcerespawn had nothing
		// to do.
		assertEquals(2, count(out, "+ item"));
		assertTrue(out.contains(" at world 0 64 0\n[alice] 1 pending egg was successfully respawned.\n"));
	}

	@Test
	void clearRemovesEveryEgg() throws Exception {
		String out = run("join alice op", "alice /easteregg give", "alice drop", "alice /easteregg respawning", "alice drop", "console easteregg clear", "console easteregg clear");
		assertEquals(2, count(out, "- item"));
		// The second clear finds no eggs left.
		assertTrue(out.contains("[CONSOLE] All the easter eggs were successfully cleared.\n[CONSOLE] There isn't any easter egg created for now."));
		assertTrue(yaml("eggs.yml").getKeys(false).isEmpty());
	}

	@Test
	void regionSpawnsEggsThatCanBeFound() throws Exception {
		// A one-block region at 2 65 3 with a 5-second delay. After 4 seconds the bare "region"
		// command prints its usage, which marks a point before any egg may spawn.
		String out = run("join alice op", "join bob", "alice move 2 65 3", "alice pos1", "alice pos2", "alice /easteregg region add 5", "wait 4", "alice /easteregg region", "bob move 2 65 3", "wait 1", "bob pickup");
		assertTrue(out.contains("[alice] Easter eggs will now spawn in your WorldEdit region."));
		assertEquals("2 65 3", yaml("regions.yml").getString("0.max"));
		assertEquals(5, yaml("regions.yml").getInt("0.delay"));
		assertFalse(out.split("Usage: /easteregg region")[0].contains("+ item"));
		assertTrue(out.contains("+ item \"Automatic Easter Egg\""));
		assertTrue(out.contains(" at world 2 65 3\n[alice] An easter egg appeared at 2 65 3 in world!\n[bob] An easter egg appeared at 2 65 3 in world!"));
		assertTrue(out.contains("[bob] You won a"));
	}

	@Test
	void regionListNamesEachRegion() throws Exception {
		// pos1 is taken at the spawn point 0 64 0 and pos2 at -1 70 5. The selection keeps the
		// minimum and maximum of each axis, giving -1 64 0 to 0 70 5.
		String out = run("join alice op", "join bob op", "alice pos1", "alice move -1 70 5", "alice pos2", "alice /easteregg region add", "bob /easteregg region list");
		assertTrue(out.endsWith("[bob] There is 1 region where eggs spawn :\n[bob] #0: From -1 64 0 to 0 70 5 in world\n"));
	}

	@Test
	void regionRemoveStopsItsEggs() throws Exception {
		// The region is removed before its 5-second delay ends; 20 seconds then pass with no egg.
		String out = run("join alice op", "alice pos1", "alice pos2", "alice /easteregg region add 5", "alice /easteregg region remove 0", "wait 20");
		assertTrue(out.contains("[alice] Easter eggs will no longer spawn in this region."));
		assertFalse(out.contains("+ item"));
		assertTrue(yaml("regions.yml").getKeys(false).isEmpty());
	}

	@Test
	void reloadRereadsTheConfig() throws Exception {
		// With a 1-second region, one egg appears before the write and one after it, both with the
		// old message. Only after the reload does the next egg use the new text, so the old
		// message is counted twice.
		String out = run("join alice op", "alice pos1", "alice pos2", "alice /easteregg region add 1", "wait 1",
				write("config.yml", "regioncreated: 'New egg at {X} {Y} {Z}'"), "wait 1", "console easteregg reload", "wait 1");
		assertEquals(2, count(out, "[alice] An easter egg appeared at 0 64 0 in world!"));
		assertTrue(out.split("\\[CONSOLE\\] The config has successfully been reloaded.")[1].contains("[alice] New egg at 0 64 0\n"));
	}

	@Test
	void otherSubCommandsGetTheUsage() throws Exception {
		String out = run("join alice op", "alice /easteregg", "alice /easteregg hide");
		// The bare command and an unknown sub-command each get the usage line once.
		assertEquals(2, count(out, "[alice] Usage: /easteregg <give/region/respawning/forcerespawn/reload>"));
	}

	@Test
	void restartRestoresWaitingEggsAndRegionsNamingTheCreator() throws Exception {
		// Saves a respawning egg that was never picked up, plus a region with a 60-second delay.
		// The second run then restores both from the files.
		String first = run("join alice op", "alice /easteregg give", "alice /easteregg respawning", "alice drop", "alice pos1", "alice pos2", "alice /easteregg region add 60");
		assertTrue(first.contains("- item \"Respawning Easter Egg\""));
		String out = run("join bob", "wait 178", "bob /easteregg", "wait 2");
		assertTrue(out.contains("[bob] An easter egg appeared at 0 64 0 in world!"));
		// The usage line after 178 seconds marks a point where the egg must not be back yet.
		assertFalse(out.split("\\[bob\\] Usage")[0].contains("is back"));
		assertTrue(out.contains("[bob] alice's easter egg is back at 0 64 0 in world!"));
	}

	@Test
	void restoredEggWhoseDelayPassedIsBackAtOnce() throws Exception {
		run("join alice op", "alice /easteregg give", "alice /easteregg respawning", "alice drop");
		// A pickup time long past, so the egg's delay has already run out when the server starts.
		String eggs = Files.readString(data("eggs.yml").toPath()).replaceAll("pickup: \\d+", "pickup: 1000");
		write("eggs.yml", eggs).run();
		String out = run("console easteregg forcerespawn");
		// The egg is respawned at start-up before any command, which leaves forcerespawn nothing
		// to do.
		assertTrue(out.startsWith("+ item \"Respawning Easter Egg\""));
		assertTrue(out.contains("[CONSOLE] There isn't any easter egg waiting for a respawn."));
	}

	@Test
	void eggsNeitherMergeNorDespawn() throws Exception {
		String out = run("join alice op", "alice /easteregg give", "alice drop", "alice drop", "alice /easteregg respawning", "alice drop", "alice drop", "alice pos1", "alice pos2", "alice /easteregg region add 300", "wait 600");
		// Unprotected, the dropped eggs would go at 300 seconds, before the automatic egg at 600
		assertFalse(out.contains("merged"));
		// The first removal in the whole output is the automatic egg at 600 seconds, so none of
		// the four dropped eggs went before it.
		assertTrue(out.split("- item ")[1].startsWith("\"Automatic Easter Egg\""));
	}

	@Test
	void rewardsAreDrawnByChanceWeight() throws Exception {
		// A reward with chance 0 is never drawn; one with no chance key is drawn every time. Eight
		// drops found by one pickup give eight messages.
		String config = "rewards:\n  never:\n    chance: 0\n    message: never\n  unweighted:\n    message: unweighted\n";
		write("config.yml", config).run();
		String out = run("join alice op", "join bob", "alice /easteregg give",
				"alice drop", "alice drop", "alice drop", "alice drop", "alice drop", "alice drop", "alice drop", "alice drop", "bob pickup");
		assertEquals(8, count(out, "[bob] unweighted"));
		assertFalse(out.contains("[bob] never"));
	}

	@Test
	void lowestFreeIdIsReused() throws Exception {
		// Eggs get ids 0 and 1, the clear empties them, and the next drop takes 0 again. Regions
		// 0, 1 and 2 are added, 1 is removed, and the delay-7 region takes the freed 1.
		run("join alice op", "alice /easteregg give", "alice drop", "alice /easteregg respawning", "alice drop", "console easteregg clear", "alice drop",
				"alice pos1", "alice pos2", "alice /easteregg region add", "alice /easteregg region add", "alice /easteregg region add",
				"alice /easteregg region remove 1", "alice /easteregg region add 7");
		assertEquals(List.of("0"), List.copyOf(yaml("eggs.yml").getKeys(false)));
		assertEquals(7, yaml("regions.yml").getInt("1.delay"));
		assertEquals(3, yaml("regions.yml").getKeys(false).size());
	}

	@Test
	void creatorCannotFindOwnEggAndIsToldEveryThreeSeconds() throws Exception {
		// The two quick pickups give one message. The Runnable then sleeps 3.1 real seconds, so
		// the third pickup gets a second message.
		String out = run("join alice op", "alice /easteregg give", "alice drop", "alice pickup", "alice pickup", (Runnable) () -> {
			try {
				Thread.sleep(3100);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}, "alice pickup");
		assertEquals(2, count(out, "[alice] You cannot pickup an egg your created yourself."));
		assertFalse(out.contains("CONSOLE ran"));
	}

	@Test
	void subCommandsRefuseWithoutPermissionOrAPlayer() throws Exception {
		// Eight sub-commands refused for bob, who is not op; the console is refused the three that
		// need a player.
		String out = run("join bob", "bob /easteregg give", "bob /easteregg region add", "bob /easteregg region remove 0", "bob /easteregg region list",
				"bob /easteregg respawning", "bob /easteregg forcerespawn", "bob /easteregg clear", "bob /easteregg reload",
				"console easteregg give", "console easteregg region list", "console easteregg respawning");
		assertEquals(8, count(out, "[bob] " + REFUSED));
		assertEquals(3, count(out, "[CONSOLE] You must be a player to use this command."));
	}

	@Test
	void regionCommandsReportBadArguments() throws Exception {
		String out = run("join alice op", "alice /easteregg region add", "alice /easteregg region list", "alice pos1", "alice pos2",
				"alice /easteregg region add soon", "alice /easteregg region remove", "alice /easteregg region remove one",
				"alice /easteregg region remove 4", "alice /easteregg region");
		assertEquals(1, count(out, "[alice] Please use WorldEdit to select a region first."));
		assertTrue(out.contains("[alice] No region has been created, use /easteregg region add [delay] first."));
		// The bad delay creates nothing, so the next reply belongs to remove without an id.
		assertTrue(out.contains("[alice] The delay is invalid, please use a valid number of seconds.\n[alice] Please provide a valid region id"));
		assertTrue(yaml("regions.yml").getKeys(false).isEmpty());
		assertTrue(out.contains("[alice] Please provide a valid region id, from /easteregg region list."));
		assertTrue(out.contains("[alice] The region id is invalid, please use a valid number."));
		assertTrue(out.contains("[alice] Please provide an existing region id, from /easteregg region list."));
		// The bare region command ends with its own usage line.
		assertTrue(out.endsWith("[alice] Usage: /easteregg region <add/remove/list> [delay/id]\n"));
	}
}
