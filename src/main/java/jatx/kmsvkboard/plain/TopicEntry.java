/*
 * Describes one discussion topic by its names, id and sort order, and offers its ids as strings.
 */
package jatx.kmsvkboard.plain;

public class TopicEntry {
	public String fullTopicName;
	public String superTopicName;
	public String subTopicName;
	/**
	 * Every entry starts with this group id; the constructor does not set it.
	 */
	public int groupId = 94704445;
	public int topicId;
	public int sortOrder;
	
	public TopicEntry(String fullName, String superName, String subName, int id, int order)
	{
		fullTopicName = fullName;
		superTopicName = superName;
		subTopicName = subName;
		topicId = id;
		sortOrder = order;
	}
	
	public String getTopicId()
	{
		return Integer.toString(topicId);
	}
	
	public String getGroupId()
	{
		return Integer.toString(groupId);
	}
	
	public boolean equals(TopicEntry topic)
	{
		// Compares topic and group ids only; names and sort order are ignored.
		return topicId==topic.topicId && groupId==topic.groupId;
	}
}
