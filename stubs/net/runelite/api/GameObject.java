// Stand-in for the RuneLite client's class of this name.
package net.runelite.api;

public interface GameObject extends TileObject
{
	int getOrientation();

	int sizeX();

	int sizeY();
}
