package jatx.kmsvkboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import jatx.kmsvkboard.dialogs.PhotoEditorDialogFragment;
import jatx.kmsvkboard.plain.CommentEntry;
import jatx.kmsvkboard.statics.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PhotosTest extends AppTestBase {
	/** Opens the add dialog, and from it the photo editor with the user's photos listed. */
	private PhotoEditorDialogFragment openEditorFromAddDialog() throws Exception {
		shadowOf(activity).clickMenuItem(R.id.action_add_comment);
		idle();
		tap(activity.mAddCommentDialog.getView().findViewById(R.id.add_comment_photo_editor_button));
		final PhotoEditorDialogFragment editor = activity.mPhotoEditorDialog;
		waitUntil(() -> editor.mUserPhotoList.size() == 2);
		return editor;
	}

	/** Taps the editor's gallery button and answers the pick with an item holding the bytes. */
	private void pickFromGallery(PhotoEditorDialogFragment editor, byte[] bytes) {
		tap(editor.getView().findViewById(R.id.photo_editor_gallery_button));
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(888, pick.requestCode);
		Uri item = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity.getContentResolver()).registerInputStream(item, new ByteArrayInputStream(bytes));
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(item));
	}

	private static View row(PhotoEditorDialogFragment editor, int listId, int position) {
		ListView list = (ListView) editor.getView().findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	private static String label(PhotoEditorDialogFragment editor, int id) {
		return ((TextView) editor.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void attachedUserPhotosAreSentWithNewComment() throws Exception {
		final ListView comments = openFurnitureTopic();
		PhotoEditorDialogFragment editor = openEditorFromAddDialog();
		assertEquals("Всего фото: 2", label(editor, R.id.photo_editor_right_label));
		tap(row(editor, R.id.photo_editor_right_list, 0).findViewById(R.id.photo_editor_plus_button));
		tap(row(editor, R.id.photo_editor_right_list, 1).findViewById(R.id.photo_editor_plus_button));
		assertEquals("Прикреплено: 2", label(editor, R.id.photo_editor_left_label));
		assertEquals(View.VISIBLE, row(editor, R.id.photo_editor_right_list, 0)
				.findViewById(R.id.photo_editor_checked_button).getVisibility());
		tap(editor.getView().findViewById(R.id.photo_editor_save_button));
		View dialog = activity.mAddCommentDialog.getView();
		((EditText) dialog.findViewById(R.id.add_comment_edit_text)).setText("Отдам лампу и велосипед");
		tap(dialog.findViewById(R.id.add_comment_submit_button));
		waitUntil(() -> comments.getAdapter().getCount() == 5);
		assertEquals(2, ((CommentEntry) comments.getAdapter().getItem(2)).photos.size());
	}

	@Test
	public void galleryPickIsShrunkUploadedAndListed() throws Exception {
		final PhotoEditorDialogFragment editor = openEditorFromAddDialog();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		pickFromGallery(editor, png.toByteArray());
		waitUntil(() -> editor.mUserPhotoList.size() == 3);
		assertEquals(1280, editor.mUserPhotoList.get(0).width);
		assertEquals(640, editor.mUserPhotoList.get(0).height);
		assertEquals("Всего фото: 3", label(editor, R.id.photo_editor_right_label));
	}

	@Test
	public void undecodableGalleryPickShowsUploadErrorToast() throws Exception {
		pickFromGallery(openEditorFromAddDialog(), "text".getBytes());
		waitUntil(() -> "Ошибка загрузки фото".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void rotationWithEditorOpenRestartsWithoutDialogs() throws Exception {
		openEditorFromAddDialog();
		activity = app.recreate().get();
		idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
		openFurnitureTopic();
	}

	@Test
	public void attachingPastTenIsRefusedWithToast() throws Exception {
		ListView comments = openFurnitureTopic();
		CommentEntry comment = new CommentEntry();
		for (int i = 0; i < 5; i++) {
			comment.photos.addAll(((CommentEntry) comments.getAdapter().getItem(3)).photos);
		}
		final PhotoEditorDialogFragment editor = PhotoEditorDialogFragment.newInstance(activity, comment);
		editor.show(activity.getSupportFragmentManager(), "dialog");
		waitUntil(() -> editor.mUserPhotoList.size() == 2);
		tap(row(editor, R.id.photo_editor_right_list, 0).findViewById(R.id.photo_editor_plus_button));
		assertEquals("Более 10 фото прикреплять нельзя", ShadowToast.getTextOfLatestToast());
		assertEquals(10, editor.mAttachedPhotoList.size());
	}

	@Test
	public void cancelKeepsOrRestoresTheCommentsPhotos() throws Exception {
		ListView comments = openFurnitureTopic();
		CommentEntry own = (CommentEntry) comments.getAdapter().getItem(2);
		tap(comments.getAdapter().getView(2, null, comments).findViewById(R.id.edit_comment_button));
		View dialog = activity.mEditCommentDialog.getView();
		for (int button : new int[] {R.id.photo_editor_cancel_button, R.id.photo_editor_save_button}) {
			tap(dialog.findViewById(R.id.edit_comment_photo_editor_button));
			PhotoEditorDialogFragment editor = activity.mPhotoEditorDialog;
			tap(row(editor, R.id.photo_editor_left_list, 0).findViewById(R.id.photo_editor_delete_button));
			assertEquals("Прикреплено: 0", label(editor, R.id.photo_editor_left_label));
			tap(editor.getView().findViewById(button));
			assertNull(activity.mPhotoEditorDialog);
		}
		assertEquals(0, own.photos.size());
		tap(dialog.findViewById(R.id.edit_comment_cancel_button));
		assertEquals(1, own.photos.size());
	}

	@Test
	public void pictureResizeKeepsSmallAndScalesLongSideTo1280() throws Exception {
		int[][] sizes = {{800, 600, 800, 600}, {1000, 3000, 426, 1280}, {1280, 1280, 1280, 1280}};
		for (int[] size : sizes) {
			File file = new File(activity.getCacheDir(), size[0] + "x" + size[1] + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			File resized = ImageUtil.pictureResize(file);
			Bitmap result = BitmapFactory.decodeFile(resized.getPath());
			assertEquals(size[2], result.getWidth());
			assertEquals(size[3], result.getHeight());
			if (Math.max(size[0], size[1]) < 1280) {
				assertSame(file, resized);
			} else {
				assertEquals("resized_" + file.getName(), resized.getName());
			}
		}
	}
}
