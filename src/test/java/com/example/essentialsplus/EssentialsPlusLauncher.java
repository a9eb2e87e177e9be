package com.example.essentialsplus;

import com.google.gson.Gson;
import com.google.inject.Guice;
import com.google.inject.Injector;

import game.StandInGame;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.runelite.api.Client;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GameTick;
import net.runelite.client.eventbus.EventBus;

/**
 * Does the host's part: runs the plug-in against the stand-in game at the world point given as
 * arguments x y plane, posting a game tick every 0.6 s for 6 s so that the 5-second saver runs once.
 */
public class EssentialsPlusLauncher
{
	public static void main(String[] args) throws Exception
	{
		WorldPoint point = args.length == 3
			? new WorldPoint(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]))
			: new WorldPoint(3222, 3218, 0);
		ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
		Injector injector = load(new StandInGame(point), executor);
		EssentialsPlusPlugin plugin = injector.getInstance(EssentialsPlusPlugin.class);
		EventBus eventBus = injector.getInstance(EventBus.class);
		plugin.startUp();
		for (int tick = 0; tick < 10; tick++)
		{
			eventBus.post(new GameTick());
			Thread.sleep(600);
		}
		plugin.shutDown();
		executor.shutdown();
	}

	/**
	 * Creates and injects the plug-in as the client loads plug-ins: in a child injector that the
	 * plug-in serves as a module of, so its config is provided.
	 */
	static Injector load(Client client, ScheduledExecutorService executor)
	{
		EssentialsPlusPlugin plugin = new EssentialsPlusPlugin();
		return Guice.createInjector(binder ->
		{
			binder.bind(Client.class).toInstance(client);
			binder.bind(ScheduledExecutorService.class).toInstance(executor);
			binder.bind(Gson.class).toInstance(new Gson());
		}).createChildInjector(plugin, binder -> binder.bind(EssentialsPlusPlugin.class).toInstance(plugin));
	}
}
