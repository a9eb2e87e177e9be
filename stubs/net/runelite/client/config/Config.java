// Stand-in for the RuneLite client's class of this name.
package net.runelite.client.config;

public interface Config
{
}
