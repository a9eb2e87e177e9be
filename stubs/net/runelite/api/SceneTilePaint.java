// Stand-in for the RuneLite client's class of this name.
package net.runelite.api;

public interface SceneTilePaint
{
	int getSwColor();

	int getSeColor();

	int getNwColor();

	int getNeColor();

	int getTexture();

	boolean isFlat();
}
