// Stand-in for the RuneLite client's class of this name.
package net.runelite.client.chat;

import java.awt.Color;

public class ChatMessageBuilder
{
	private final StringBuilder builder = new StringBuilder();

	// The game's chat markup: a colour tag around the text.
	public ChatMessageBuilder append(Color color, String text)
	{
		builder.append(String.format("<col=%06x>", color.getRGB() & 0xFFFFFF)).append(text).append("</col>");
		return this;
	}

	public String build()
	{
		return builder.toString();
	}
}
