/*
 * Runs the plug-in end to end against StandInGame: each test builds it through
 * EssentialsPlusLauncher.load, posts game ticks by hand, and checks the chat text, caught from
 * standard output, and the rows of known-tiles.jsonl. Each test starts from an emptied client
 * folder, and its scheduler is stopped afterwards.
 */
package com.example.essentialsplus;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Injector;

import game.StandInGame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.stream.Stream;

import net.runelite.api.GameObject;
import net.runelite.api.Tile;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GameTick;
import net.runelite.client.RuneLite;
import net.runelite.client.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// RUNELITE_DIR lies under target/ here (Surefire sets user.home).
public class EssentialsPlusPluginTest
{
	private static final Path DIR = RuneLite.RUNELITE_DIR.toPath();
	private static final Path FILE = DIR.resolve("plugin-data/essentialsplus/known-tiles.jsonl");

	private final PrintStream out = System.out;
	private final ByteArrayOutputStream chat = new ByteArrayOutputStream();
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private EventBus eventBus;

	@Before
	public void emptyClientFolder() throws Exception
	{
		if (Files.exists(DIR))
		{
			try (Stream<Path> paths = Files.walk(DIR))
			{
				// Reverse order visits children before their parents, so each directory is already
				// empty by the time it is deleted.
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		System.setOut(new PrintStream(chat, true));
	}

	@After
	public void restore()
	{
		System.setOut(out);
		executor.shutdownNow();
	}

	private EssentialsPlusPlugin start(StandInGame game)
	{
		Injector injector = EssentialsPlusLauncher.load(game, executor);
		eventBus = injector.getInstance(EventBus.class);
		EssentialsPlusPlugin plugin = injector.getInstance(EssentialsPlusPlugin.class);
		plugin.startUp();
		return plugin;
	}

	// What chat shows for one tick
	private String tick()
	{
		// Reset first so only this tick's text is returned; trim drops the line break, and a tick
		// that prints nothing gives an empty string.
		chat.reset();
		eventBus.post(new GameTick());
		return chat.toString().trim();
	}

	private static JsonObject row(int x, int y) throws Exception
	{
		return Files.readAllLines(FILE).stream()
			.map(line -> JsonParser.parseString(line).getAsJsonObject())
			.filter(row -> row.get("x").getAsInt() == x && row.get("y").getAsInt() == y)
			.findFirst().get();
	}

	@Test
	public void startRecordsAndShutDownWritesAndStopsRecording() throws Exception
	{
		StandInGame game = new StandInGame(new WorldPoint(3200, 3200, 0));
		EssentialsPlusPlugin plugin = start(game);
		// Centre 3200 gives scene x and y from 3196 to 3203, so all 8 by 8 = 64 tiles are new.
		assertEquals("Tile Memory: +64 tiles (64 total)", tick());
		plugin.shutDown();
		assertEquals(64, Files.readAllLines(FILE).size());

		// The scene moves to unseen tiles, but the plug-in is off the event bus.
		game.getTiles()[0] = new StandInGame(new WorldPoint(3300, 3300, 0)).getTiles()[0];
		// Plane 0 now holds unseen tiles around 3300, so an empty result means the tick no longer
		// reached the memory.
		assertEquals("", tick());
	}

	@Test
	public void tickCapturesEachTileOnce() throws Exception
	{
		StandInGame game = new StandInGame(new WorldPoint(3201, 3200, 1));
		EssentialsPlusPlugin plugin = start(game);
		assertEquals("Tile Memory: +64 tiles (64 total)", tick());
		assertEquals("", tick());
		plugin.shutDown();

		// With centre x 3201 the scene starts at 3197, so index 4 is x 3201, y 3200, the one tile
		// holding objects.
		Tile tile = game.getTiles()[1][4][4];
		int[][] heights = game.getTileHeights()[1];
		JsonObject row = row(3201, 3200);
		assertEquals(game.getOverlayIds()[1][4][4], row.get("overlayId").getAsInt());
		assertEquals(game.getTileShapes()[1][4][4], row.get("tileShape").getAsInt());
		// The four corners come from height indices [4][4], [5][4], [4][5] and [5][5] of the grid
		// one wider than the tiles.
		assertEquals("[" + heights[4][4] + "," + heights[5][4] + "," + heights[4][5] + "," + heights[5][5] + "]",
			row.get("cornerHeights").toString());
		// Seed 3201 + 3200 = 6401 leaves 2 after dividing by 3, so this tile has a paint rather
		// than a model.
		assertEquals(tile.getSceneTilePaint().getSwColor(), row.getAsJsonObject("paint").get("southWestColor").getAsInt());
		assertEquals(4, row.getAsJsonArray("objects").size());
		JsonObject object = row.getAsJsonArray("objects").get(3).getAsJsonObject();
		GameObject gameObject = tile.getGameObjects()[0];
		assertEquals("game", object.get("type").getAsString());
		assertEquals("Object " + gameObject.getId(), object.get("name").getAsString());
		assertEquals(gameObject.getOrientation(), object.get("orientation").getAsInt());
		assertEquals(gameObject.sizeX(), object.get("sizeX").getAsInt());
		assertEquals(gameObject.sizeY(), object.get("sizeY").getAsInt());
	}

	@Test
	public void saverWritesWhileRunningAndKeepsRowsWhenSavingFails() throws Exception
	{
		// A plain file takes the data folder's path, so the first save fails.
		Files.createDirectories(FILE.getParent().getParent());
		Files.createFile(FILE.getParent());
		start(new StandInGame(new WorldPoint(3200, 3200, 0)));
		tick();
		// Long enough for at least one run of the 5-second saver while the data folder's path is
		// blocked.
		Thread.sleep(6000);
		Files.delete(FILE.getParent());
		Thread.sleep(5500);
		// The blocker is gone before the next run, which must still write all 64 rows captured
		// before the failed save.
		assertEquals(64, Files.readAllLines(FILE).size());
	}

	@Test
	public void nextStartLoadsTheFileAndAddsOnlyUnseenTiles() throws Exception
	{
		EssentialsPlusPlugin first = start(new StandInGame(new WorldPoint(3200, 3200, 0)));
		tick();
		first.shutDown();
		List<String> lines = Files.readAllLines(FILE);
		lines.add(0, "{malformed");
		lines.add(lines.get(1));
		Files.write(FILE, lines);

		start(new StandInGame(new WorldPoint(3204, 3200, 0)));
		// The new scene, x 3200 to 3207, overlaps 3200 to 3203, so 4 by 8 = 32 tiles are new; 96
		// shows the malformed and duplicate lines added none.
		assertEquals("Tile Memory: +32 tiles (96 total)", tick());
	}

	@Test
	public void settingOffRecordsNothing() throws Exception
	{
		Files.createDirectories(DIR);
		Files.write(DIR.resolve("settings.properties"), List.of("essentialsplus.knownTileMemory=false"));
		start(new StandInGame(new WorldPoint(3200, 3200, 0)));
		assertEquals("", tick());
	}

	@Test
	public void recordsTilesOnTheMapOnlyKeepsRegionsApartAndIdsUnsigned() throws Exception
	{
		// Rows off the map or its planes, and one a region west of a scene tile at the same offset
		Files.createDirectories(FILE.getParent());
		// Row x 16314, y 0 is 64 tiles west of scene tile 16378, y 0, at the same offset in the
		// next region.
		Files.write(FILE, List.of("{\"x\":-1,\"y\":0}", "{\"x\":16384,\"y\":0}", "{\"x\":0,\"y\":16384}",
			"{\"x\":0,\"y\":0,\"plane\":4}", "{\"x\":0,\"y\":0,\"plane\":-1}", "{\"x\":16314,\"y\":0}"));
		StandInGame game = new StandInGame(new WorldPoint(16382, 2, 0));
		// 40000 does not fit a signed short and is stored as -25536; the row must read it back as
		// 40000.
		game.getUnderlayIds()[0][4][4] = (short) 40000;
		// Scene x runs 16378 to 16385 and y -2 to 5; six of each are on the map, and the 37th tile
		// is the x 16314 row.
		EssentialsPlusPlugin plugin = start(game);

		// The scene reaches past x 16383 and below y 0: 6 by 6 of its tiles are on the map.
		assertEquals("Tile Memory: +36 tiles (37 total)", tick());
		plugin.shutDown();
		assertEquals(40000, row(16382, 2).get("underlayId").getAsInt());
	}
}
