/*
 * Shows a comment's photos full-screen, one per page, in a swipeable pager. The launching intent
 * carries all photo URLs as one string under "actualPhotos". onCreate splits that string into
 * mPhotoArr, and the array's length sets both the page count and the title. PhotoPagerAdapter
 * inflates one page per position and hands its URL to the shared image loader, which sizes the
 * image view to the screen once the bitmap arrives. A page-change listener keeps the photo number
 * in the title in step with the swiped page.
 */
package jatx.kmsvkboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import jatx.kmsvkboard.plain.CommentEntry;
import jatx.kmsvkboard.statics.Globals;

import java.io.IOException;

public class PhotoWatchPagerActivity extends ActionBarActivity {
	
	/**
	 * Toast context for the nested adapter, where a plain this refers to the adapter instead of
	 * the activity.
	 */
	private PhotoWatchPagerActivity self;
	private ViewPager mPager;
	/**
	 * Equal to mPhotoArr.length; both the adapter's getCount and the title read it.
	 */
	private int mPhotoCount;
	private String[] mPhotoArr;
	
	private ImageLoader mImageLoader;
	
	private DisplayImageOptions mDisplayOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_watch_pager);
		
		self = this;
		
		//фигня из статика
		mDisplayOptions = Globals.getDisplayOptions();
		
		//конфигурируем и инициируем имейдж лоадер
		ImageLoaderConfiguration config = Globals.getImageLoaderConfig(getApplicationContext());
		// ImageLoader is a process-wide singleton shared with the list adapters, so the config
		// built above takes effect only if no other component initialised the loader first.
		mImageLoader = ImageLoader.getInstance();
		if (mImageLoader.isInited()){
			Log.i("list adapter", "image loader: already inited");
		}
		else{
			Log.i("list adapter", "image loader: init");
			mImageLoader.init(config);
		}
		
		Intent intent = this.getIntent();
		String photoArrStr = intent.getStringExtra("actualPhotos");
		
		// String.split reads the delimiter as a regular expression and drops trailing empty
		// pieces; each remaining piece is one photo URL, indexed by page position.
		mPhotoArr = photoArrStr.split(CommentEntry.PHOTO_DELIMETER);
		mPhotoCount = mPhotoArr.length;
		// The title is one-based while the pager starts at page 0, so the first title shows 1.
		setTitle("Фото 1 из " + Integer.toString(mPhotoCount));
		
		mPager = (ViewPager) findViewById(R.id.photo_pager);
		
        mPager.setAdapter(new PhotoPagerAdapter());
        
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        	
            @Override
            public void onPageSelected(int position) {
            	// position is zero-based, so the third page gives photo 3 of mPhotoCount.
            	setTitle("Фото " + Integer.toString(position + 1)
            			+ " из " + Integer.toString(mPhotoCount));
            }
            
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override public void onPageScrollStateChanged(int state) {}
            
        });

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.photo_watch_pager, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed without any action; every other item goes to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	
	private class PhotoPagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return mPhotoCount;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view == object;
		}
		
		@Override
		@SuppressLint("InflateParams")
		public Object instantiateItem(View collection, int position) {
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.page_photo, null);
			ImageView imgView = (ImageView) v.findViewById(R.id.page_photo_view);
			
			try {
				// Page position equals the array index, so it runs from 0 to mPhotoCount - 1.
				loadPhoto(imgView, mPhotoArr[position]);
			} catch (IOException e) {
				// On IOException a long toast is shown, and the page is still added without an
				// image.
				Toast.makeText(self, "Ошибка загрузки фото", Toast.LENGTH_LONG).show();
			}

			((ViewPager)collection).addView(v, 0);
			
			// The returned view is the key the pager later passes back to destroyItem and
			// isViewFromObject.
			return v;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added, once the pager drops that page.
			container.removeView((View) object);
		}
		
		private void loadPhoto(final ImageView imgView, String photoUrl) throws IOException{
			
			// A null view or URL leaves the page without an image, and no loader request is made.
			if (imgView != null && photoUrl != null){
				
				// Loading is asynchronous: the listener runs once the bitmap is ready, after
				// instantiateItem has already returned.
				mImageLoader.displayImage(photoUrl, imgView, mDisplayOptions,
						 new SimpleImageLoadingListener(){
						
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
						int bmWidth = loadedImage.getWidth();
						int bmHeight = loadedImage.getHeight();
						
						int imgWidth, imgHeight;
						
						//по макс. стороне подгоняем под экран
						//96% - чтоб не совсем впритык было
						if (bmWidth > bmHeight){
							// Wide images are fitted by width and all others, square ones
							// included, by height, each to 96% of that screen side, keeping the
							// aspect ratio with integer division. Example: an 800x600 bitmap with
							// Globals.W of 1000 gives 960 wide and 960*600/800 = 720 high.
							imgWidth = Globals.W * 96 / 100;
							imgHeight = imgWidth * bmHeight / bmWidth;
						}
						else{
							imgHeight = Globals.H * 96 / 100;
							imgWidth = imgHeight * bmWidth / bmHeight;
						}
						
						ViewGroup.LayoutParams params = imgView.getLayoutParams();
						params.width = imgWidth;
						params.height = imgHeight;
						
						// Setting the params again makes the view re-measure at the new size
						// before it is shown.
						imgView.setLayoutParams(params);
						imgView.setVisibility(View.VISIBLE);
					}
					
				});
			}
			
		}
		
	}
	

}
