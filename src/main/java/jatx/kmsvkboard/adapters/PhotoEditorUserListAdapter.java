/*
 * Supplies the rows for the user's photo list in the photo editor dialog, reading the dialog's
 * mUserPhotoList and mAttachedPhotoIdSet directly, so the dialog holds all the state. Each row
 * loads a thumbnail through the shared Universal Image Loader singleton, which the constructor
 * initialises if nothing has done so yet. The thumbnail gets a fixed width and a height that keeps
 * the bitmap's aspect ratio. A row shows a plus button when its photo is not attached and a
 * checked button when it is. Pressing plus puts the photo at the front of the dialog's attached
 * list, records its id and asks the dialog to redraw both lists, up to 10 attached photos.
 */
package jatx.kmsvkboard.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import jatx.kmsvkboard.MainActivity;
import jatx.kmsvkboard.R;
import jatx.kmsvkboard.dialogs.PhotoEditorDialogFragment;
import jatx.kmsvkboard.plain.PhotoAttachEntry;
import jatx.kmsvkboard.statics.Globals;

public class PhotoEditorUserListAdapter extends BaseAdapter {
	
	/**
	 * Keeps the three child views of an inflated row in the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private static class ViewHolderItem {
		ImageView picture;
		ImageButton plusButton;
		ImageButton checkedButton;
	}
	
	/* Fields */
	private MainActivity mActivity;
	/**
	 * Width in pixels shared by every thumbnail, computed once in the constructor and read by each
	 * image-loaded callback.
	 */
	private int imgW;

	private DisplayImageOptions mDisplayOptions;
	private ImageLoader mImageLoader;

	/**
	 * The dialog whose photo lists and refresh methods this adapter reads and calls;
	 * package-private.
	 */
	PhotoEditorDialogFragment mDialog;
	
	/* Constructor */
	public PhotoEditorUserListAdapter(MainActivity activity, 
										PhotoEditorDialogFragment dialog) {
		mActivity = activity;
		mDialog = dialog;

		int btnW = mActivity.getResources().getDimensionPixelSize(R.dimen.photo_editor_button_size);
		int emptW = mActivity.getResources().getDimensionPixelSize(R.dimen.empty_size);
		// Half the screen width in Globals.W, minus two empty gaps and one button. For example,
		// W=1080, emptW=8 and btnW=96 give 540 - (16 + 96) = 428.
		imgW = Globals.W/2 - (emptW*2 + btnW);
		
		mDisplayOptions = Globals.getDisplayOptions();
		
		ImageLoaderConfiguration config = Globals.getImageLoaderConfig(
										mActivity.getApplicationContext());
		// The loader is a process-wide singleton, so init runs only when it is not yet inited; a
		// later adapter reuses the existing configuration.
		mImageLoader = ImageLoader.getInstance();
        if (mImageLoader.isInited()){
            Log.i("list adapter", "image loader: already inited");
        } else {
            Log.i("list adapter", "image loader: init");
            mImageLoader.init(config);
        }
	}
	
	/* BaseAdapter methods */
	@Override
	public int getCount() {
		return mDialog.mUserPhotoList.size();
	}

	@Override
	public PhotoAttachEntry getItem(int position) {
		return mDialog.mUserPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolderItem viewHolder;
		// A new row is inflated only when no recycled view is passed in; otherwise the holder is
		// taken back from the view's tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.entry_photo_editor_right, null);
			viewHolder = new ViewHolderItem();
			viewHolder.picture = (ImageView) convertView.findViewById(
					R.id.photo_editor_picture_right);
			viewHolder.plusButton = (ImageButton) convertView.findViewById(
 					R.id.photo_editor_plus_button);
			viewHolder.checkedButton = (ImageButton) convertView.findViewById(
 					R.id.photo_editor_checked_button);
 			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		
		final PhotoAttachEntry photo = getItem(position);
		// Loads photo.getActualMinimum() asynchronously; the listener resizes the ImageView only
		// after the bitmap arrives.
		mImageLoader.displayImage(photo.getActualMinimum(), viewHolder.picture, 
				mDisplayOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, 
							Bitmap loadedImage) {
						int bmW = loadedImage.getWidth();
						int bmH = loadedImage.getHeight();
						// Integer math keeps the bitmap's aspect ratio. With imgW=428 and a
						// 640x480 bitmap, 428*480/640 = 321 pixels high.
						int imgH = imgW*bmH/bmW;
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgW, imgH);
						viewHolder.picture.setLayoutParams(params);
						viewHolder.picture.setVisibility(View.VISIBLE);
					}
				});
		
		// Attachment is tested by photoId against the dialog's id set, which decides which of the
		// two buttons is shown.
		if (mDialog.mAttachedPhotoIdSet.contains(photo.photoId)) {
			viewHolder.plusButton.setVisibility(View.GONE);
			viewHolder.checkedButton.setVisibility(View.VISIBLE);
		} else {
			viewHolder.plusButton.setVisibility(View.VISIBLE);
			viewHolder.checkedButton.setVisibility(View.GONE);
		}
		
		// The listener is set again on each bind, so a recycled row acts on the photo now at its
		// position and not on an earlier one.
		viewHolder.plusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds only while fewer than 10 photos are attached, so this path never grows the
				// list past 10; the next press shows a toast instead. Index 0 puts the newest
				// photo first, and the id set is updated in step for the check in getView.
				if (mDialog.mAttachedPhotoList.size() < 10) {
					mDialog.mAttachedPhotoList.add(0, photo);
					mDialog.mAttachedPhotoIdSet.add(photo.photoId);
					// Redraws both lists, so the left list shows the new attachment and this row
					// switches to the checked button.
					mDialog.updateLeftList();
					mDialog.updateRightList();
				} else {
					Toast.makeText(mActivity, 
							"Более 10 фото прикреплять нельзя", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		return convertView;
	}
}
