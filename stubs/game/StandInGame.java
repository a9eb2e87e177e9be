// Stand-in for the game client: logged in, with a scene of 8x8 tiles on one plane around a world point.
package game;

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
import net.runelite.api.WallObject;
import net.runelite.api.coords.WorldPoint;

public class StandInGame implements Client, Scene
{
	/**
	 * The client's scenes are 104 tiles on a side; this one is 8, filled on a single plane.
	 */
	private static final int SIZE = 8;

	private final Tile[][][] tiles = new Tile[4][SIZE][SIZE];
	private final short[][][] underlayIds = new short[4][SIZE][SIZE];
	private final short[][][] overlayIds = new short[4][SIZE][SIZE];
	private final byte[][][] tileShapes = new byte[4][SIZE][SIZE];
	// One row and column wider than the tiles: a tile's four corners.
	private final int[][][] tileHeights = new int[4][SIZE + 1][SIZE + 1];

	public StandInGame(WorldPoint centre)
	{
		int plane = centre.getPlane();
		for (int sx = 0; sx <= SIZE; sx++)
		{
			for (int sy = 0; sy <= SIZE; sy++)
			{
				int x = centre.getX() - SIZE / 2 + sx;
				int y = centre.getY() - SIZE / 2 + sy;
				tileHeights[plane][sx][sy] = -(x % 7 * 24 + y % 5 * 8);
				if (sx < SIZE && sy < SIZE)
				{
					underlayIds[plane][sx][sy] = (short) ((x + y) % 90);
					overlayIds[plane][sx][sy] = (short) (x * y % 70);
					tileShapes[plane][sx][sy] = (byte) ((x + y) % 12);
					tiles[plane][sx][sy] = new StandInTile(new WorldPoint(x, y, plane), new Point(sx, sy),
						sx == SIZE / 2 && sy == SIZE / 2);
				}
			}
		}
	}

	@Override
	public GameState getGameState()
	{
		// Always LOGGED_IN, whereas the client reports its current state.
		return GameState.LOGGED_IN;
	}

	@Override
	public Scene getScene()
	{
		// The client returns a separate Scene object; here the client is its own scene.
		return this;
	}

	@Override
	public ObjectComposition getObjectDefinition(int id)
	{
		// Names are built from the id, not read from the game's object definitions as the client
		// does.
		return () -> "Object " + id;
	}

	@Override
	public Tile[][][] getTiles()
	{
		return tiles;
	}

	@Override
	public short[][][] getUnderlayIds()
	{
		return underlayIds;
	}

	@Override
	public short[][][] getOverlayIds()
	{
		return overlayIds;
	}

	@Override
	public byte[][][] getTileShapes()
	{
		return tileShapes;
	}

	@Override
	public int[][][] getTileHeights()
	{
		return tileHeights;
	}

	// Every third tile has a model instead of a paint, and the centre tile holds one object of each kind.
	private static final class StandInTile implements Tile, SceneTilePaint, SceneTileModel
	{
		private final WorldPoint world;
		private final Point scene;
		private final int seed;
		private final StandInObject[] objects = new StandInObject[4];

		private StandInTile(WorldPoint world, Point scene, boolean centre)
		{
			this.world = world;
			this.scene = scene;
			this.seed = world.getX() + world.getY();
			for (int kind = 0; centre && kind < objects.length; kind++)
			{
				objects[kind] = new StandInObject(world, seed * 4 + kind);
			}
		}

		private int[] triangle(int first)
		{
			return new int[] {first, first + 1, first + 2};
		}

		@Override
		public WorldPoint getWorldLocation()
		{
			return world;
		}

		@Override
		public Point getSceneLocation()
		{
			return scene;
		}

		@Override
		public int getPlane()
		{
			return world.getPlane();
		}

		@Override
		public int getRenderLevel()
		{
			return world.getPlane();
		}

		@Override
		public SceneTilePaint getSceneTilePaint()
		{
			return seed % 3 == 0 ? null : this;
		}

		@Override
		public SceneTileModel getSceneTileModel()
		{
			return seed % 3 == 0 ? this : null;
		}

		@Override
		public WallObject getWallObject()
		{
			return objects[0];
		}

		@Override
		public DecorativeObject getDecorativeObject()
		{
			return objects[1];
		}

		@Override
		public GroundObject getGroundObject()
		{
			return objects[2];
		}

		@Override
		public GameObject[] getGameObjects()
		{
			// The client's array has five slots, often null; this one has a single slot.
			return new GameObject[] {objects[3]};
		}

		@Override
		public int getSwColor()
		{
			return seed * 11;
		}

		@Override
		public int getSeColor()
		{
			return seed * 13;
		}

		@Override
		public int getNwColor()
		{
			return seed * 17;
		}

		@Override
		public int getNeColor()
		{
			return seed * 19;
		}

		@Override
		public int getTexture()
		{
			return -1;
		}

		@Override
		public boolean isFlat()
		{
			return seed % 2 == 0;
		}

		@Override
		public int getModelUnderlay()
		{
			return seed % 90;
		}

		@Override
		public int getModelOverlay()
		{
			return seed % 70;
		}

		@Override
		public int getShape()
		{
			return seed % 12;
		}

		@Override
		public int getRotation()
		{
			return seed % 4;
		}

		@Override
		public int[] getFaceX()
		{
			return triangle(0);
		}

		@Override
		public int[] getFaceY()
		{
			return triangle(1);
		}

		@Override
		public int[] getFaceZ()
		{
			return triangle(2);
		}

		@Override
		public int[] getVertexX()
		{
			return triangle(world.getX() * 128);
		}

		@Override
		public int[] getVertexY()
		{
			return triangle(-seed);
		}

		@Override
		public int[] getVertexZ()
		{
			return triangle(world.getY() * 128);
		}

		@Override
		public int[] getTriangleColorA()
		{
			return triangle(seed * 11);
		}

		@Override
		public int[] getTriangleColorB()
		{
			return triangle(seed * 13);
		}

		@Override
		public int[] getTriangleColorC()
		{
			return triangle(seed * 17);
		}

		@Override
		public int[] getTriangleTextureId()
		{
			return triangle(-1);
		}
	}

	private static final class StandInObject implements WallObject, DecorativeObject, GroundObject, GameObject
	{
		private final WorldPoint world;
		private final int id;

		private StandInObject(WorldPoint world, int id)
		{
			this.world = world;
			this.id = id;
		}

		@Override
		public int getId()
		{
			return id;
		}

		@Override
		public int getX()
		{
			return world.getX() * 128 + 64;
		}

		@Override
		public int getY()
		{
			return world.getY() * 128 + 64;
		}

		@Override
		public int getZ()
		{
			// Always 0 here, whereas the client gives the object's height.
			return 0;
		}

		@Override
		public int getPlane()
		{
			return world.getPlane();
		}

		@Override
		public int getConfig()
		{
			return id % 64;
		}

		@Override
		public int getOrientationA()
		{
			return id % 4;
		}

		@Override
		public int getOrientationB()
		{
			return (id + 1) % 4;
		}

		@Override
		public int getXOffset()
		{
			return id % 8;
		}

		@Override
		public int getYOffset()
		{
			return id % 6;
		}

		@Override
		public int getXOffset2()
		{
			return id % 5;
		}

		@Override
		public int getYOffset2()
		{
			return id % 3;
		}

		@Override
		public int getOrientation()
		{
			return id % 2048;
		}

		@Override
		public int sizeX()
		{
			return 1 + id % 3;
		}

		@Override
		public int sizeY()
		{
			return 1 + id % 2;
		}
	}
}
