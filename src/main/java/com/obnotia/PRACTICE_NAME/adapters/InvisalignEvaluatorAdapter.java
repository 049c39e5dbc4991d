/*
 * Presents InvisalignOptionItem choices as rows with a title, an optional thumbnail loaded through
 * Universal Image Loader, and a blue or white background depending on whether the user selected
 * the item. The adapter keeps its own optionItems list instead of ArrayAdapter's storage.
 * getCount, getItem and both add methods all work on that list. Rows are recycled through a view
 * holder stored as the row view's tag. A thumbnail fades in only the first time its URI finishes
 * loading, as tracked by a static list in the listener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.R;
import com.obnotia.PRACTICE_NAME.items.InvisalignOptionItem;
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

public class InvisalignEvaluatorAdapter extends ArrayAdapter<InvisalignOptionItem> {
	private static final String tag = "InvisalignEvaluatorItemAdapter"; 
	/**
	 * The constructor replaces this empty list with the caller's list, so the adapter and the
	 * caller share one list instance.
	 */
	private ArrayList<InvisalignOptionItem> optionItems = new ArrayList<InvisalignOptionItem>();
	private LayoutInflater mInflater;
	/**
	 * Holder for the row being bound; getView resets it on every call, so it carries nothing
	 * between rows.
	 */
	private InvisalignEvaluatorItemViewHolder holder;
	private int mViewResourceId;	
	private Context ctx;
	private TypedArray mIcons;
	/**
	 * The item being bound in getView, kept as a field and overwritten on each call.
	 */
	private InvisalignOptionItem cur;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Static reference to the loader singleton; each constructor call assigns it again and calls
	 * init again.
	 */
	public static ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private boolean loading = false;
	/**
	 * super gets only the layout ID and no list, so ArrayAdapter's own storage stays empty. The
	 * same ID is inflated in getView as the whole row layout.
	 */
	public InvisalignEvaluatorAdapter(Context ctx, int textViewResourceId, ArrayList<InvisalignOptionItem> optionItems) {
		super(ctx, textViewResourceId);
		this.mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mViewResourceId = textViewResourceId;
		this.ctx = ctx;
		this.optionItems = optionItems;
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
		// Resetting the view before loading clears a recycled row's old thumbnail. Images are
		// cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}
	public int getCount(){
		return optionItems.size();
	}
	
	public InvisalignOptionItem getOptionItem(int position){
		return optionItems.get(position);
	}
	public InvisalignOptionItem getItem(int position){
		return optionItems.get(position);
	}
	
	/**
	 * Unlike addAll, neither add method calls notifyDataSetChanged, so the list does not refresh
	 * until something else triggers it.
	 */
	public void add(InvisalignOptionItem optionItem){
		optionItems.add(optionItem);
	}
	
	public void add(int position,InvisalignOptionItem optionItem){
		optionItems.add(position,optionItem);
	}
	
	/**
	 * Appends every given item to the shared list and then asks the view to refresh.
	 */
	public void addAll(ArrayList<InvisalignOptionItem> optionItems){
		Log.d(tag,"addAll called!");
		this.optionItems.addAll(optionItems);
		notifyDataSetChanged();
	}
	
	/**
	 * Changes only the item's flag; the background follows on the next getView for that position.
	 */
	public void setUserSelected(int position,boolean value){
		optionItems.get(position).setUserSelected(value);
	}
	
	/**
	 * Returns -1 when the list is null, for example if the constructor was given null, and the
	 * size otherwise.
	 */
	public int getSize(){
		if(optionItems!=null){
			return optionItems.size();
		}else{
			return -1;
		}
	}
	
	public void setStatus(boolean loading){
		this.loading = loading;
	}

	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * gives false.
	 */
	private boolean hasNetworkConnection() {
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		cur = optionItems.get(position);
		Log.d(tag,"position: " + position);
		holder = null;
		// A row and its holder are created only when there is no view to recycle; otherwise the
		// holder comes from the recycled view's tag.
		if(convertView ==null){
			convertView = mInflater.inflate(mViewResourceId, null);
			holder = new InvisalignEvaluatorItemViewHolder();
			holder.rl_reward_catalog_item = (LinearLayout)convertView.findViewById(R.id.rl_reward_catalog_item);
			holder.tv_reward_catalog_item_title = (TextView)convertView.findViewById(R.id.tv_reward_catalog_item_title);
			holder.iv_reward_catalog_item_thumbnail = (ImageView)convertView.findViewById(R.id.iv_reward_catalog_item_thumbnail);
			convertView.setTag(holder);
		}else{
			holder = (InvisalignEvaluatorItemViewHolder)convertView.getTag();
		}
		try{
			holder.tv_reward_catalog_item_title.setText(cur.getText());
			// The position is stored on the title view so code reading that tag can find the item
			// shown in the row.
			holder.tv_reward_catalog_item_title.setTag(position);
			// Both branches set a colour, so a recycled row never keeps the previous item's
			// background.
			if(cur.getUserSelected()==true){
				holder.rl_reward_catalog_item.setBackgroundColor(ctx.getResources().getColor(R.color.blue));
			}else{
				holder.rl_reward_catalog_item.setBackgroundColor(ctx.getResources().getColor(R.color.white));
			}

			// The load is requested before the length check, so even very short image strings are
			// handed to the loader.
			mImageLoader.displayImage(cur.getImage(), holder.iv_reward_catalog_item_thumbnail, options, animateFirstListener);
			

			// An image string shorter than two characters, including an empty one, hides the
			// thumbnail. A null string throws here and is handled by the catch.
			if(cur.getImage().length() < 2){
				holder.iv_reward_catalog_item_thumbnail.setVisibility(View.GONE);

			}else{
				holder.iv_reward_catalog_item_thumbnail.setVisibility(View.VISIBLE);
			}
		}catch (Exception e){
			e.printStackTrace();
			Log.e(tag,"d");
		}
		return convertView;
	}

	/**
	 * Every position reports ID 0, so item IDs do not tell items apart.
	 */
	public long getItemId(int position){
		return 0;
	}


	/**
	 * Holds the three child views found once per inflated row, so recycled rows skip findViewById.
	 */
	public static class InvisalignEvaluatorItemViewHolder{
		LinearLayout rl_reward_catalog_item;
		ImageView iv_reward_catalog_item_thumbnail;
		TextView tv_reward_catalog_item_title;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by all adapter instances. URIs are only ever
		 * added, so each one fades in only on its first successful load.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips the animation and is not recorded, so a later successful load of
			// the same URI can still fade in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
