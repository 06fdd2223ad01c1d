/*
 * Full-screen image browser that reads a list of image URLs and a start index from the launching
 * intent and pages through them in a black ViewPager, one zoomable PhotoView per URL. Taps on a
 * page either close the browser or step through the zoom levels. Save outcomes reported to
 * saveCallback become toasts, and onDestroy cancels a task still held in saveTask.
 */
package com.common.lib.ui;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.lib.Res;
import com.common.lib.cache.ImageSaveTask;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.util.MediaUtils;
import com.common.lib.util.ToastUtil;
import com.common.lib.widget.photoview.PhotoView;
import com.common.lib.widget.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.ArrayList;

public class BaseImageBrowseActivity extends BindingActivity {
	protected static final int actionBarId 		= Res.ResIds.action_bar;
	protected static final int actionBarTitleId = Res.ResIds.action_bar_title;
	protected ViewPager viewPager					= null;
	protected ArrayList<String> imageUrls			= null;
	protected int currentIndex						= 0;
	protected PhotoPagerAdapter adapter;
	
	/**
	 * Path passed to onImageSaved when the held save task succeeds.
	 */
	private String pendingPath;
	private ImageSaveTask saveTask;

	/**
	 * Both final outcomes clear saveTask, so onDestroy does not cancel a finished task. onCancel
	 * leaves the field as it is.
	 */
	private ImageSaveTask.SaveCallback saveCallback				= new ImageSaveTask.SaveCallback() {
		@Override
		public void onSaving() {
			BaseImageBrowseActivity.this.onSaving();
		}

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onSuccess() {
			BaseImageBrowseActivity.this.onImageSaved(pendingPath);
			saveTask = null;
		}

		@Override
		public void onError() {
			saveTask = null;
			BaseImageBrowseActivity.this.onSaveFailed();
		}

		@Override
		public void onCancel() {
			// Do nothing
		}
	};
	
	/**
	 * An override must still assign viewPager, because onCreate sets the adapter on that field
	 * after setContentView.
	 */
	protected View createContentView() {
		viewPager 			= new ViewPager(this);
		viewPager.setBackgroundResource(Res.ResColors.black);
		return viewPager;
	}
	
	/**
	 * Asks the media scanner to index the file, then shows the path relative to external storage
	 * when it starts with that root. With root /storage/emulated/0, the path
	 * /storage/emulated/0/Pictures/a.jpg is shown as /Pictures/a.jpg.
	 */
	protected void onImageSaved(String path) {
		MediaUtils.scanFile(this, path);

		File sdcardRoot = Environment.getExternalStorageDirectory();
		String relativePath = null;
		if (sdcardRoot != null && path.indexOf(sdcardRoot.getAbsolutePath()) == 0) {
			relativePath = path.substring(sdcardRoot.getAbsolutePath().length());
		} else {
			relativePath = path;
		}
		
		ToastUtil.showToast(this, "已经保存图片至 " + relativePath);
	}
	
	protected void onSaving() {
		ToastUtil.showToast(this, "正在保存图片...");
	}
	
	protected void onSaveFailed() {
		ToastUtil.showToast(this, "保存失败");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageUrls 		= getIntent().getStringArrayListExtra("image_list");
		// With no URLs there is nothing to page through, so the activity finishes before any view
		// is built.
		if (imageUrls == null || imageUrls.isEmpty()) {
			finish();
			return;
		}

		currentIndex 	= getIntent().getIntExtra("current_item", 0);
		// An index outside the list, such as 5 for three URLs, falls back to the first image.
		if (currentIndex < 0 || currentIndex >= imageUrls.size()) {
			currentIndex 	= 0;
		}
		
		View view		= createContentView();
		setContentView(view);
		
		adapter			= new PhotoPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentIndex);
	}
	
	@Override
	protected void onDestroy() {
		if (saveTask != null) {
			saveTask.cancel(true);
		}
		super.onDestroy();
	}
	
	private class PhotoPagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnPhotoTapListener,
			PhotoViewAttacher.OnViewTapListener {
		/**
		 * One flag is shared by every page and is never cleared. Once any page has been zoomed to
		 * medium, a later tap below medium on any page closes the browser.
		 */
		private boolean mediumZoomed = false;
		
		@Override
		public int getCount() {
			return imageUrls == null ? 0 : imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the page key is compared by
			// identity.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPage(container, position);
		}

		public View createPage(ViewGroup parent, int position) {
			PhotoView view	= new PhotoView(parent.getContext());
			view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
			ImageLoaderHelper.display(imageUrls.get(position), view);
			parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			view.setOnViewTapListener(this);
			view.setOnPhotoTapListener(this);
			
			return view;
		}

		@Override
		public void onPhotoTap(View view, float x, float y) {
			BaseImageBrowseActivity.this.finish();
		}

		/**
		 * Below medium scale, the first such tap zooms to medium and later ones close the browser.
		 * From medium up to below maximum the tap zooms to maximum, and at maximum it returns to
		 * minimum. With scales 1, 2 and 3 the taps go 1→2, 2→3, 3→1, and the next tap closes.
		 * Exceptions are ignored.
		 */
		@Override
		public void onViewTap(View view, float x, float y) {
			try {
				PhotoView currentPhotoView 	= (PhotoView) view;
				float scale 				= currentPhotoView.getScale();
				if (scale < currentPhotoView.getMediumScale()) {
					if (mediumZoomed) {
						BaseImageBrowseActivity.this.finish();
					} else {
						currentPhotoView.setScale(currentPhotoView.getMediumScale(), true);
						mediumZoomed		= true;
					}
				} else if (scale >= currentPhotoView.getMediumScale() && scale < currentPhotoView.getMaximumScale()) {
					currentPhotoView.setScale(currentPhotoView.getMaximumScale(), true);
				} else {
					currentPhotoView.setScale(currentPhotoView.getMinimumScale(), true);
				}
			} catch (Exception e) {
			}
		}
	}
}
