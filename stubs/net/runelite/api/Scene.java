// Stand-in for the RuneLite client's class of this name.
package net.runelite.api;

public interface Scene
{
	Tile[][][] getTiles();

	short[][][] getUnderlayIds();

	short[][][] getOverlayIds();

	byte[][][] getTileShapes();

	int[][][] getTileHeights();
}
