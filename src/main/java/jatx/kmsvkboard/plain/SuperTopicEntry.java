/*
 * Groups topics under one named heading with a sort order, keeping them in the order added;
 * getSubTopic throws for a position outside the list.
 */
package jatx.kmsvkboard.plain;

import java.util.ArrayList;
import java.util.List;

public class SuperTopicEntry {
	public String superTopicName;
	public int sortOrder;
	public List<TopicEntry> topicList;
	
	public SuperTopicEntry(String superName, int order)
	{
		superTopicName = superName;
		sortOrder = order;
		topicList = new ArrayList<TopicEntry>();
	}
	
	public void addSubTopic(TopicEntry topic)
	{
		topicList.add(topic);
	}
	
	public TopicEntry getSubTopic(int position)
	{
		return topicList.get(position);
	}
	
	public int getSubTopicCount()
	{
		return topicList.size();
	}
}
