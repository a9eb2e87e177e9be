// Stand-in for the RuneLite client's class of this name.
package net.runelite.api;

public interface Client
{
	GameState getGameState();

	Scene getScene();

	ObjectComposition getObjectDefinition(int id);
}
