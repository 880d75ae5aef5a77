/*
 * Builds a fixed catalogue of board topics once, when the class loads, and holds the user's
 * current position in it. Static initializers run in textual order, so topicList is filled and
 * sorted before the next block groups it into superTopics and before commentBackups is keyed from
 * it. superTopics and each group's subtopics come out in ascending sortOrder. currentSuperTopic
 * and currentSubTopic are indexes into that structure, and getCurrentTopic reads both together.
 */
package jatx.kmsvkboard.statics;

import jatx.kmsvkboard.plain.CommentEntry;
import jatx.kmsvkboard.plain.SuperTopicEntry;
import jatx.kmsvkboard.plain.TopicEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonLogic {
	public static final boolean useExpandable = true;
	
	public static int currentTopic = 0; 
	public static int currentSuperTopic = 0;
	public static int currentSubTopic = 0;
	
	public static final List<TopicEntry> topicList = new ArrayList<TopicEntry>();
	static {
		topicList.add(new TopicEntry("FAQ", "О приложении", "FAQ", 32039355, 10));
		topicList.add(new TopicEntry("Вопросы и ответы", "О приложении", "Вопросы и ответы", 32027668, 11));
		
		topicList.add(new TopicEntry("События и мероприятия", "Некоммерческое", "События и мероприятия", 32027658, 100));
		topicList.add(new TopicEntry("Нужна помощь", "Некоммерческое", "Нужна помощь", 32027942, 101));
		topicList.add(new TopicEntry("Отдам даром", "Некоммерческое", "Отдам даром", 32048339, 102));
		
		topicList.add(new TopicEntry("Продам: электроника и цифровая техника", "Продам", "Электроника и цифровая техника", 32020100, 200));
		topicList.add(new TopicEntry("Продам: бытовая техника", "Продам", "Бытовая техника", 32044892, 201));
		topicList.add(new TopicEntry("Продам: мебель", "Продам", "Мебель", 32027192, 202));
		topicList.add(new TopicEntry("Продам: авто", "Продам", "Авто", 32027935, 203));
		topicList.add(new TopicEntry("Продам: прочее", "Продам", "Прочее", 32027650, 204));
		
		topicList.add(new TopicEntry("Куплю: электроника и цифровая техника", "Куплю", "Электроника и цифровая техника", 32020101, 300));
		topicList.add(new TopicEntry("Куплю: бытовая техника", "Куплю", "Бытовая техника", 32044895, 301));
		topicList.add(new TopicEntry("Куплю: мебель", "Куплю", "Мебель", 32027194, 302));
		topicList.add(new TopicEntry("Куплю: авто", "Куплю", "Авто", 32027934, 303));
		topicList.add(new TopicEntry("Куплю: прочее", "Куплю", "Прочее", 32027653, 304));
		
		topicList.add(new TopicEntry("Работа: ищу", "Работа", "Ищу работу", 32027654, 400));
		topicList.add(new TopicEntry("Работа: предлагаю", "Работа", "Предлагаю работу", 32027655, 401));
		
		topicList.add(new TopicEntry("Услуги: предлагаю", "Услуги", "Предлагаю услуги", 32020105, 500));
		topicList.add(new TopicEntry("Услуги: ищу", "Услуги", "Нуждаюсь в услугах", 32027190, 501));
		
		topicList.add(new TopicEntry("Жилая площадь: сниму", "Жилая площадь", "Сниму", 32028008, 600));
		topicList.add(new TopicEntry("Жилая площадь: сдам в аренду", "Жилая площадь", "Сдам в аренду", 32028010, 601));	
		
		// Sorts ascending by sortOrder; Collections.sort is stable, so topics with equal sortOrder
		// keep the order in which they were added above.
		Collections.sort(topicList, new Comparator<TopicEntry>() {
			@Override
			public int compare(TopicEntry lhs, TopicEntry rhs) {
				return lhs.sortOrder == rhs.sortOrder ? 0 : 
						lhs.sortOrder < rhs.sortOrder ? -1 : 1;
			}
		});
	}	
	
	public final static SuperTopicEntry[] superTopics;
	static {
		// group topics by super topic name; each super topic takes the sort order of its first topic
		Map<String, SuperTopicEntry> superTopicMap = new HashMap<String, SuperTopicEntry>();
		// topicList is already sorted, so the first topic met for a name has the smallest
		// sortOrder in its group, and subtopics are added in ascending order.
		for (int i = 0; i < topicList.size(); i++) {
			TopicEntry topic = topicList.get(i);
			SuperTopicEntry superTopic;
			if (superTopicMap.containsKey(topic.superTopicName)) {
				superTopic = superTopicMap.get(topic.superTopicName);
			}
			else {
				superTopic = new SuperTopicEntry(topic.superTopicName, topic.sortOrder);
				superTopicMap.put(topic.superTopicName, superTopic);
			}
			superTopic.addSubTopic(topic);
		}
		// HashMap iteration order is undefined, so the array is sorted afterwards; keySet().size()
		// equals the number of distinct super topic names.
		superTopics = superTopicMap.values().toArray(new SuperTopicEntry[superTopicMap.keySet().size()]);
		// Same ascending sortOrder rule as for topics, so super topics appear in the order of
		// their lowest-ordered topic.
		Arrays.sort(superTopics, new Comparator<SuperTopicEntry>() {
			@Override
			public int compare(SuperTopicEntry lhs, SuperTopicEntry rhs) {
				return lhs.sortOrder == rhs.sortOrder ? 0 : 
						lhs.sortOrder < rhs.sortOrder ? -1 : 1;
			}
		});
	};
	
	/**
	 * One initially empty comment list per topic, keyed by fullTopicName; two topics with the same
	 * full name would share a single entry, the later put replacing the earlier list.
	 */
	public final static Map<String, List<CommentEntry>> commentBackups = 
			new HashMap<String, List<CommentEntry>>();
	static {
		for (TopicEntry topic : topicList) {
			commentBackups.put(topic.fullTopicName, new ArrayList<CommentEntry>());
		}
	}
	
	/**
	 * currentSuperTopic must be within 0..superTopics.length-1, or the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static TopicEntry getCurrentTopic() {
		return superTopics[currentSuperTopic].getSubTopic(currentSubTopic);
	}
}
