// Stand-in for the RuneLite client's class of this name.
package net.runelite.api;

import net.runelite.api.coords.WorldPoint;

public interface Tile
{
	WorldPoint getWorldLocation();

	Point getSceneLocation();

	int getPlane();

	int getRenderLevel();

	SceneTilePaint getSceneTilePaint();

	SceneTileModel getSceneTileModel();

	WallObject getWallObject();

	DecorativeObject getDecorativeObject();

	GroundObject getGroundObject();

	GameObject[] getGameObjects();
}
