package jatx.kmsvkboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jatx.kmsvkboard.plain.CommentEntry;
import jatx.kmsvkboard.statics.CommonLogic;
import jatx.kmsvkboard.statics.ResponseParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ReadTopicTest extends AppTestBase {
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The intent inside the chooser that the last tap started. */
	private Intent chosen() {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void subTopicTapListsCommentsGroupsFirstThenNewestUsers() throws Exception {
		ListView comments = openFurnitureTopic();
		assertEquals(4, comments.getAdapter().getCount());
		int[] order = {4, 1, 3, 2};
		for (int i = 0; i < order.length; i++) {
			assertEquals(order[i], ((CommentEntry) comments.getAdapter().getItem(i)).comment_id);
		}
		View row = comments.getAdapter().getView(3, null, comments);
		assertEquals("Мария Смирнова", text(row, R.id.user_name));
		assertEquals("Продам диван и лампу.\n", text(row, R.id.comment_text));
		assertEquals(((CommentEntry) comments.getAdapter().getItem(3)).getDateString(), text(row, R.id.comment_date));
		assertEquals(4, ((ViewGroup) row.findViewById(R.id.contacts_layout)).getChildCount());
		assertEquals("Фото: 2", text(row, R.id.open_photo_button));
		assertEquals("Доска объявлений", text(comments.getAdapter().getView(0, null, comments), R.id.user_name));
		assertEquals(4, CommonLogic.commentBackups.get("Продам: мебель").size());
	}

	@Test
	public void recycledRowOfUnknownAuthorShowsNoPhoto() throws Exception {
		ListView comments = openFurnitureTopic();
		View row = comments.getAdapter().getView(2, null, comments);
		final ImageView pic = (ImageView) row.findViewById(R.id.user_pic);
		waitUntil(() -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.no_photo);
		ResponseParser.authorData.remove(1002);
		comments.getAdapter().getView(3, row, comments);
		idle();
		assertEquals("unknown", text(row, R.id.user_name));
		assertEquals(R.drawable.no_photo, shadowOf(pic.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void contactAndAuthorTapsOpenChoosers() throws Exception {
		ListView comments = openFurnitureTopic();
		View row = comments.getAdapter().getView(3, null, comments);
		ViewGroup contacts = (ViewGroup) row.findViewById(R.id.contacts_layout);
		String[][] expected = {{Intent.ACTION_DIAL, "tel:+79001234567"}, {Intent.ACTION_DIAL, "tel:89007654321"},
				{Intent.ACTION_SENDTO, "mailto:maria@example.com"}, {Intent.ACTION_VIEW, "http://example.com/sofa"}};
		for (int i = 0; i < expected.length; i++) {
			contacts.getChildAt(i).performClick();
			Intent intent = chosen();
			assertEquals(expected[i][0], intent.getAction());
			assertEquals(expected[i][1], intent.getDataString());
		}
		row.findViewById(R.id.open_profile_button).performClick();
		assertEquals("https://vk.com/m_smirnova", chosen().getDataString());
	}

	@Test
	public void photoCountOpensPagerWithAPagePerPhoto() throws Exception {
		ListView comments = openFurnitureTopic();
		comments.getAdapter().getView(3, null, comments).findViewById(R.id.open_photo_button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertTrue(intent.getStringExtra("actualPhotos").contains("sofa.png?size=604"));
		assertTrue(intent.getStringExtra("actualPhotos").contains("lamp.png?size=1280"));
		PhotoWatchPagerActivity pager = Robolectric.buildActivity(PhotoWatchPagerActivity.class, intent).setup().get();
		assertEquals("Фото 1 из 2", pager.getTitle().toString());
		ViewPager photos = (ViewPager) pager.findViewById(R.id.photo_pager);
		assertEquals(2, photos.getAdapter().getCount());
		final View page = photos.findViewById(R.id.page_photo_view);
		waitUntil(() -> page.getVisibility() == View.VISIBLE);
		photos.setCurrentItem(1);
		assertEquals("Фото 2 из 2", pager.getTitle().toString());
	}

	@Test
	public void onlyOwnCommentsShowEditAndDelete() throws Exception {
		ListView comments = openFurnitureTopic();
		View own = comments.getAdapter().getView(2, null, comments);
		View other = comments.getAdapter().getView(3, null, comments);
		assertEquals(View.VISIBLE, own.findViewById(R.id.edit_comment_button).getVisibility());
		assertEquals(View.VISIBLE, own.findViewById(R.id.delete_comment_button).getVisibility());
		assertEquals(View.INVISIBLE, other.findViewById(R.id.edit_comment_button).getVisibility());
		assertEquals(View.INVISIBLE, other.findViewById(R.id.delete_comment_button).getVisibility());
	}

	@Test
	public void failedRequestKeepsTheLastListAndShowsToast() throws Exception {
		ListView comments = openFurnitureTopic();
		vk.stop();
		activity.selectTopic(2, 2);
		assertEquals(4, comments.getAdapter().getCount());
		waitUntil(() -> "Ошибка загрузки комментариев".equals(ShadowToast.getTextOfLatestToast()));
	}
}
