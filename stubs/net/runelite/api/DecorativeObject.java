// Stand-in for the RuneLite client's class of this name.
package net.runelite.api;

public interface DecorativeObject extends TileObject
{
	int getXOffset();

	int getYOffset();

	int getXOffset2();

	int getYOffset2();
}
