// Stand-in for the RuneLite client's class of this name.
package net.runelite.client.config;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import net.runelite.client.RuneLite;

public class ConfigManager
{
	// Each item answers from settings.properties where that file has it, else with its default.
	public <T extends Config> T getConfig(Class<T> type)
	{
		Properties settings = new Properties();
		Path file = RuneLite.RUNELITE_DIR.toPath().resolve("settings.properties");
		if (Files.exists(file))
		{
			try (Reader reader = Files.newBufferedReader(file))
			{
				settings.load(reader);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}

		String group = type.getAnnotation(ConfigGroup.class).value();
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
		{
			String value = settings.getProperty(group + "." + method.getAnnotation(ConfigItem.class).keyName());
			if (value != null)
			{
				// Only boolean items are converted; others get the raw string, where the client's
				// manager converts ints, enums and more.
				return method.getReturnType() == boolean.class ? Boolean.valueOf(value) : value;
			}
			return MethodHandles.privateLookupIn(type, MethodHandles.lookup())
				.unreflectSpecial(method, type).bindTo(proxy).invokeWithArguments(args);
		}));
	}
}
