/*
 * Confirmation dialog for deleting one comment from a board topic. Submit sends
 * board.deleteComment with the topic's group and topic ids and the stored comment id. It then
 * clears the activity's reference and closes at once; success reloads the same topic, and failure
 * shows a toast. Cancel only clears the reference and closes.
 */
package jatx.kmsvkboard.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import jatx.kmsvkboard.MainActivity;
import jatx.kmsvkboard.R;
import jatx.kmsvkboard.plain.TopicEntry;

public class DeleteCommentDialogFragment extends DialogFragment {

	private TopicEntry mTopic;
	/**
	 * Kept as a string and passed to the request unchanged.
	 */
	private String mCommentId;
	private Button mSubmitButton;
	private Button mCancelButton;
	
	private MainActivity mActivity = null;
	
	/**
	 * Sets the fields directly; they must be set before onCreateView reads mActivity and the
	 * submit handler reads mTopic.
	 */
	public static DeleteCommentDialogFragment newInstance(MainActivity act, 
			TopicEntry topic, String commentId) {
		DeleteCommentDialogFragment f = new DeleteCommentDialogFragment();
		f.mActivity = act;
        f.mTopic = topic;
        f.mCommentId = commentId;
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, 
        		R.style.Theme_AppCompat_Light_Dialog);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
    		Bundle savedInstanceState) {
		getDialog().setTitle(mActivity.getString(R.string.title_delete_comment));
        View v = inflater.inflate(R.layout.dialog_delete_comment, container, false);
        mSubmitButton = (Button) v.findViewById(R.id.delete_comment_submit_button);
        mCancelButton = (Button) v.findViewById(R.id.delete_comment_cancel_button);
        
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	VKParameters param = new VKParameters();
				param.put("group_id", mTopic.getGroupId());
				param.put("topic_id", mTopic.getTopicId());
				param.put("comment_id", mCommentId);
				VKRequest request = new VKRequest("board.deleteComment", param);
				request.executeWithListener(new VKRequest.VKRequestListener() {
					@Override
					public void onComplete(VKResponse response) {
						Log.i("response", response.responseString);
						// Reloads the topic passed in, so the shown comments reflect the deletion.
						mActivity.loadTopic(mTopic);
					}
					@Override
					public void onError(VKError error) {
						Log.e("error", error.toString());
						Toast.makeText(mActivity, 
								"Ошибка удаления комментария", 
								Toast.LENGTH_LONG).show();
					}
				});
				// Closes without waiting for the reply, so an error toast appears after the dialog
				// is gone.
				mActivity.mDeleteCommentDialog = null;
				dismiss();
	        }
        });
        
        mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel sends nothing; it only drops the activity's reference and closes.
				mActivity.mDeleteCommentDialog = null;
				dismiss();
			}
		});

        return v;
    }
}
