package jatx.kmsvkboard;

import static org.junit.Assert.assertEquals;

import jatx.kmsvkboard.plain.CommentEntry;
import jatx.kmsvkboard.plain.PhotoAttachEntry;
import jatx.kmsvkboard.statics.ResponseParser;

import java.util.Arrays;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void contactBlocksMoveIntoListsAndComeBackAsTelEmailSite() {
		CommentEntry comment = new CommentEntry();
		comment.text = "Продам PHONE{+7 (900) 1;abc;}PHONE TEL{8-900-2}TEL EMAIL{a@b.ru; bad@}EMAIL "
				+ "SITE{ex.com; https://ok.org/x ;ftp://no.org}SITE";
		comment.parseContacts();
		assertEquals("Продам\n", comment.text);
		assertEquals(Arrays.asList("+79001", "89002"), comment.phones);
		assertEquals(Arrays.asList("a@b.ru"), comment.emails);
		assertEquals(Arrays.asList("http://ex.com", "https://ok.org/x"), comment.sites);
		comment.phones.add("");
		assertEquals("Продам\n\nTEL{+79001;89002}TEL\nEMAIL{a@b.ru}EMAIL\nSITE{http://ex.com;https://ok.org/x}SITE\n",
				comment.stringifyComment());
	}

	@Test
	public void parserSkipsBadItemsAndOtherAttachmentsAndKeepsAuthors() {
		List<CommentEntry> comments = ResponseParser.parseCommentList("{\"response\":{\"items\":["
				+ "{\"id\":1,\"from_id\":5,\"date\":100,\"text\":\"a\"},"
				+ "{\"id\":2,\"from_id\":-7,\"date\":300,\"text\":\"b\"},"
				+ "{\"id\":3,\"from_id\":6,\"date\":200,\"text\":\"c\",\"attachments\":[{\"type\":\"link\"},"
				+ "{\"type\":\"photo\",\"photo\":{\"id\":9,\"owner_id\":6,\"width\":4,\"height\":3,\"photo_130\":\"u\"}}]},"
				+ "{\"id\":4,\"from_id\":-7,\"date\":50,\"text\":\"d\"},"
				+ "{\"id\":5,\"from_id\":5,\"text\":\"no date\"}],"
				+ "\"profiles\":[{\"id\":5,\"first_name\":\"A\",\"last_name\":\"B\",\"screen_name\":\"ab\",\"photo_50\":\"s\",\"photo_100\":\"p\"}],"
				+ "\"groups\":[{\"id\":7,\"name\":\"G\",\"screen_name\":\"g\",\"photo_50\":\"gs\",\"photo_100\":\"gp\"}]}}", false);
		int[] order = {4, 2, 3, 1};
		assertEquals(order.length, comments.size());
		for (int i = 0; i < order.length; i++) {
			assertEquals(order[i], comments.get(i).comment_id);
		}
		assertEquals("photo6_9", comments.get(2).stringifyAttachments());
		assertEquals(200000L, comments.get(2).datelong);
		assertEquals("unknown", comments.get(2).getAuthorName());
		assertEquals("G", comments.get(0).getAuthorName());
		assertEquals("A B", comments.get(3).getAuthorName());
		assertEquals("p", comments.get(3).getAuthorPhotoUrl());
	}

	@Test
	public void photoSizePicksAndUserPhotoFilter() {
		PhotoAttachEntry all = new PhotoAttachEntry((JSONObject) JSONValue.parse("{\"id\":1,\"owner_id\":2,\"width\":3,\"height\":4,"
				+ "\"photo_75\":\"75\",\"photo_130\":\"130\",\"photo_604\":\"604\",\"photo_1280\":\"1280\",\"photo_2560\":\"2560\"}"),
				PhotoAttachEntry.TYPE_ATTACHED);
		assertEquals("1280", all.getActualMaximum());
		assertEquals("130", all.getActualMinimum());
		PhotoAttachEntry ends = new PhotoAttachEntry((JSONObject) JSONValue.parse("{\"id\":1,\"owner_id\":2,\"width\":3,\"height\":4,"
				+ "\"photo_75\":\"75\",\"photo_2560\":\"2560\"}"), PhotoAttachEntry.TYPE_USER_PHOTO);
		assertEquals("75", ends.getActualMaximum());
		assertEquals("2560", ends.getActualMinimum());
		List<PhotoAttachEntry> photos = ResponseParser.parseUserPhoto("{\"response\":{\"items\":["
				+ "{\"id\":1,\"owner_id\":2,\"width\":3,\"height\":4,\"photo_130\":\"a\"},"
				+ "{\"id\":3,\"owner_id\":2,\"width\":3,\"height\":4,\"photo_604\":\"b\"},"
				+ "{\"id\":4,\"owner_id\":2,\"width\":0,\"height\":4,\"photo_604\":\"c\"},"
				+ "{\"id\":5,\"owner_id\":2,\"width\":3,\"height\":4,\"photo_75\":\"d\"}]}}");
		assertEquals(2, photos.size());
		assertEquals(3, photos.get(0).photoId);
		assertEquals(1, photos.get(1).photoId);
	}
}
