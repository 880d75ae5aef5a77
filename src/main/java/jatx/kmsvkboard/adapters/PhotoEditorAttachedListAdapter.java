/*
 * Lists the photos attached in a PhotoEditorDialogFragment, reading and changing the dialog's
 * mAttachedPhotoList and mAttachedPhotoIdSet directly instead of holding its own data. Each row
 * shows the image from getActualMinimum, scaled to a width computed once from the screen width and
 * two dimension resources, plus a delete button. Deleting removes the entry from both dialog
 * collections and then asks the dialog to refresh its left and right lists.
 */
package jatx.kmsvkboard.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import jatx.kmsvkboard.MainActivity;
import jatx.kmsvkboard.R;
import jatx.kmsvkboard.dialogs.PhotoEditorDialogFragment;
import jatx.kmsvkboard.plain.PhotoAttachEntry;
import jatx.kmsvkboard.statics.Globals;

public class PhotoEditorAttachedListAdapter extends BaseAdapter{
	
	private MainActivity mActivity;
	private DisplayImageOptions mDisplayOptions;
	private ImageLoader mImageLoader;
	
	/**
	 * Row image width in pixels: half the screen minus two spacers and one button. Example:
	 * Globals.W of 1080, empty_size of 10 and a button of 100 give 540 - 120 = 420.
	 */
	private int imgW;
	
	PhotoEditorDialogFragment mDialog;
	
	public PhotoEditorAttachedListAdapter(
			final MainActivity activity,
			final PhotoEditorDialogFragment dialog){
		
		super();
		mActivity = activity;
		mDialog = dialog;
		
		int btnW = mActivity.getResources().getDimensionPixelSize(R.dimen.photo_editor_button_size);
		int emptW = mActivity.getResources().getDimensionPixelSize(R.dimen.empty_size);
		imgW = Globals.W / 2 - (2 * emptW + btnW);
		
		mDisplayOptions = Globals.getDisplayOptions();
		ImageLoaderConfiguration config = Globals.getImageLoaderConfig(mActivity.getApplicationContext());
		mImageLoader = ImageLoader.getInstance();
		if (mImageLoader.isInited()){
			Log.i("list adapter", "image loader: already inited");
		}
		else{
			Log.i("list adapter", "image loader: init");
			mImageLoader.init(config);
		}
		
	}

	@Override
	public int getCount() {
		// Count and items come straight from the dialog's list, so the adapter shows whatever that
		// list holds at call time.
		return mDialog.mAttachedPhotoList.size();
	}

	@Override
	public PhotoAttachEntry getItem(int position){
		return mDialog.mAttachedPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply the row positions.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(
			final int position,
			View convertView,
			final ViewGroup parent){
		
		ViewHolderItem viewHolder;

		final PhotoAttachEntry photo;
		
		if (convertView == null) {
			
			convertView = ((LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.entry_photo_editor_left, null);
			
			viewHolder = new ViewHolderItem();
			viewHolder.picture = (ImageView) convertView.findViewById(R.id.photo_editor_picture_left);
			viewHolder.deleteButton = (ImageButton)convertView.findViewById(R.id.photo_editor_delete_button);
			
			convertView.setTag(viewHolder);
			
		} else {
			
			viewHolder = (ViewHolderItem) convertView.getTag();
			
		}
		
		photo = getItem(position);
		// Final copy of the holder, so the asynchronous listener can reach the row's picture.
		final ViewHolderItem item = viewHolder;
		mImageLoader.displayImage(photo.getActualMinimum(), viewHolder.picture, mDisplayOptions,
				 new SimpleImageLoadingListener(){
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				int bmW = loadedImage.getWidth();
				int bmH = loadedImage.getHeight();
				// The height keeps the bitmap's aspect ratio at width imgW, using integer
				// division: an 800x600 bitmap with imgW of 420 becomes 420 by 315.
				int imgH = imgW * bmH / bmW;
				
				// New LinearLayout params replace whatever params the row layout gave the picture.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgW, imgH);
				
				item.picture.setLayoutParams(params);
				item.picture.setVisibility(View.VISIBLE);
			}
			
		});
		
		viewHolder.deleteButton.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// position is the one captured when this row was bound; the photo's id is also
				// removed so the id set stays in step with the list.
				mDialog.mAttachedPhotoList.remove(position);
				mDialog.mAttachedPhotoIdSet.remove(photo.photoId);
				// Both dialog lists are refreshed after the change.
				mDialog.updateLeftList();
				mDialog.updateRightList();
			}
			
		});
		
		return convertView;
	
	}
	
	private static class ViewHolderItem {
		
		ImageView picture;
		ImageButton deleteButton;
		
	}

}
