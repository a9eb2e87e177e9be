/*
 * Records every map tile seen while logged in. Each world coordinate is marked in a per-region bit
 * set, and a JSON snapshot of each newly seen tile is appended to a JSON-lines file. load()
 * replays that file to rebuild the bit sets. onGameTick scans the loaded scene, captures terrain,
 * paint, model and object data for unmarked tiles into a pending list, and posts a console count.
 * start() schedules savePending every five seconds; stop() cancels that schedule and flushes once
 * more. The object monitor guards regions, pending and knownTileCount, while saveLock keeps
 * appends to the file one at a time.
 */
package com.example.essentialsplus.helpers;

import com.example.essentialsplus.EssentialsPlusConfig;
import com.google.gson.Gson;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.runelite.api.ChatMessageType;
import net.runelite.api.Client;
import net.runelite.api.DecorativeObject;
import net.runelite.api.GameObject;
import net.runelite.api.GameState;
import net.runelite.api.GroundObject;
import net.runelite.api.ObjectComposition;
import net.runelite.api.Point;
import net.runelite.api.Scene;
import net.runelite.api.SceneTileModel;
import net.runelite.api.SceneTilePaint;
import net.runelite.api.Tile;
import net.runelite.api.TileObject;
import net.runelite.api.WallObject;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GameTick;
import net.runelite.client.RuneLite;
import net.runelite.client.chat.ChatMessageBuilder;
import net.runelite.client.chat.ChatMessageManager;
import net.runelite.client.chat.QueuedMessage;
import net.runelite.client.eventbus.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class KnownTileMemory
{
	private static final Logger log = LoggerFactory.getLogger(KnownTileMemory.class);
	/**
	 * Rows are appended one JSON object per line and never rewritten, so the file grows with every
	 * batch.
	 */
	private static final Path TILE_FILE = RuneLite.RUNELITE_DIR.toPath()
		.resolve("plugin-data")
		.resolve("essentialsplus")
		.resolve("known-tiles.jsonl");
	private static final int TILES_PER_REGION = 64;

	private final Client client;
	private final EssentialsPlusConfig config;
	private final ChatMessageManager chatMessageManager;
	private final ScheduledExecutorService executor;
	private final Gson gson;
	/**
	 * Keyed by (x >> 6) << 8 | (y >> 6); each value holds one bit per tile for up to four planes.
	 */
	private final Map<Integer, RegionTiles> regions = new HashMap<>();
	/**
	 * Snapshots captured but not yet written. onGameTick fills it under this monitor and
	 * savePending drains it.
	 */
	private final List<TileData> pending = new ArrayList<>();
	/**
	 * Held for a whole write, so the scheduled task and stop() never append at the same time, and
	 * a failed batch is put back before the next batch is taken.
	 */
	private final Object saveLock = new Object();
	private ScheduledFuture<?> saveTask;
	/**
	 * Counts distinct coordinates accepted by remember, from both load and game ticks.
	 */
	private long knownTileCount;

	@Inject
	public KnownTileMemory(
		Client client,
		EssentialsPlusConfig config,
		ChatMessageManager chatMessageManager,
		ScheduledExecutorService executor,
		Gson gson)
	{
		this.client = client;
		this.config = config;
		this.chatMessageManager = chatMessageManager;
		this.executor = executor;
		this.gson = gson;
	}

	/**
	 * A missing file leaves memory empty. Each line is parsed on its own, so a malformed row is
	 * skipped without losing the rest. An IOException partway through keeps the tiles already
	 * read.
	 */
	public synchronized void load()
	{
		if (!Files.exists(TILE_FILE))
		{
			return;
		}

		long loaded = 0;
		try (BufferedReader reader = Files.newBufferedReader(TILE_FILE, StandardCharsets.UTF_8))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				try
				{
					TileData tile = gson.fromJson(line, TileData.class);
					// remember returns false for repeated or out-of-range coordinates, so loaded
					// counts only new tiles.
					if (tile != null && remember(tile.x, tile.y, tile.plane))
					{
						loaded++;
					}
				}
				catch (RuntimeException e)
				{
					log.debug("Ignoring malformed known-tile row", e);
				}
			}
			log.info("Loaded {} known map tiles from {}", loaded, TILE_FILE);
		}
		catch (IOException e)
		{
			log.warn("Failed to load known map tiles from {}", TILE_FILE, e);
		}
	}

	/**
	 * Cancelling any earlier task first means calling start twice leaves only one schedule. With a
	 * fixed delay, each run begins five seconds after the previous one ends.
	 */
	public void start()
	{
		if (saveTask != null)
		{
			saveTask.cancel(false);
		}
		saveTask = executor.scheduleWithFixedDelay(this::savePending, 5, 5, TimeUnit.SECONDS);
	}

	/**
	 * cancel(false) lets a save already running finish. The following savePending then waits on
	 * saveLock and writes whatever is still pending.
	 */
	public void stop()
	{
		ScheduledFuture<?> task = saveTask;
		saveTask = null;
		if (task != null)
		{
			task.cancel(false);
		}
		savePending();
	}

	@Subscribe
	public void onGameTick(GameTick event)
	{
		if (!config.knownTileMemory() || client.getGameState() != GameState.LOGGED_IN)
		{
			return;
		}

		Scene scene = client.getScene();
		Tile[][][] tiles = scene == null ? null : scene.getTiles();
		if (tiles == null)
		{
			return;
		}

		int added = 0;
		long total = 0;
		// The whole scan runs under the monitor, so the save thread never sees pending or the
		// count half-updated.
		synchronized (this)
		{
			for (Tile[][] planeTiles : tiles)
			{
				if (planeTiles == null)
				{
					continue;
				}

				for (Tile[] row : planeTiles)
				{
					if (row == null)
					{
						continue;
					}

					for (Tile tile : row)
					{
						if (tile == null)
						{
							continue;
						}

						WorldPoint point = tile.getWorldLocation();
						// Checking first avoids building a full snapshot for tiles already known.
						if (point == null || isRemembered(point.getX(), point.getY(), point.getPlane()))
						{
							continue;
						}

						TileData data = captureTile(tile, scene, point);
						// Coordinates outside the valid range pass isRemembered but fail here, so
						// their snapshot is discarded.
						if (remember(point.getX(), point.getY(), point.getPlane()))
						{
							pending.add(data);
							added++;
						}
					}
				}
			}

			if (added > 0)
			{
				// Read inside the lock, so the message total includes this tick's additions.
				total = knownTileCount;
			}
		}

		if (added > 0)
		{
			String message = new ChatMessageBuilder()
				.append(new Color(0x66CCFF), "Tile Memory: +" + added + " tiles (" + total + " total)")
				.build();
			chatMessageManager.queue(QueuedMessage.builder()
				.type(ChatMessageType.CONSOLE)
				.runeLiteFormattedMessage(message)
				.build());
		}
	}

	/**
	 * Scene arrays are indexed [plane][sceneX][sceneY] using the tile's plane. Without a scene
	 * location, the id, shape and height fields keep their -1 or null defaults.
	 */
	private TileData captureTile(Tile tile, Scene scene, WorldPoint point)
	{
		TileData data = new TileData();
		data.x = point.getX();
		data.y = point.getY();
		data.plane = point.getPlane();
		data.renderLevel = tile.getRenderLevel();
		// Region coordinates are world coordinates divided by 64; for example, x = 3222 gives 3222
		// >> 6 = 50.
		data.regionX = point.getX() >> 6;
		data.regionY = point.getY() >> 6;

		Point sceneLocation = tile.getSceneLocation();
		if (sceneLocation != null)
		{
			int sx = sceneLocation.getX();
			int sy = sceneLocation.getY();
			data.sceneX = sx;
			data.sceneY = sy;
			data.underlayId = valueAt(scene.getUnderlayIds(), tile.getPlane(), sx, sy, -1);
			data.overlayId = valueAt(scene.getOverlayIds(), tile.getPlane(), sx, sy, -1);
			data.tileShape = valueAt(scene.getTileShapes(), tile.getPlane(), sx, sy, -1);
			// Heights are read at the four grid corners of the tile, not only at its own cell.
			data.cornerHeights = cornerHeights(scene.getTileHeights(), tile.getPlane(), sx, sy);
		}

		SceneTilePaint paint = tile.getSceneTilePaint();
		if (paint != null)
		{
			PaintData paintData = new PaintData();
			paintData.southWestColor = paint.getSwColor();
			paintData.southEastColor = paint.getSeColor();
			paintData.northWestColor = paint.getNwColor();
			paintData.northEastColor = paint.getNeColor();
			paintData.textureId = paint.getTexture();
			paintData.flat = paint.isFlat();
			data.paint = paintData;
		}

		SceneTileModel model = tile.getSceneTileModel();
		if (model != null)
		{
			ModelData modelData = new ModelData();
			modelData.underlayId = model.getModelUnderlay();
			modelData.overlayId = model.getModelOverlay();
			modelData.shape = model.getShape();
			modelData.rotation = model.getRotation();
			// Each array is cloned, so the snapshot holds its own copy rather than the array the
			// model returned.
			modelData.faceX = copy(model.getFaceX());
			modelData.faceY = copy(model.getFaceY());
			modelData.faceZ = copy(model.getFaceZ());
			modelData.vertexX = copy(model.getVertexX());
			modelData.vertexY = copy(model.getVertexY());
			modelData.vertexZ = copy(model.getVertexZ());
			modelData.triangleColorA = copy(model.getTriangleColorA());
			modelData.triangleColorB = copy(model.getTriangleColorB());
			modelData.triangleColorC = copy(model.getTriangleColorC());
			modelData.triangleTextureIds = copy(model.getTriangleTextureId());
			// Only tiles with a model get a rotation; the rest keep -1.
			data.tileRotation = modelData.rotation;
			data.model = modelData;
		}

		addObjects(data, tile);
		return data;
	}

	/**
	 * Adds at most one wall, one decorative and one ground object, then every non-null entry of
	 * the game-object array. Only walls pass two orientations, and only game objects pass their
	 * own size.
	 */
	private void addObjects(TileData tileData, Tile tile)
	{
		WallObject wall = tile.getWallObject();
		if (wall != null)
		{
			ObjectData object = objectData("wall", wall, wall.getOrientationA(), wall.getOrientationB(), 1, 1);
			object.config = wall.getConfig();
			tileData.objects.add(object);
		}

		DecorativeObject decorative = tile.getDecorativeObject();
		if (decorative != null)
		{
			ObjectData object = objectData("decorative", decorative, -1, -1, 1, 1);
			object.offsetX = decorative.getXOffset();
			object.offsetY = decorative.getYOffset();
			object.offsetX2 = decorative.getXOffset2();
			object.offsetY2 = decorative.getYOffset2();
			object.config = decorative.getConfig();
			tileData.objects.add(object);
		}

		GroundObject ground = tile.getGroundObject();
		if (ground != null)
		{
			ObjectData object = objectData("ground", ground, -1, -1, 1, 1);
			object.config = ground.getConfig();
			tileData.objects.add(object);
		}

		GameObject[] gameObjects = tile.getGameObjects();
		if (gameObjects != null)
		{
			for (GameObject gameObject : gameObjects)
			{
				if (gameObject == null)
				{
					continue;
				}

				ObjectData object = objectData(
					"game",
					gameObject,
					gameObject.getOrientation(),
					-1,
					gameObject.sizeX(),
					gameObject.sizeY());
				object.config = gameObject.getConfig();
				tileData.objects.add(object);
			}
		}
	}

	/**
	 * The name comes from the object definition and is null when no definition is returned.
	 */
	private ObjectData objectData(
		String type,
		TileObject source,
		int orientation,
		int secondaryOrientation,
		int sizeX,
		int sizeY)
	{
		ObjectData data = new ObjectData();
		data.type = type;
		data.id = source.getId();
		ObjectComposition composition = client.getObjectDefinition(source.getId());
		data.name = composition == null ? null : composition.getName();
		data.x = source.getX();
		data.y = source.getY();
		data.z = source.getZ();
		data.plane = source.getPlane();
		data.orientation = orientation;
		data.secondaryOrientation = secondaryOrientation;
		data.sizeX = sizeX;
		data.sizeY = sizeY;
		return data;
	}

	private boolean isRemembered(int x, int y, int plane)
	{
		if (!validCoordinates(x, y, plane))
		{
			return false;
		}

		// Valid x and y are below 16384, so region numbers fit in 8 bits. For example, (3222,
		// 3218) gives 50 << 8 | 50 = 12850.
		int regionKey = (x >> 6) << 8 | (y >> 6);
		RegionTiles region = regions.get(regionKey);
		return region != null && region.contains(x, y, plane);
	}

	private boolean remember(int x, int y, int plane)
	{
		if (!validCoordinates(x, y, plane))
		{
			return false;
		}

		// Same key formula as isRemembered. The region is created on first use, so invalid
		// coordinates must be rejected first to avoid empty entries.
		int regionKey = (x >> 6) << 8 | (y >> 6);
		RegionTiles region = regions.computeIfAbsent(regionKey, key -> new RegionTiles());
		if (!region.add(x, y, plane))
		{
			return false;
		}
		knownTileCount++;
		return true;
	}

	private static boolean validCoordinates(int x, int y, int plane)
	{
		// 16384 is 256 regions of 64 tiles. Planes 0 to 3 match the four bit sets in RegionTiles.
		return x >= 0 && y >= 0 && x < 16384 && y < 16384 && plane >= 0 && plane <= 3;
	}

	/**
	 * Returns the fallback for any null or out-of-range level instead of throwing. Shorts are read
	 * unsigned, so a stored -1 becomes 65535.
	 */
	private static int valueAt(short[][][] values, int plane, int x, int y, int fallback)
	{
		if (values == null || plane < 0 || plane >= values.length || values[plane] == null ||
			x < 0 || x >= values[plane].length || values[plane][x] == null ||
			y < 0 || y >= values[plane][x].length)
		{
			return fallback;
		}

		return Short.toUnsignedInt(values[plane][x][y]);
	}

	private static int valueAt(byte[][][] values, int plane, int x, int y, int fallback)
	{
		if (values == null || plane < 0 || plane >= values.length || values[plane] == null ||
			x < 0 || x >= values[plane].length || values[plane][x] == null ||
			y < 0 || y >= values[plane][x].length)
		{
			return fallback;
		}

		// Bytes are read unsigned as well, giving 0 to 255.
		return Byte.toUnsignedInt(values[plane][x][y]);
	}

	private static int valueAt(int[][][] values, int plane, int x, int y, int fallback)
	{
		if (values == null || plane < 0 || plane >= values.length || values[plane] == null ||
			x < 0 || x >= values[plane].length || values[plane][x] == null ||
			y < 0 || y >= values[plane][x].length)
		{
			return fallback;
		}

		return values[plane][x][y];
	}

	/**
	 * Returns heights in the order (x, y), (x+1, y), (x, y+1), (x+1, y+1). A corner past the array
	 * edge gives Integer.MIN_VALUE.
	 */
	private static int[] cornerHeights(int[][][] heights, int plane, int x, int y)
	{
		return new int[] {
			valueAt(heights, plane, x, y, Integer.MIN_VALUE),
			valueAt(heights, plane, x + 1, y, Integer.MIN_VALUE),
			valueAt(heights, plane, x, y + 1, Integer.MIN_VALUE),
			valueAt(heights, plane, x + 1, y + 1, Integer.MIN_VALUE)
		};
	}

	private static int[] copy(int[] values)
	{
		return values == null ? null : values.clone();
	}

	/**
	 * The batch is copied and pending cleared under the monitor, so game ticks are not blocked
	 * during file I/O. If writing fails, the batch goes back at the front in its original order.
	 * Rows written before the error are appended again next time, and load() ignores the repeated
	 * coordinates.
	 */
	private void savePending()
	{
		synchronized (saveLock)
		{
			List<TileData> batch;
			synchronized (this)
			{
				if (pending.isEmpty())
				{
					return;
				}

				batch = new ArrayList<>(pending);
				pending.clear();
			}

			try
			{
				// Creates the plugin-data/essentialsplus folders on the first save.
				Files.createDirectories(TILE_FILE.getParent());
				try (BufferedWriter writer = Files.newBufferedWriter(
					TILE_FILE,
					StandardCharsets.UTF_8,
					StandardOpenOption.CREATE,
					StandardOpenOption.APPEND))
				{
					for (TileData tile : batch)
					{
						writer.write(gson.toJson(tile));
						writer.newLine();
					}
				}
			}
			catch (IOException e)
			{
				synchronized (this)
				{
					pending.addAll(0, batch);
				}
				log.warn("Failed to save known map tiles to {}", TILE_FILE, e);
			}
		}
	}

	/**
	 * Each plane's BitSet of 4096 bits (64 by 64) is created only when a tile on that plane is
	 * first added.
	 */
	private static final class RegionTiles
	{
		private final BitSet[] planes = new BitSet[4];

		private boolean add(int x, int y, int plane)
		{
			if (plane < 0 || plane >= planes.length)
			{
				return false;
			}

			if (planes[plane] == null)
			{
				planes[plane] = new BitSet(4096);
			}

			// Bit index of the tile within its 64x64 region
			int index = (x & 63) | ((y & 63) << 6);
			// For (3222, 3218) the index is 22 | (18 << 6) = 1174. A set bit means the tile was
			// already known, so add reports false.
			if (planes[plane].get(index))
			{
				return false;
			}

			planes[plane].set(index);
			return true;
		}

		/**
		 * Uses the same index as add but never allocates; a plane with no bit set yet counts as
		 * empty.
		 */
		private boolean contains(int x, int y, int plane)
		{
			return plane >= 0 && plane < planes.length && planes[plane] != null &&
				planes[plane].get((x & 63) | ((y & 63) << 6));
		}
	}

	/**
	 * Gson writes these fields by name as one row. The -1 defaults mark values that could not be
	 * captured, and load reads back only x, y and plane.
	 */
	private static final class TileData
	{
		private int x;
		private int y;
		private int plane;
		private int renderLevel;
		private int regionX;
		private int regionY;
		private int sceneX = -1;
		private int sceneY = -1;
		private int underlayId = -1;
		private int overlayId = -1;
		private int tileShape = -1;
		private int tileRotation = -1;
		private int[] cornerHeights;
		private PaintData paint;
		private ModelData model;
		private List<ObjectData> objects = new ArrayList<>();
	}

	/**
	 * Holds the paint's four corner colours, texture id and flat flag exactly as the paint
	 * returned them.
	 */
	private static final class PaintData
	{
		private int southWestColor;
		private int southEastColor;
		private int northWestColor;
		private int northEastColor;
		private int textureId;
		private boolean flat;
	}

	/**
	 * Filled only for tiles that have a scene tile model; array fields stay null when the model
	 * returned null.
	 */
	private static final class ModelData
	{
		private int underlayId;
		private int overlayId;
		private int shape;
		private int rotation;
		private int[] faceX;
		private int[] faceY;
		private int[] faceZ;
		private int[] vertexX;
		private int[] vertexY;
		private int[] vertexZ;
		private int[] triangleColorA;
		private int[] triangleColorB;
		private int[] triangleColorC;
		private int[] triangleTextureIds;
	}

	/**
	 * Orientations stay -1 where not applicable and sizes stay 1 except for game objects. The
	 * offsets are set only for decorative objects.
	 */
	private static final class ObjectData
	{
		private String type;
		private int id;
		private String name;
		private int x;
		private int y;
		private int z;
		private int plane;
		private int orientation = -1;
		private int secondaryOrientation = -1;
		private int sizeX = 1;
		private int sizeY = 1;
		private int config;
		private int offsetX;
		private int offsetY;
		private int offsetX2;
		private int offsetY2;
	}
}
