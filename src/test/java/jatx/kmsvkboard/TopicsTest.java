/*
 * Checks the topic list of the main activity and the topic data in CommonLogic: that tapping a
 * super topic opens its sub-topics and tapping one selects that topic, that the flat adapter lists
 * every topic, and that super topics come grouped and in order. The activity and the helpers
 * findByText and tap come from AppTestBase.
 */
package jatx.kmsvkboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import jatx.kmsvkboard.adapters.TopicListAdapter;
import jatx.kmsvkboard.plain.SuperTopicEntry;
import jatx.kmsvkboard.statics.CommonLogic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TopicsTest extends AppTestBase {
	@Test
	public void accordionTapShowsSubTopicsAndSubTopicTapSelectsTopic() throws Exception {
		ListView topics = (ListView) activity.findViewById(R.id.topic_list);
		// Before any tap the sub-topic is not listed, so super topics start closed.
		assertNull(findByText(topics, "Мебель"));
		tap(findByText(topics, "Продам"));
		assertNotNull(findByText(topics, "Электроника и цифровая техника"));
		tap(findByText(topics, "Мебель"));
		assertEquals(2, CommonLogic.currentSuperTopic);
		assertEquals(2, CommonLogic.currentSubTopic);
		assertEquals("Продам: мебель", activity.getTitle().toString());
		assertEquals(32027192, CommonLogic.getCurrentTopic().topicId);
	}

	@Test
	public void flatListShowsEveryTopicByFullName() {
		TopicListAdapter adapter = new TopicListAdapter(activity);
		assertEquals(21, adapter.getCount());
		TextView last = (TextView) adapter.getView(20, null, null).findViewById(R.id.label_topic);
		assertEquals("Жилая площадь: сдам в аренду", last.getText().toString());
	}

	@Test
	public void superTopicsAreGroupedAndOrderedByTheirFirstTopic() {
		List<String> names = new ArrayList<String>();
		for (SuperTopicEntry superTopic : CommonLogic.superTopics) {
			names.add(superTopic.superTopicName);
			// Each super topic takes its sort order from its first sub-topic, which is what orders
			// the groups.
			assertEquals(superTopic.getSubTopic(0).sortOrder, superTopic.sortOrder);
		}
		assertEquals(Arrays.asList("О приложении", "Некоммерческое", "Продам", "Куплю", "Работа",
				"Услуги", "Жилая площадь"), names);
		SuperTopicEntry sell = CommonLogic.superTopics[2];
		assertEquals(5, sell.getSubTopicCount());
		assertEquals("Прочее", sell.getSubTopic(4).subTopicName);
		assertEquals(21, CommonLogic.commentBackups.size());
	}
}
