/*
 * Shows a two-column photo picker for one comment: the left column shows a working copy of the
 * comment's attached photos, the right column the user's photos fetched with photos.getAll. Both
 * adapters are handed this fragment, and the state they can read is held in public fields;
 * updateLeftList and updateRightList refresh each column and its count label after that state
 * changes. Save replaces the comment's photo list with the working copy, and cancel discards it.
 * The gallery button passes image picking to the activity.
 */
package jatx.kmsvkboard.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import jatx.kmsvkboard.MainActivity;
import jatx.kmsvkboard.R;
import jatx.kmsvkboard.adapters.PhotoEditorAttachedListAdapter;
import jatx.kmsvkboard.adapters.PhotoEditorUserListAdapter;
import jatx.kmsvkboard.plain.CommentEntry;
import jatx.kmsvkboard.plain.PhotoAttachEntry;
import jatx.kmsvkboard.statics.Globals;
import jatx.kmsvkboard.statics.ResponseParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhotoEditorDialogFragment extends DialogFragment {
    private ListView mLeftList;
    private TextView mLeftLabel;
    private ListView mRightList;
    private TextView mRightLabel;
    private Button mSaveButton;
    private Button mCancelButton;
    private Button mGalleryButton;

    public MainActivity mActivity = null;
    public CommentEntry mComment;
    /**
     * Working copy of the comment's photos; the comment keeps its own list until save.
     */
    public List<PhotoAttachEntry> mAttachedPhotoList;
    /**
     * Ids of the photos in the working copy, filled in newInstance.
     */
    public Set<Integer> mAttachedPhotoIdSet = new HashSet<>(10);
    /**
     * Starts empty and is replaced by a newly parsed list when the photos.getAll response arrives,
     * so the right column shows nothing until then.
     */
    public List<PhotoAttachEntry> mUserPhotoList = new ArrayList<>();

    private PhotoEditorAttachedListAdapter mLeftListAdapter;
    private PhotoEditorUserListAdapter mRightListAdapter;

    // Static constructor (instead of constructor)
    public static PhotoEditorDialogFragment newInstance(MainActivity activity, CommentEntry comment) {
        PhotoEditorDialogFragment f = new PhotoEditorDialogFragment();
        f.mActivity = activity;
        f.mComment = comment;
        // Copy current photos
        f.mAttachedPhotoList = new ArrayList<>(comment.photos);
        // Store id-s of attached photos
        for (PhotoAttachEntry photo : f.mAttachedPhotoList) {
            f.mAttachedPhotoIdSet.add(photo.photoId);
        }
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
        getDialog().setTitle(mActivity.getString(R.string.title_photo_editor));
        View v = inflater.inflate(R.layout.dialog_photo_editor, container, false);
        // Init views
        mSaveButton = (Button) v.findViewById(R.id.photo_editor_save_button);
        mCancelButton = (Button) v.findViewById(R.id.photo_editor_cancel_button);
        mGalleryButton = (Button) v.findViewById(R.id.photo_editor_gallery_button);
        mLeftLabel = (TextView) v.findViewById(R.id.photo_editor_left_label);
        mRightLabel = (TextView) v.findViewById(R.id.photo_editor_right_label);
        mLeftList = (ListView)  v.findViewById(R.id.photo_editor_left_list);
        mRightList = (ListView)  v.findViewById(R.id.photo_editor_right_list);

        // Placeholder counts, replaced once updateLeftList and updateRightList run.
        mLeftLabel.setText("Прикреплено: 0");
        mRightLabel.setText("Всего фото: 0");

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the working list object itself to the comment; the backup kept by
                // EditCommentDialogFragment is a different list, so its cancel can still restore
                // the earlier photos.
                mComment.photos = mAttachedPhotoList;
                mActivity.mPhotoEditorDialog = null;
                dismiss();
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves mComment.photos unchanged, so the working copy is simply dropped.
                mActivity.mPhotoEditorDialog = null;
                dismiss();
            }
        });
        mGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("gallery button", "clicked");
                Log.i("time 0: pick start", Long.toString(new Date().getTime()));
                Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                pickPhoto.setType("image/*");
                // Started on the activity, so the picked image is delivered to the activity's
                // onActivityResult with this request code, not to the fragment.
                mActivity.startActivityForResult(pickPhoto, 888);
            }
        });

        // The adapters must exist before updateLeftList below, which calls mLeftListAdapter
        // directly.
        mLeftListAdapter = new PhotoEditorAttachedListAdapter(mActivity, this);
        mLeftList.setAdapter(mLeftListAdapter);
        mRightListAdapter = new PhotoEditorUserListAdapter(mActivity, this);
        mRightList.setAdapter(mRightListAdapter);

        // Initialize current attached photos
        updateLeftList();
        // Get list of user's photos
        updateUserPhoto();

        return v;
    }

    /**
     * Update left column ({@code mLeftList}) and its label ({@code mLeftLabel})
     */
    public void updateLeftList() {
        // The label takes its count from the adapter after the refresh, so it matches what the
        // list shows.
        mLeftListAdapter.notifyDataSetChanged();
        mLeftLabel.setText("Прикреплено: " + Integer.toString(mLeftListAdapter.getCount()));
    }

    /**
     * Update right column ({@code mRightList}) and its label ({@code mRightLabel})
     */
    public void updateRightList() {
        mRightListAdapter.notifyDataSetChanged();
        mRightLabel.setText("Всего фото: " + Integer.toString(mRightListAdapter.getCount()));
    }

    /**
     * Retrieve all user's photos and then update right list in UI
     */
    public void updateUserPhoto() {
        // Initialize request
        VKParameters param = new VKParameters();
        // Asks for the photos of the user id held in Globals with extended fields, and one request
        // returns at most 200 entries.
        param.put("owner_id", Integer.toString(Globals.userId));
        param.put("count", "200");
        param.put("extended", "1");
        VKRequest request = new VKRequest("photos.getAll", param);
        // Get owner photo list
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // The parsed list replaces the field before the right column and its label are
                // refreshed.
                mUserPhotoList = ResponseParser.parseUserPhoto(response.responseString);
                updateRightList();
            }

            @Override
            public void onError(VKError error) {
                Log.e("error", error.toString());
                // On error the right column and its label keep their previous contents.
                Toast.makeText(mActivity, "Ошибка получения списка фотографий", Toast.LENGTH_LONG).show();
            }
        });

    }
}
