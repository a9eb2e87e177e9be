/*
 * Ties the known-tile memory to the plug-in's life: start-up loads its saved tiles and starts it,
 * and only then registers it on the event bus, while shut-down takes it off the bus before
 * stopping it. Its config is a proxy made by the config manager.
 */
package com.example.essentialsplus;

import com.example.essentialsplus.helpers.KnownTileMemory;
import com.google.inject.Provides;

import javax.inject.Inject;

import net.runelite.client.config.ConfigManager;
import net.runelite.client.eventbus.EventBus;
import net.runelite.client.plugins.Plugin;
import net.runelite.client.plugins.PluginDescriptor;

@PluginDescriptor(name = "Essentials Plus")
public class EssentialsPlusPlugin extends Plugin
{
	@Inject
	private KnownTileMemory knownTileMemory;

	@Inject
	private EventBus eventBus;

	@Provides
	EssentialsPlusConfig provideConfig(ConfigManager configManager)
	{
		return configManager.getConfig(EssentialsPlusConfig.class);
	}

	@Override
	protected void startUp()
	{
		knownTileMemory.load();
		knownTileMemory.start();
		eventBus.register(knownTileMemory);
	}

	@Override
	protected void shutDown()
	{
		// Unregistered first, so no tick queues tiles after the final flush in stop().
		eventBus.unregister(knownTileMemory);
		knownTileMemory.stop();
	}
}
