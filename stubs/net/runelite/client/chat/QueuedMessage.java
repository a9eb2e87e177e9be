// Stand-in for the RuneLite client's class of this name.
package net.runelite.client.chat;

import net.runelite.api.ChatMessageType;

/**
 * The client's builder also takes sender, name and value; this stub keeps only type and text.
 */
public class QueuedMessage
{
	final ChatMessageType type;
	final String runeLiteFormattedMessage;

	private QueuedMessage(ChatMessageType type, String runeLiteFormattedMessage)
	{
		this.type = type;
		this.runeLiteFormattedMessage = runeLiteFormattedMessage;
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public static class Builder
	{
		private ChatMessageType type;
		private String runeLiteFormattedMessage;

		public Builder type(ChatMessageType type)
		{
			this.type = type;
			return this;
		}

		public Builder runeLiteFormattedMessage(String runeLiteFormattedMessage)
		{
			this.runeLiteFormattedMessage = runeLiteFormattedMessage;
			return this;
		}

		public QueuedMessage build()
		{
			return new QueuedMessage(type, runeLiteFormattedMessage);
		}
	}
}
