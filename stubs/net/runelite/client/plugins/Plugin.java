// Stand-in for the RuneLite client's class of this name.
package net.runelite.client.plugins;

import com.google.inject.Binder;
import com.google.inject.Module;

// The client installs each plug-in as a module of its own injector.
public abstract class Plugin implements Module
{
	@Override
	public void configure(Binder binder)
	{
	}

	protected void startUp() throws Exception
	{
	}

	protected void shutDown() throws Exception
	{
	}
}
