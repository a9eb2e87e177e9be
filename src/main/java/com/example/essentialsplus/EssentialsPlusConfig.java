package com.example.essentialsplus;

import net.runelite.client.config.Config;
import net.runelite.client.config.ConfigGroup;
import net.runelite.client.config.ConfigItem;

// The group is also the name of the plug-in's data folder.
@ConfigGroup("essentialsplus")
public interface EssentialsPlusConfig extends Config
{
	@ConfigItem(
		keyName = "knownTileMemory",
		name = "Known tile memory",
		description = "Remembers every map tile the scene shows and saves it to known-tiles.jsonl")
	default boolean knownTileMemory()
	{
		return true;
	}
}
