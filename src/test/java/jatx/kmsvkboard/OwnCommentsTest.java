package jatx.kmsvkboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import jatx.kmsvkboard.dialogs.DeleteCommentDialogFragment;
import jatx.kmsvkboard.plain.CommentEntry;
import jatx.kmsvkboard.statics.CommonLogic;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OwnCommentsTest extends AppTestBase {
	private static void type(View dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static CommentEntry item(ListView comments, int position) {
		return (CommentEntry) comments.getAdapter().getItem(position);
	}

	@Test
	public void addedCommentWithContactsShowsAfterReload() throws Exception {
		final ListView comments = openFurnitureTopic();
		shadowOf(activity).clickMenuItem(R.id.action_add_comment);
		idle();
		View dialog = activity.mAddCommentDialog.getView();
		type(dialog, R.id.add_comment_edit_text, "Продам шкаф");
		type(dialog, R.id.add_comment_edit_phone_1, "+7 900 000-00-01");
		type(dialog, R.id.add_comment_edit_phone_2, "8 (900) 000-00-02");
		type(dialog, R.id.add_comment_edit_email_1, "ivan@example.com");
		type(dialog, R.id.add_comment_edit_site, "example.com/wardrobe");
		tap(dialog.findViewById(R.id.add_comment_submit_button));
		waitUntil(() -> comments.getAdapter().getCount() == 5);
		CommentEntry added = item(comments, 2);
		assertEquals(1001, added.author_id);
		assertEquals("Продам шкаф\n", added.text);
		assertEquals(Arrays.asList("+79000000001", "89000000002"), added.phones);
		assertEquals(Arrays.asList("ivan@example.com"), added.emails);
		assertEquals(Arrays.asList("http://example.com/wardrobe"), added.sites);
		View row = comments.getAdapter().getView(2, null, comments);
		assertEquals(4, ((ViewGroup) row.findViewById(R.id.contacts_layout)).getChildCount());
	}

	@Test
	public void blankTextIsRefusedWithToast() throws Exception {
		openFurnitureTopic();
		shadowOf(activity).clickMenuItem(R.id.action_add_comment);
		idle();
		View dialog = activity.mAddCommentDialog.getView();
		type(dialog, R.id.add_comment_edit_text, "  \n ");
		tap(dialog.findViewById(R.id.add_comment_submit_button));
		assertEquals("Вы не ввели текст объявления", ShadowToast.getTextOfLatestToast());
		assertNotNull(activity.mAddCommentDialog);
	}

	@Test
	public void editedOwnCommentShowsAfterReload() throws Exception {
		final ListView comments = openFurnitureTopic();
		tap(comments.getAdapter().getView(2, null, comments).findViewById(R.id.edit_comment_button));
		View dialog = activity.mEditCommentDialog.getView();
		assertEquals("+79001112233", ((EditText) dialog.findViewById(R.id.edit_comment_edit_phone_1)).getText().toString());
		type(dialog, R.id.edit_comment_edit_text, "Продам велосипед, торг.");
		tap(dialog.findViewById(R.id.edit_comment_submit_button));
		waitUntil(() -> item(comments, 2).text.equals("Продам велосипед, торг.\n"));
		assertEquals(Arrays.asList("+79001112233"), item(comments, 2).phones);
		assertEquals(1, item(comments, 2).photos.size());
	}

	@Test
	public void deletedOwnCommentIsGoneAfterReload() throws Exception {
		final ListView comments = openFurnitureTopic();
		tap(comments.getAdapter().getView(2, null, comments).findViewById(R.id.delete_comment_button));
		tap(activity.mDeleteCommentDialog.getView().findViewById(R.id.delete_comment_submit_button));
		waitUntil(() -> comments.getAdapter().getCount() == 3);
		ListAdapter adapter = comments.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			assertNotEquals(3, ((CommentEntry) adapter.getItem(i)).comment_id);
		}
	}

	@Test
	public void refusedDeleteShowsToastAndKeepsComment() throws Exception {
		final ListView comments = openFurnitureTopic();
		activity.mDeleteCommentDialog = DeleteCommentDialogFragment.newInstance(activity, CommonLogic.getCurrentTopic(), "2");
		activity.mDeleteCommentDialog.show(activity.getSupportFragmentManager(), "dialog");
		idle();
		tap(activity.mDeleteCommentDialog.getView().findViewById(R.id.delete_comment_submit_button));
		waitUntil(() -> "Ошибка удаления комментария".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, comments.getAdapter().getCount());
	}
}
