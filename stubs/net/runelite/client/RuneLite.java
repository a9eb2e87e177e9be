// Stand-in for the RuneLite client's class of this name.
package net.runelite.client;

import java.io.File;

public class RuneLite
{
	public static final File RUNELITE_DIR = new File(System.getProperty("user.home"), ".runelite");
}
