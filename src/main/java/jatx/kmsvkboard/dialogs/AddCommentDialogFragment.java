/*
 * Dialog for posting a new comment to a board topic, with text, two phones, two emails and a site,
 * sent through the VK API method board.addComment. All input goes into one CommentEntry. The photo
 * editor button hands that same entry to PhotoEditorDialogFragment, so photos chosen there are in
 * the attachments serialised on submit. Submit queues the request, clears the activity's reference
 * and closes the dialog without waiting. The reply later reloads the current topic or shows an
 * error toast.
 */
package jatx.kmsvkboard.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import jatx.kmsvkboard.MainActivity;
import jatx.kmsvkboard.R;
import jatx.kmsvkboard.plain.CommentEntry;
import jatx.kmsvkboard.plain.TopicEntry;
import jatx.kmsvkboard.statics.CommonLogic;

public class AddCommentDialogFragment extends DialogFragment {

	private EditText mEditComment;
	private EditText mEditPhone1;
	private EditText mEditPhone2;
	private EditText mEditEmail1;
	private EditText mEditEmail2;
	private EditText mEditSite;
	private Button mSubmitButton;
	private Button mCancelButton;
	private Button mPhotoEditorButton;
	
	private TopicEntry mTopic;
	private MainActivity mActivity = null;
	/**
	 * Created with the fragment and shared with the photo editor, so text and attachments come
	 * together in one place.
	 */
	private CommentEntry mComment = new CommentEntry();
	
	/**
	 * Sets the activity and topic directly on fields; both must be present before onCreateView,
	 * which dereferences them.
	 */
	public static AddCommentDialogFragment newInstance(MainActivity act, TopicEntry topic) {
		AddCommentDialogFragment f = new AddCommentDialogFragment();
		f.mActivity = act;
        f.mTopic = topic;
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, 
        		R.style.Theme_AppCompat_Light_DialogWhenLarge);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
    		Bundle savedInstanceState) {
		getDialog().setTitle(mActivity.getString(R.string.title_add_comment));
        View v = inflater.inflate(R.layout.dialog_add_comment, container, false);
        mEditComment = (EditText) v.findViewById(R.id.add_comment_edit_text);
        mEditPhone1 = (EditText) v.findViewById(R.id.add_comment_edit_phone_1);
        mEditPhone2 = (EditText) v.findViewById(R.id.add_comment_edit_phone_2);
        mEditEmail1 = (EditText) v.findViewById(R.id.add_comment_edit_email_1);
        mEditEmail2 = (EditText) v.findViewById(R.id.add_comment_edit_email_2);
        mEditSite = (EditText) v.findViewById(R.id.add_comment_edit_site);
        mSubmitButton = (Button) v.findViewById(R.id.add_comment_submit_button);
        mCancelButton = (Button) v.findViewById(R.id.add_comment_cancel_button);
        mPhotoEditorButton = (Button) v.findViewById(R.id.add_comment_photo_editor_button);
        
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String commentText = mEditComment.getText().toString();
				// Text that is empty or only whitespace is rejected with a toast, and the dialog
				// stays open.
				if (commentText.trim().equals("")) {
					Toast.makeText(mActivity, 
							"Вы не ввели текст объявления", Toast.LENGTH_LONG).show();
				} else {
					// The contact fields are trimmed, while the comment text is stored as typed
					// and trimmed only for the emptiness check.
					String phone1 = mEditPhone1.getText().toString().trim();
					String phone2 = mEditPhone2.getText().toString().trim();
					String email1 = mEditEmail1.getText().toString().trim();
					String email2 = mEditEmail2.getText().toString().trim();
					String site = mEditSite.getText().toString().trim();
					
					mComment.text = commentText;
					// Empty contact fields are still added; how they look in the posted text
					// depends on stringifyComment.
					mComment.phones.add(phone1);
					mComment.phones.add(phone2);
					mComment.emails.add(email1);
					mComment.emails.add(email2);
					mComment.sites.add(site);
					
					VKParameters param = new VKParameters();
					// The request targets mTopic, but the success handler reloads
					// CommonLogic.getCurrentTopic().
					param.put("group_id", mTopic.getGroupId());
					param.put("topic_id", mTopic.getTopicId());
					param.put("text", mComment.stringifyComment());
					param.put("attachments", mComment.stringifyAttachments());
					VKRequest request = new VKRequest("board.addComment", param);
					// The request runs asynchronously; these callbacks fire after the dialog has
					// already closed.
					request.executeWithListener(new VKRequest.VKRequestListener() {
						@Override
						public void onComplete(VKResponse response) {
							Log.i("response", response.responseString);
							mActivity.loadTopic(CommonLogic.getCurrentTopic());
						}
						@Override
						public void onError(VKError error) {
							Log.e("error", error.toString());
							Toast.makeText(mActivity, 
									"Ошибка добавления комментария", 
									Toast.LENGTH_LONG).show();
						}
					});
					// Clears the activity's reference and closes right after queuing, whatever the
					// outcome, so a failed post leaves only the toast.
					mActivity.mAddCommentDialog = null;
					dismiss();
				}
			}
		});
        
        mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel drops the typed text and any chosen attachments together with the dialog.
				mActivity.mAddCommentDialog = null;
				dismiss();
			}
		});
        
        mPhotoEditorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new photo editor is built on each press, given the same mComment, so its
				// choices are stored where submit reads them.
				mActivity.mPhotoEditorDialog = PhotoEditorDialogFragment
						.newInstance(mActivity, mComment);
				mActivity.mPhotoEditorDialog
						.show(mActivity.getSupportFragmentManager(), "dialog");
			}
		});
        
        return v;
    }
}
