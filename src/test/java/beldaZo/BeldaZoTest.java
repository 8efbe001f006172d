/*
 * Runs the plug-in end to end through ConsoleHost by typing host lines and checking what gets
 * printed, which is captured by pointing System.out at an in-memory buffer. Every test gets a
 * fresh host in a new temporary folder, so operators, blocks, config and pending restorations
 * never carry over from one test to the next. The helpers reset that buffer on each call, so each
 * check sees only the reply to its own lines.
 */
package beldaZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.ChatColor;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import host.ConsoleHost;

/**
 * Drives the plug-in through the console host, with lines as a user types them.
 */
public class BeldaZoTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private final PrintStream standardOutput = System.out;
	private ConsoleHost host;

	@Before
	public void startHost() throws Exception {
		// Autoflush and UTF-8 let type read each println at once and decode the section sign that
		// starts ChatColor codes.
		System.setOut(new PrintStream(output, true, "UTF-8"));
		host = new ConsoleHost(folder.getRoot());
	}

	@After
	public void restoreOutput(){
		// Without this, later tests would print into this test's buffer.
		System.setOut(standardOutput);
	}

	private String type(String... lines) throws Exception {
		// Drops earlier output, including the host's Enabling line, so only the replies to these
		// lines are returned.
		output.reset();
		for(String line : lines){
			host.handle(line);
		}
		return output.toString("UTF-8");
	}

	/** The id and data of the block at x y z, as "id:data". */
	private String block(String at) throws Exception {
		// For example, the host prints "2 63 2 is 1:0", which leaves "1:0".
		return type("block " + at).trim().replace(at + " is ", "");
	}

	private void expect(String line, String reply) throws Exception {
		String out = type(line);
		assertTrue(out, out.contains(reply));
	}

	private void assertWool(String at) throws Exception {
		String[] wool = block(at).split(":");
		assertEquals("35", wool[0]);
		// Any data value below 16 passes, so the test does not fix a colour.
		assertTrue(Integer.parseInt(wool[1]) < 16);
	}

	@Test
	public void enableRegistersThePermissionsAndWritesTheConfig() throws Exception {
		assertTrue(new String(Files.readAllBytes(new File(folder.getRoot(), "plugins/BeldaZo/config.yml").toPath()), "UTF-8").contains("wools: 16"));
		// As an operator, alice holds every permission the plug-in added, so none of the three
		// commands is refused.
		assertFalse(type("op alice", "alice /walkwool names", "alice /eggwool names", "alice /beldazo").contains("You need permission"));
	}

	@Test
	public void walkWoolCommand() throws Exception {
		type("op alice");
		expect("alice /walkwool on", "will now turn into Wool");
		expect("alice /walkwool on", "WalkWool is already enabled!");
		expect("alice /walkwool names", "using WalkWool: " + ChatColor.GREEN + "{alice}");
		expect("alice /walkwool toggle", "on: " + ChatColor.GREEN + "true");
		expect("alice /walkwool off", "will no longer turn into Wool.");
		expect("alice /walkwool off", "WalkWool is already disabled!");
		expect("alice /walkwool", "Usage: " + ChatColor.GREEN + "/walkwool on/off/toggle/names");
		// An unknown argument gets the same usage reply as no argument.
		expect("alice /walkwool jump", "Usage: ");
	}

	@Test
	public void eggWoolCommand() throws Exception {
		type("op alice");
		expect("alice /eggwool on", "will now turn into Wool");
		expect("alice /eggwool on", "EggWool is already enabled!");
		expect("alice /eggwool names", "using EggWool: " + ChatColor.GREEN + "{alice}");
		expect("alice /eggwool toggle", "on: " + ChatColor.GREEN + "true");
		expect("alice /eggwool off", "will no longer turn into Wool.");
		expect("alice /eggwool off", "EggWool is already disabled!");
		expect("alice /eggwool on off", "Usage: " + ChatColor.GREEN + "/eggwool on/off/toggle/names");
	}

	@Test
	public void beldaZoCommand() throws Exception {
		type("op alice");
		expect("alice /beldazo", "/beldazo version/help/reload");
		expect("alice /beldazo help", "Commands available:");
		expect("alice /beldazo version", "Version:" + ChatColor.GREEN + "1.0");
		expect("alice /beldazo reload", "Reloaded!");
		expect("alice /beldazo help me", "Usage: ");
	}

	@Test
	public void playersWithoutThePermissionAreRefused() throws Exception {
		// The "] " shows that the refusal went to bob himself and was printed after his name
		// prefix.
		expect("bob /walkwool on", "] You need permission to do this.");
		expect("bob /eggwool on", "You need permission");
		expect("bob /beldazo", "You need permission");
	}

	@Test
	public void commandsFromTheConsoleAreRefused() throws Exception {
		// Compared whole because the console sender prints messages bare, so this must be the
		// plug-in's only output.
		assertEquals("[BeldaZo] Commands can only be entered by players.\n", type("console /walkwool on"));
	}

	@Test
	public void walkingTurnsTheBlockIntoWoolForSixtyTicks() throws Exception {
		// Standing at y 64 puts alice on block 2 63 2, which is stone in the flat world.
		type("op alice", "alice /walkwool on", "alice move 2.5 64 2.5");
		assertWool("2 63 2");
		type("tick 59");
		assertWool("2 63 2");
		// Restored on the sixtieth tick: still wool after 59 ticks, stone after one more.
		type("tick 1");
		assertEquals("1:0", block("2 63 2"));
		// stop drops every pending task, so the plug-in must restore this block itself when it is
		// disabled.
		type("alice move 3.5 64 3.5", "stop");
		assertEquals("1:0", block("3 63 3"));
	}

	@Test
	public void walkingLeavesBedrockAndBlocksUnderFlowers() throws Exception {
		type("op alice", "alice /walkwool on", "set 3 64 3 38", "alice move 3.5 64 3.5");
		assertEquals("1:0", block("3 63 3"));
		// Standing at y 1 puts alice on 4 0 4, which the flat world makes bedrock.
		expect("alice move 4.5 1 4.5", "You are not allowed to change Bedrock!");
		assertEquals("7:0", block("4 0 4"));
	}

	@Test
	public void eggTurnsTheBlockItHitsIntoWoolForSixtyTicks() throws Exception {
		type("op alice", "alice /eggwool on");
		// The egg falls straight down from 5.5 64.5 5.5, so the block below it, 5 63 5, is
		// expected to turn into wool.
		expect("alice egg 5.5 64.5 5.5 0 -1 0", "The chick's spawn was cancelled.");
		assertWool("5 63 5");
		type("tick 60");
		assertEquals("1:0", block("5 63 5"));
	}

	@Test
	public void eggLeavesBlocksUnderFlowersAndBedrockAndTakesItsColoursFromTheConfig() throws Exception {
		type("op alice", "alice /eggwool on", "set 8 64 8 38", "alice egg 8.5 64.5 8.5 0 -1 0");
		assertEquals("1:0", block("8 63 8"));
		expect("alice egg 6.5 1.5 6.5 0 -1 0", "You are not allowed to change Bedrock!");
		// With only one wool value configured, the reload should make every egg give data 0.
		Files.write(new File(folder.getRoot(), "plugins/BeldaZo/config.yml").toPath(), "wools: 1\n".getBytes("UTF-8"));
		type("alice /beldazo reload", "alice egg 5.5 64.5 5.5 0 -1 0");
		assertEquals("35:0", block("5 63 5"));
	}

	@Test
	public void eggsHatchNoChicks() throws Exception {
		// Nobody is an operator or has EggWool on, yet the chick's spawn is still cancelled.
		expect("bob egg 5.5 64.5 5.5 0 -1 0", "The chick's spawn was cancelled.");
	}

	@Test
	public void temporaryWoolCannotBeBrokenUntilRestored() throws Exception {
		type("op alice", "alice /walkwool on", "alice move 2.5 64 2.5");
		// The wool under alice can't be broken while its restoration is pending.
		assertEquals("The break was cancelled.\n", type("alice break 2 63 2"));
		type("tick 60");
		assertEquals("The block was broken.\n", type("alice break 2 63 2"));
		// Once the break goes through, the host leaves air, id 0.
		assertEquals("0:0", block("2 63 2"));
	}
}
