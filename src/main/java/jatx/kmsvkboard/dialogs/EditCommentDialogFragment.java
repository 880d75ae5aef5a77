/*
 * Shows a dialog that edits an existing board comment by filling its fields from a CommentEntry,
 * writing the edited values back into that same object on submit and sending a board.editComment
 * request. The activity reloads the topic once the request succeeds. Photo attachments are edited
 * in a nested PhotoEditorDialogFragment that receives the same comment. A copy of the photo list
 * taken at creation lets cancel undo photo changes made in that editor. Both submit and cancel
 * clear the activity's mEditCommentDialog reference before dismissing.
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
import jatx.kmsvkboard.plain.PhotoAttachEntry;
import jatx.kmsvkboard.plain.TopicEntry;

import java.util.ArrayList;
import java.util.List;

public class EditCommentDialogFragment extends DialogFragment {
    private EditText mEditComment;
    private EditText mEditPhone1;
    private EditText mEditPhone2;
    private EditText mEditEmail1;
    private EditText mEditEmail2;
    private EditText mEditSite;
    private TopicEntry mTopic;
    private CommentEntry mComment;
    private Button  mSubmitButton;
    private Button  mCancelButton;
    private Button mPhotoEditorButton;

    private MainActivity mActivity = null;
    /**
     * Copy of comment.photos taken in newInstance and put back by the cancel handler; the photo
     * editor replaces comment.photos with a new list on save instead of changing this one, so the
     * copy still holds the original entries.
     */
    private List<PhotoAttachEntry> mAttachedPhotoListBackup;

    // Static constructor (instead of constructor)
    public static EditCommentDialogFragment newInstance(MainActivity activity,
                                                        TopicEntry topic, CommentEntry comment) {
        // All state is passed through fields rather than fragment arguments, and onCreateView
        // dereferences mActivity, mTopic and mComment, so the fragment must be created through
        // this method.
        EditCommentDialogFragment f = new EditCommentDialogFragment();
        f.mActivity = activity;
        f.mTopic = topic;
        f.mComment = comment;
        // Backup attached photo list
        f.mAttachedPhotoListBackup = new ArrayList<>(comment.photos);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_DialogWhenLarge);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(mActivity.getString(R.string.title_edit_comment));
        View v = inflater.inflate(R.layout.dialog_edit_comment, container, false);
        // Init views
        mEditComment = (EditText) v.findViewById(R.id.edit_comment_edit_text);
        mEditPhone1 = (EditText) v.findViewById(R.id.edit_comment_edit_phone_1);
        mEditPhone2 = (EditText) v.findViewById(R.id.edit_comment_edit_phone_2);
        mEditEmail1 = (EditText) v.findViewById(R.id.edit_comment_edit_email_1);
        mEditEmail2 = (EditText) v.findViewById(R.id.edit_comment_edit_email_2);
        mEditSite = (EditText) v.findViewById(R.id.edit_comment_edit_site);
        mSubmitButton = (Button) v.findViewById(R.id.edit_comment_submit_button);
        mCancelButton = (Button) v.findViewById(R.id.edit_comment_cancel_button);
        mPhotoEditorButton = (Button) v.findViewById(R.id.edit_comment_photo_editor_button);
        // Fill elements
        mEditComment.setText(mComment.text);
        // Only the first two phones and emails and the first site are shown, and a missing slot
        // starts blank; for example, one stored phone fills Phone 1 and leaves Phone 2 empty.
        mEditPhone1.setText(mComment.phones.size()>0? mComment.phones.get(0) : "");
        mEditPhone2.setText(mComment.phones.size()>1? mComment.phones.get(1) : "");
        mEditEmail1.setText(mComment.emails.size()>0 ? mComment.emails.get(0) : "");
        mEditEmail2.setText(mComment.emails.size()>1? mComment.emails.get(1) : "");
        mEditSite.setText(mComment.sites.size()>0? mComment.sites.get(0) : "");

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrieve data from views
                String text = mEditComment.getText().toString();
                // Text made only of spaces counts as empty: the toast shows, nothing is changed
                // and the dialog stays open. The text itself is stored untrimmed, while the
                // contact fields below are trimmed.
                if (text.trim().equals("")) {
                    Toast.makeText(mActivity, "Вы не ввели текст объявления", Toast.LENGTH_LONG).show();
                } else {
                    String phone1 = mEditPhone1.getText().toString().trim();
                    String phone2 = mEditPhone2.getText().toString().trim();
                    String email1 = mEditEmail1.getText().toString().trim();
                    String email2 = mEditEmail2.getText().toString().trim();
                    String site = mEditSite.getText().toString().trim();

                    // Fill comment data
                    mComment.text = text;
                    // Each slot is appended when the list is too short and overwritten otherwise,
                    // so after submit phones and emails hold at least two entries and sites at
                    // least one, empty strings included. Example: with no phones, phone1 is added
                    // at index 0, making the size 1, so the next check adds phone2 at index 1; the
                    // checks must stay in this order.
                    if (mComment.phones.size() < 1) {
                        mComment.phones.add(phone1);
                    } else {
                        mComment.phones.set(0, phone1);
                    }
                    if (mComment.phones.size() < 2) {
                        mComment.phones.add(phone2);
                    } else {
                        mComment.phones.set(1, phone2);
                    }
                    if (mComment.emails.size() < 1) {
                        mComment.emails.add(email1);
                    } else {
                        mComment.emails.set(0, email1);
                    }
                    if (mComment.emails.size() < 2) {
                        mComment.emails.add(email2);
                    } else {
                        mComment.emails.set(1, email2);
                    }
                    if (mComment.sites.size() < 1) {
                        mComment.sites.add(site);
                    } else {
                        mComment.sites.set(0, site);
                    }

                    // Initialize request
                    VKParameters param = new VKParameters();
                    // comment_id is sent as a decimal string, and text and attachments come from
                    // the comment's own serialisers, so they reflect the fields just set and the
                    // current photo list.
                    param.put("group_id", mTopic.getGroupId());
                    param.put("topic_id", mTopic.getTopicId());
                    param.put("comment_id", Integer.toString(mComment.comment_id));
                    param.put("text", mComment.stringifyComment());
                    param.put("attachments", mComment.stringifyAttachments());
                    VKRequest request = new VKRequest("board.editComment", param);
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            Log.i("response", response.responseString);
                            // Runs after the dialog is already gone, so it refreshes the topic
                            // through the activity rather than through this fragment's views.
                            mActivity.loadTopic(mTopic);
                        }

                        @Override
                        public void onError(VKError error) {
                            Log.e("error", error.toString());
                            // Uses the activity as the toast context because the fragment has been
                            // dismissed by the time the callback runs.
                            Toast.makeText(mActivity, "Ошибка изменения комментария", Toast.LENGTH_LONG).show();
                        }
                    });
                    // Close dialog without waiting for the request
                    mActivity.mEditCommentDialog = null;
                    dismiss();
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore attached photo list back
                mComment.photos = mAttachedPhotoListBackup;
                // Close dialog
                mActivity.mEditCommentDialog = null;
                dismiss();
            }
        });

        mPhotoEditorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("photo editor button", "clicked");
                // The editor gets the same CommentEntry, so a save there replaces mComment.photos,
                // which submit then sends through stringifyAttachments.
                mActivity.mPhotoEditorDialog = PhotoEditorDialogFragment.newInstance(mActivity, mComment);
                mActivity.mPhotoEditorDialog.show(mActivity.getSupportFragmentManager(), "dialog");
            }
        });

        return v;
    }
}
