// Stand-in for the RuneLite client's class of this name.
package net.runelite.client.chat;

public class ChatMessageManager
{
	// There is no chat box here: the text, without its markup, goes to standard output.
	public void queue(QueuedMessage message)
	{
		System.out.println(message.runeLiteFormattedMessage.replaceAll("<[^>]*>", ""));
	}
}
