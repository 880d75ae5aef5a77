/*
 * Binds a list of CommentEntry objects to the rows of a comment list owned by a MainActivity.
 * updateCommentList swaps the list in whole. getView fills a recycled or newly inflated row
 * through a ViewHolderItem, resetting every control that depends on the comment. Comments whose
 * author_id matches Globals.userId get edit and delete links that open dialog fragments stored on
 * the activity. Any comment with photos gets a link that starts PhotoWatchPagerActivity with the
 * photos as one string extra, and phones, emails and sites become ContactsWidget rows rebuilt on
 * each bind.
 */
package jatx.kmsvkboard.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import jatx.kmsvkboard.MainActivity;
import jatx.kmsvkboard.PhotoWatchPagerActivity;
import jatx.kmsvkboard.R;
import jatx.kmsvkboard.dialogs.DeleteCommentDialogFragment;
import jatx.kmsvkboard.dialogs.EditCommentDialogFragment;
import jatx.kmsvkboard.plain.CommentEntry;
import jatx.kmsvkboard.plain.TopicEntry;
import jatx.kmsvkboard.statics.CommonLogic;
import jatx.kmsvkboard.statics.Globals;
import jatx.kmsvkboard.widgets.ContactsWidget;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter{
	
	/**
	 * Serves as context for inflation and intents, and holds the dialog fields that the edit and
	 * delete click handlers set.
	 */
	private MainActivity mActivity;
	private List<CommentEntry> mCommentList;
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayOptions;
	
	public CommentListAdapter(final MainActivity activity){
		
		super();
		mActivity = activity;
		
		// Starts empty, so getCount returns 0 until the first updateCommentList call.
		mCommentList = new ArrayList<CommentEntry>();
		
		//фигня из статика
		mDisplayOptions = Globals.getDisplayOptions();
		
		//конфигурируем и инициируем имейдж лоадер
		ImageLoaderConfiguration config = Globals.getImageLoaderConfig(mActivity.getApplicationContext());
		// Shared singleton: the configuration built above takes effect only if no other component
		// initialised the loader first.
		mImageLoader = ImageLoader.getInstance();
		if (mImageLoader.isInited()){
			Log.i("list adapter", "image loader: already inited");
		}
		else{
			Log.i("list adapter", "image loader: init");
			mImageLoader.init(config);
		}
		
	}
	
	public void updateCommentList(List<CommentEntry> commentList){
		
		// Keeps the caller's list itself, not a copy; notifyDataSetChanged makes the attached list
		// view rebuild its rows from it.
		mCommentList = commentList;
		notifyDataSetChanged();
		
	}
	
	@Override
	public int getCount() {
		return mCommentList.size();
	}
	
	@Override
	public CommentEntry getItem(int position) {
		return mCommentList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids carry no identity.
		return 0;
	}
	
	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		ViewHolderItem viewHolder;
		final CommentEntry comment;
		
		// Rows are recycled, so a row found here may still show another comment, and every setting
		// below must be made on both sides of each condition.
		if (convertView == null) {
			
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.entry_comment, null);
			
			viewHolder = new ViewHolderItem();
			viewHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.left_comment_layout);
			viewHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.right_comment_layout);
			viewHolder.editAndPhotoLayout = (LinearLayout) convertView.findViewById(R.id.edit_and_photo_layout);
			viewHolder.dateLayout = (LinearLayout) convertView.findViewById(R.id.date_layout);
			viewHolder.userPic = (ImageView) convertView.findViewById(R.id.user_pic);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.commentDate = (TextView) convertView.findViewById(R.id.comment_date);
			viewHolder.commentText = (TextView) convertView.findViewById(R.id.comment_text);
			viewHolder.openPhotoButton = (TextView) convertView.findViewById(R.id.open_photo_button);
			viewHolder.editCommentButton = (TextView) convertView.findViewById(R.id.edit_comment_button);
			viewHolder.deleteCommentButton = (TextView) convertView.findViewById(R.id.delete_comment_button);
			viewHolder.openProfileButton = (Button) convertView.findViewById(R.id.open_profile_button);
			viewHolder.contactsLayout = (LinearLayout) convertView.findViewById(R.id.contacts_layout);
			viewHolder.emptyAboveEditAndPhoto = convertView.findViewById(R.id.empty_above_edit_and_photo);
			viewHolder.emptyBelowEditAndPhoto = convertView.findViewById(R.id.empty_below_edit_and_photo);
			
			// The holder is stored on the row as its tag, so a recycled row skips the findViewById
			// lookups.
			convertView.setTag(viewHolder);
			
		} else {
			
			viewHolder = (ViewHolderItem) convertView.getTag();
			
		}
		
		comment = getItem(position);
		
		viewHolder.userName.setText(comment.getAuthorName());
		// getAuthorPhotoUrl must not be null. An empty URL skips the load, and a recycled row's
		// picture is reset.
		if (!(comment.getAuthorPhotoUrl().equals("")))
			mImageLoader.displayImage(comment.getAuthorPhotoUrl(), viewHolder.userPic, mDisplayOptions);
		else {
			mImageLoader.cancelDisplayTask(viewHolder.userPic);
			viewHolder.userPic.setImageResource(R.drawable.no_photo);
		}
		viewHolder.commentDate.setText(comment.getDateString());
		viewHolder.commentText.setText(comment.text);
		
		// Only authors with a positive id get a profile button; otherwise it is set to GONE, so a
		// recycled row does not keep another comment's button and listener.
		if (comment.author_id > 0){
			
			viewHolder.openProfileButton.setVisibility(View.VISIBLE);
			viewHolder.openProfileButton.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					
					String userUrl = "https://vk.com/" + comment.getAuthorScreenName();
					Log.i("user url", userUrl);
					
					// The profile address is built from the author's screen name and opened
					// through a chooser, so the user picks which app views it.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(userUrl));
					mActivity.startActivity(Intent.createChooser(intent,
							"Выберите приложение"));
					
				}
				
			});
			
		}else
			viewHolder.openProfileButton.setVisibility(View.GONE);
		
		int photoCount = comment.photos.size();
		
		// The edit-and-photo block and its spacers are hidden only when the comment is someone
		// else's and has no photos. Example: another user's comment with 2 photos keeps the block
		// for the photo link, and the current user's comment with no photos keeps it for edit and
		// delete.
		if (comment.author_id != Globals.userId && photoCount <= 0) {
			
			viewHolder.editAndPhotoLayout.setVisibility(View.GONE);
			viewHolder.emptyAboveEditAndPhoto.setVisibility(View.GONE);
			viewHolder.emptyBelowEditAndPhoto.setVisibility(View.GONE);
			
		} else {
			
			viewHolder.editAndPhotoLayout.setVisibility(View.VISIBLE);
			viewHolder.emptyAboveEditAndPhoto.setVisibility(View.VISIBLE);
			viewHolder.emptyBelowEditAndPhoto.setVisibility(View.VISIBLE);
			
		}
		
		// Edit and delete appear only on the current user's comments; other rows set them
		// INVISIBLE, which keeps their space in the block.
		if (comment.author_id == Globals.userId) {
			
			viewHolder.editCommentButton.setVisibility(View.VISIBLE);
			viewHolder.deleteCommentButton.setVisibility(View.VISIBLE);
			
			// set underline
			viewHolder.editCommentButton.setText(Html
					.fromHtml("<u>Изменить</u>"));
			viewHolder.deleteCommentButton.setText(Html
					.fromHtml("<u>Удалить</u>"));
			
			viewHolder.editCommentButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The topic is read when the link is tapped, not when the row is bound.
					TopicEntry topic = CommonLogic.getCurrentTopic();
					mActivity.mEditCommentDialog = EditCommentDialogFragment
							.newInstance(mActivity, topic, comment);
					mActivity.mEditCommentDialog.show(
							mActivity.getSupportFragmentManager(), "dialog");
				}
				
			});
			
			viewHolder.deleteCommentButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					TopicEntry topic = CommonLogic.getCurrentTopic();
					// The delete dialog takes the comment id as a string.
					String commentId = Integer.toString(comment.comment_id);
					mActivity.mDeleteCommentDialog = DeleteCommentDialogFragment
							.newInstance(mActivity, topic, commentId);
					mActivity.mDeleteCommentDialog.show(
							mActivity.getSupportFragmentManager(), "dialog");
				}
				
			});
			
		} else {
			
			viewHolder.editCommentButton.setVisibility(View.INVISIBLE);
			viewHolder.deleteCommentButton.setVisibility(View.INVISIBLE);
			
		}
		
		if (photoCount > 0) {
			
			// The link is underlined through HTML and shows the photo count, so 3 photos give a
			// link ending in 3.
			viewHolder.openPhotoButton.setText(Html.fromHtml("<u>Фото: "
					+ Integer.toString(photoCount) + "</u>"));
			viewHolder.openPhotoButton.setVisibility(View.VISIBLE);
		
			viewHolder.openPhotoButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mActivity, PhotoWatchPagerActivity.class);
					// PhotoWatchPagerActivity reads this extra under the same key and splits it
					// with CommentEntry.PHOTO_DELIMETER.
					intent.putExtra("actualPhotos", comment.stringifyActualPhotos());
					mActivity.startActivity(intent);
				}
				
			});
			
		}
		else{
			
			// INVISIBLE keeps the link's space in the layout.
			viewHolder.openPhotoButton.setVisibility(View.INVISIBLE);
			
		}
		
		// создаем виджеты-контакты
		LinearLayout.LayoutParams lpWidget = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Contact widgets are added on every bind, so the recycled row's old widgets are cleared
		// first.
		viewHolder.contactsLayout.removeAllViews();
		// widgetNumber keeps counting across all three loops, so phones come first, then emails,
		// then sites, at consecutive indices; 2 phones and 1 email give indices 0, 1 and 2.
		int widgetNumber = 0;
		
		for (int i = 0; i < comment.phones.size(); i++) {
			String phone = comment.phones.get(i);
			ContactsWidget widget = ContactsWidget.newPhoneInstance(mActivity,
					phone, widgetNumber);
			
			viewHolder.contactsLayout.addView(widget, widgetNumber, lpWidget);
			widgetNumber++;
		}
		
		for (int i = 0; i < comment.emails.size(); i++) {
			String email = comment.emails.get(i);
			ContactsWidget widget = ContactsWidget.newEmailInstance(mActivity,
					email, widgetNumber);
			
			viewHolder.contactsLayout.addView(widget, widgetNumber, lpWidget);
			widgetNumber++;
		}
		
		for (int i = 0; i < comment.sites.size(); i++) {
			String site = comment.sites.get(i);
			ContactsWidget widget = ContactsWidget.newSiteInstance(mActivity,
					site, widgetNumber);
			
			viewHolder.contactsLayout.addView(widget, widgetNumber, lpWidget);
			widgetNumber++;
		}
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views, looked up once when the row is inflated.
	 */
	private static class ViewHolderItem {
		
		LinearLayout leftLayout;
		LinearLayout rightLayout;
		LinearLayout editAndPhotoLayout;
		LinearLayout dateLayout;
		ImageView userPic;
		TextView userName;
		TextView commentDate;
		TextView commentText;
		TextView openPhotoButton;
		TextView editCommentButton;
		TextView deleteCommentButton;
		Button openProfileButton;
		LinearLayout contactsLayout;
		
		View emptyAboveEditAndPhoto;
		View emptyBelowEditAndPhoto;
	}
	
}
