/*
 * Backs a reward catalog list with its own ArrayList instead of ArrayAdapter's storage, so
 * getCount, getItem and both add methods go to mRewardCatalogItems. getView reuses rows through a
 * view holder kept as the row's tag. It sets the title and asks Universal Image Loader to load the
 * thumbnail from the item's URL, caching it in memory and on disc. AnimateFirstDisplayListener
 * fades an image in only the first time its URI loads in the process. Only addAll calls
 * notifyDataSetChanged; after the single-item add methods, the caller must notify the adapter.
 */
package com.obnotia.PRACTICE_NAME.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.R;
import com.obnotia.PRACTICE_NAME.items.RewardCatalogItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RewardCatalogAdapter extends ArrayAdapter<RewardCatalogItem>{
	
	private static final String tag = "RewardCatalogItemAdapter";
	private LayoutInflater mInflater;
	
	private int mViewResourceId;
	
	private ArrayList<RewardCatalogItem> mRewardCatalogItems = new ArrayList<RewardCatalogItem>();
	
	private Context ctx;
	private TypedArray mIcons;

	private RewardCatalogItem cur;

	public static ImageLoader mImageLoader;
	
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	private boolean loading = false;
	
	public RewardCatalogAdapter(Context context, int textViewResourceId,
			ArrayList<RewardCatalogItem> mRewardCatalogItems) {
		// The list is not passed to super, so ArrayAdapter's own storage stays empty. The
		// overrides below read mRewardCatalogItems instead.
		super(context, textViewResourceId);
		mInflater = (LayoutInflater)
		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mViewResourceId = textViewResourceId;
		this.ctx = context;
		// The caller's list is kept by reference, so adds made here also change that list, and
		// changes the caller makes show up here.
		this.mRewardCatalogItems = mRewardCatalogItems;
		
		//Initialize Universal Image Loader
		mImageLoader = ImageLoader.getInstance();
		// ImageLoader.getInstance gives one process-wide loader, kept in a static field. init runs
		// on it every time an adapter is built.
		mImageLoader.init(ImageLoaderConfiguration.createDefault(context));
		
		// resetViewBeforeLoading clears the ImageView before each load, so a reused row does not
		// keep showing the previous item's thumbnail while the new one loads.
		options = new DisplayImageOptions.Builder()
        .resetViewBeforeLoading(true)
        .cacheInMemory(true)
    	.cacheOnDisc(true)
        .build();	
		
	}
	
	@Override
    public int getCount() {
        return mRewardCatalogItems.size();
    }
    
    public RewardCatalogItem getRewardCatalogItem(int position) {
       return mRewardCatalogItems.get(position);
    }
	

	
	@Override
	public RewardCatalogItem getItem(int position){
		return mRewardCatalogItems.get(position);
	}
	
	/**
	 * Appends without notifying; the list shows the item only after notifyDataSetChanged is
	 * called.
	 */
	@Override
	public void add(RewardCatalogItem rewardsCatalogItem) {
		mRewardCatalogItems.add(rewardsCatalogItem);
	}
	
	/**
	 * position must be from 0 to the current size inclusive, or ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public void add(int position, RewardCatalogItem rewardsCatalogItem) {
		mRewardCatalogItems.add(position, rewardsCatalogItem);
	}
	
	/**
	 * Appends every item and then notifies, so the attached list redraws once for the whole batch.
	 */
	public void addAll(ArrayList<RewardCatalogItem> items){
		Log.d(tag,"allAll called!");
		mRewardCatalogItems.addAll(items);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns -1 only when the list field is null.
	 */
	public int getSize(){
		if(mRewardCatalogItems != null)
			return mRewardCatalogItems.size(); 
		else
			return -1;
	}
	
	public void setStatus(boolean loading){
		this.loading = loading;
	}
	
	  // Method to check if the device is connected to the Internet.
	  // Returns true if the device has a connection, otherwise false.
	  private boolean hasNetworkConnection() {
	            ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	            NetworkInfo net = cm.getActiveNetworkInfo();
	            if(net != null && net.isConnected())
	              return true;
	            else return false;
	  }
	
	private RewardCatalogItemViewHolder holder = null; 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		cur = mRewardCatalogItems.get(position);
		Log.d(tag,"position: "+position);
		holder = null;
		// A new row is inflated and its three views are looked up once and cached in a holder
		// stored as the row's tag. A reused row takes its holder back from that tag.
		if (convertView == null){
			convertView = mInflater.inflate(mViewResourceId, null);
			holder = new RewardCatalogItemViewHolder();
			holder.rl_reward_catalog_item = (RelativeLayout) convertView.findViewById(R.id.rl_reward_catalog_item);
			holder.tv_reward_catalog_item_title = (TextView) convertView.findViewById(R.id.tv_reward_catalog_item_title);
			holder.iv_reward_catalog_item_thumbnail = (ImageView) convertView.findViewById(R.id.iv_reward_catalog_item_thumbnail);	
			convertView.setTag(holder);
		} else {
			holder = (RewardCatalogItemViewHolder) convertView.getTag();
		}
		
			
		try {
			holder.tv_reward_catalog_item_title.setText(cur.getTitle() );
			holder.tv_reward_catalog_item_title.setTag(position);
			// Loads the item's image URL into this row's thumbnail using the constructor's cache
			// options and the fade-in listener.
			mImageLoader.displayImage(cur.getImageUrl(), holder.iv_reward_catalog_item_thumbnail, options, animateFirstListener);
		} catch (Exception e){
			e.printStackTrace();
			Log.e(tag, "d");
		}
		
		return convertView;
		
	}
	
	/**
	 * Caches the views of one row so a reused row skips the findViewById calls.
	 */
	public static class RewardCatalogItemViewHolder {
		RelativeLayout rl_reward_catalog_item;
		ImageView iv_reward_catalog_item_thumbnail;
		TextView tv_reward_catalog_item_title;
	} 
	
	/**
	 * Every position reports the same id, 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
		

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every listener and adapter in the process shares this one
		 * list. contains scans it linearly, and nothing here removes entries.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load with a null bitmap gets no animation and is not recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The first load of a URI fades in over 500 ms and records the URI. Later loads of
				// the same URI, such as after scrolling back, show without the fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
