// Stand-in for the RuneLite client's class of this name.
package net.runelite.api;

public interface TileObject
{
	int getId();

	int getX();

	int getY();

	int getZ();

	int getPlane();

	int getConfig();
}
