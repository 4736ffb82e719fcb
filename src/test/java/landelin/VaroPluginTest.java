package landelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plugin into the stand-in server, as from plugins/, and drives it with console lines and ticks. */
class VaroPluginTest {
	/**
	 * Fresh for each test, so one test's config.yml never reaches another.
	 */
	@TempDir
	File folder;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	@BeforeEach
	void start() throws Exception {
		server = new Server(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
		server.load(getClass().getClassLoader());
	}

	/** Returns what the server printed while it handled the lines. */
	private String console(String... lines) {
		// Clearing first drops the enable message and any output from earlier steps.
		out.reset();
		for (String line : lines) {
			server.handle(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private String ticks(int count) {
		out.reset();
		for (int i = 0; i < count; i++) {
			server.tick();
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private Path configPath() {
		return folder.toPath().resolve("plugins/VaroPlugin/config.yml");
	}

	private String config() throws IOException {
		return Files.readString(configPath());
	}

	@Test
	void enablingWritesHeaderAndDefaultsButKeepsExistingValues() throws Exception {
		assertTrue(config().startsWith("# VaroPlugin - Config.yml > Be careful when changing things!\n"));
		for (String value : new String[] { "countdown: The game starts in\n", "start: The game starts!\n",
				"register: You have registered %player% successfully!\n", "create: The world has been configured" }) {
			assertTrue(config().contains(value), value);
		}
		// Keeps only a changed register message, to see which values the next start adds back.
		Files.writeString(configPath(), "VaroConfig:\n  messages:\n    register: Hallo %player%\n");
		start();
		assertTrue(config().contains("register: Hallo %player%\n"));
		assertTrue(config().contains("countdown: The game starts in\n"));
		assertTrue(config().startsWith("# VaroPlugin"));
	}

	@Test
	void varoAloneHintsAtHelpWhichIsForOpsOnly() {
		assertEquals("[Alice] [Varo] Type /varo help!\n", console("as Alice varo"));
		// Bob is no op, so he gets only the usage line, with /varo in place of <command>.
		assertEquals("[Bob] /varo help\n", console("as Bob varo help"));
		assertEquals("[Varo] Type /varo help!\n", console("varo"));
		assertTrue(console("op Alice", "as Alice varo help").contains("[Alice] [Varo] Varo Help\n[Alice]    Commands:\n"));
	}

	@Test
	void createFlagsTheNamedWorld() {
		// The rg and region lines are commands the plugin dispatches. No plugin here declares
		// them, so the server prints them.
		assertEquals("""
				Made Alice a server operator
				rg flag __global__ build -w arena deny
				rg flag __global__ pvp -w arena deny
				region flag __global__ invincible -w arena allow
				[Alice] [Varo] The world has been configured for the Varo Event! Building and PVP is denied and Invincibility is allowed until the game starts with /varo start!
				""", console("op Alice", "as Alice varo create arena"));
	}

	@Test
	void registerGivesTwoLivesAndNeedsAName() throws IOException {
		assertTrue(console("op Alice", "as Alice varo register Bob").endsWith("[Alice] [Varo] You have registered Bob successfully!\n"));
		assertTrue(config().contains("2Leben:\n  Bob: true\n1Leben:\n  Bob: false\n"));
		// Without a name, the command falls back to the usage line.
		assertEquals("[Alice] /varo help\n", console("as Alice varo register"));
	}

	@Test
	void statsShowTheLivesLeft() {
		console("op Alice", "op Bob", "as Alice varo register Bob");
		assertTrue(console("as Alice varo stats Bob").endsWith("[Alice] [Varo] Leben von Bob: 2.\n"));
		// Alice kills Bob, which costs him one of his two lives.
		console("kill Bob Alice");
		assertTrue(console("as Alice varo stats Bob").endsWith("[Alice] [Varo] Leben von Bob: 1.\n"));
		// Without a name, Bob sees his own stats, and the lines use his name, not the nickname
		// Bobby.
		assertEquals("[Bob] [Varo] Zeige Statistiken von Bob:\n[Bob] [Varo] Leben von Bob: 1.\n", console("nick Bob Bobby", "as Bob varo stats"));
		assertTrue(console("as Alice varo stats Carl").endsWith("Der Spieler Carl ist entweder raus oder hat nicht am Varo Event teilgenommen!\n"));
	}

	@Test
	void startCountsDownOneSecondApartThenOpensTheCreatedWorld() throws Exception {
		console("op Alice", "as Alice varo create arena");
		// The restart shows that the world named by create still reaches start. The new server
		// forgets ops, so Alice is made op again.
		start();
		console("op Alice", "as Alice varo start");
		// Trace: 10s on tick 1, 9s on tick 20, then every 20 ticks down to 1s on tick 180, and the
		// start with the allow flags on tick 200.
		assertEquals("[Broadcast] [Varo] The game starts in 10s!\n", ticks(1));
		for (int second = 9; second >= 1; second--) {
			assertEquals("", ticks(second == 9 ? 18 : 19));
			assertEquals("[Broadcast] [Varo] The game starts in " + second + "s!\n", ticks(1));
		}
		assertEquals("", ticks(19));
		assertEquals("""
				[Broadcast] [Varo] The game starts!
				rg flag __global__ build -w arena allow
				rg flag __global__ pvp -w arena allow
				region flag __global__ invincible -w arena deny
				""", ticks(1));
		// Nothing more is scheduled after the start.
		assertEquals("", ticks(100));
	}

	@Test
	void killsByAPlayerCostALifeThenBanAlsoAfterARestart() throws Exception {
		console("op Alice", "as Alice varo register Bob", "nick Bob Bobby");
		// A death with no killer keeps the plain death message and costs no life.
		assertEquals("[Broadcast] Bob died\n", console("kill Bob"));
		assertTrue(config().contains("2Leben:\n  Bob: true\n"));
		assertEquals("[Broadcast] [Varo] Bobby hat ein Leben weniger!\n[Broadcast] [Varo] Bobby wurde von Alice getötet!\n",
				console("kill Bob Alice"));
		assertTrue(config().contains("2Leben:\n  Bob: false\n1Leben:\n  Bob: true\n"));
		// After the restart Bob is on his last life, and the nickname has to be set again for the
		// messages to show Bobby.
		start();
		// The last life gives a ban line, printed because no plugin declares ban, and then the out
		// message.
		assertEquals("""
				ban Bob Du bist raus!
				[Broadcast] [Varo] Der Spieler Bobby ist raus!
				[Broadcast] [Varo] Bobby wurde von Alice getötet!
				""", console("nick Bob Bobby", "kill Bob Alice"));
		assertTrue(config().contains("1Leben:\n  Bob: false\n"));
		// Once Bob is out, further kills only report the killer, with no second ban.
		assertEquals("[Broadcast] [Varo] Bobby wurde von Alice getötet!\n", console("kill Bob Alice"));
		// An unregistered player likewise gets only the kill message.
		assertEquals("[Broadcast] [Varo] Carl wurde von Alice getötet!\n", console("kill Carl Alice"));
	}

	@Test
	void stopWritesBothMapsIntoTheConfig() throws IOException {
		console("op Alice", "as Alice varo register Bob");
		// With the file gone, only the save on stop can bring back both maps.
		Files.delete(configPath());
		console("stop");
		assertTrue(config().contains("2Leben:\n  Bob: true\n1Leben:\n  Bob: false\n"));
	}
}
