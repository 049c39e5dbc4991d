/*
 * Backs a list of sponsor catalog entries, each shown as a title and a thumbnail fetched by the
 * shared Universal Image Loader instance. The adapter keeps its own item list instead of the
 * ArrayAdapter's internal one, so count, lookup and insertion all go to that list, and only addAll
 * triggers a redraw. getView recycles row views through a view holder stored in each view's tag
 * and hands image loading to the loader with memory and disk caching. A static listener fades in
 * each image URI the first time any row displays it.
 */
package com.obnotia.PRACTICE_NAME.adapters;

import android.content.Context;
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
import com.obnotia.PRACTICE_NAME.items.SponsorCatalogItem;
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

public class SponsorCatalogAdapter extends ArrayAdapter<SponsorCatalogItem>{
	private static final String tag = "SponsorCatalogItemAdapter";
	/**
	 * Static, so every adapter instance shares the one loader that each constructor fetches and
	 * initialises.
	 */
	public	static ImageLoader mImageLoader;	
	private Context ctx;
	private int mViewResourceId;
    private LayoutInflater mInflater;
    private ArrayList<SponsorCatalogItem> mSponsorCatalogItems = new ArrayList<SponsorCatalogItem>();
    private SponsorCatalogItemViewHolder holder;
    private DisplayImageOptions options;    
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private boolean loading = false;
    
    
    public SponsorCatalogAdapter(Context ctx, int textViewResourceId, ArrayList<SponsorCatalogItem> objects) {
            // The base class is given no items, so its own storage stays empty; getCount, getItem
            // and add are overridden to use mSponsorCatalogItems instead.
            super(ctx, textViewResourceId);
            mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mViewResourceId = textViewResourceId;
            this.ctx = ctx;
            // The caller's list object is kept, not copied, so changes the caller makes show up
            // here, though the view redraws only after notifyDataSetChanged.
            mSponsorCatalogItems = objects;     
            mImageLoader=ImageLoader.getInstance();
            // init runs each time an adapter is built, always on the same singleton loader, with a
            // default configuration from this context.
            mImageLoader.init(ImageLoaderConfiguration.createDefault(ctx));   
            // resetViewBeforeLoading clears a recycled ImageView before its new image arrives, so
            // a reused row does not briefly show the previous item's thumbnail; both cache levels
            // let rows scrolled back into view reuse downloaded bitmaps.
            options = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();
    }

    
    public int getCount() {
            return mSponsorCatalogItems.size();
    }
    
    public long getItemId(int position) {
            // Every position reports id 0, so row ids cannot tell items apart.
            return (0);
    }
      
    public SponsorCatalogItem getSponsorCatalogItem(int position) {
    	return mSponsorCatalogItems.get(position);
    }
    
    @Override
    public SponsorCatalogItem getItem(int position) {
    	return mSponsorCatalogItems.get(position);
    }
    
    @Override
    public void add(SponsorCatalogItem object) {
    	// Appends without notifyDataSetChanged, so the list stays as drawn until something else
    	// refreshes it.
    	mSponsorCatalogItems.add(object);
    }
    
    public void add(int position, SponsorCatalogItem object) {
    	// Inserts at position and shifts later items up; position must be from 0 to the current
    	// size or ArrayList throws IndexOutOfBoundsException.
    	mSponsorCatalogItems.add(position, object);
    }
    
    public void addAll(ArrayList<SponsorCatalogItem> addList){
    	Log.d(tag, "allAll called!");
    	mSponsorCatalogItems.addAll(addList);
    	// Unlike both add methods, this redraws the list right after appending.
    	notifyDataSetChanged();    	
    }    
    
    public int getSize() {    	
    	// -1 separates a null backing list from an empty one, which returns 0.
    	if (mSponsorCatalogItems != null)
    		return mSponsorCatalogItems.size();
    	else return -1;				
	}
    
	public void setStatus(boolean running) {
		this.loading = running;
	}
    
    private boolean hasNetworkConnection() {
        ConnectivityManager cm =
            (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; no active network
        // gives false.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
 
    	SponsorCatalogItem item = mSponsorCatalogItems.get(position);
    	Log.d(tag, "position: " + position);
        
        View v = convertView;        
        // The holder is an instance field, but each call resets and reassigns it before use, so
        // nothing carries over from the previous row.
        this.holder = null;
        if (convertView == null) {
                v = mInflater.inflate(mViewResourceId, null);
            	           	
                holder = new SponsorCatalogItemViewHolder();
                holder.rl_sponsor_catalog_item = (RelativeLayout)v.findViewById(R.id.rl_sponsor_catalog_item);
                holder.tv_sponsor_catalog_item_title = (TextView)v.findViewById(R.id.tv_sponsor_catalog_item_title);                    
                holder.iv_sponsor_catalog_item_thumbnail = (ImageView)v.findViewById(R.id.iv_sponsor_catalog_item_thumbnail);
                
                // Keeping the holder in the tag lets later calls with this recycled view skip the
                // three findViewById lookups.
                v.setTag(holder);
        } 
        else {
                holder = (SponsorCatalogItemViewHolder)v.getTag();
        }                  
        
        try
        {                    
        	holder.tv_sponsor_catalog_item_title.setText(item.getTitle());
        	// Records the position this title currently shows; each rebind of a recycled row
        	// overwrites it.
        	holder.tv_sponsor_catalog_item_title.setTag(position);
            mImageLoader.displayImage(item.getImageUrl(), holder.iv_sponsor_catalog_item_thumbnail, options, animateFirstListener);      	  
        }
        catch (Exception e){
        	e.printStackTrace();
        	Log.e(tag, "d");
        }
        return v;
    }    
      
    public static class SponsorCatalogItemViewHolder {
    	RelativeLayout rl_sponsor_catalog_item;
    	ImageView iv_sponsor_catalog_item_thumbnail;
    	TextView tv_sponsor_catalog_item_title;
    }
    
    // Fades in each image the first time it is shown
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and never cleared, so the record spans every adapter instance for as long as the
         * class is loaded; the synchronized wrapper guards each contains and add call on its own.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap leaves the URI unrecorded, so a later successful load still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Example: the first completed load of URI A fades in over 500 ms and records A; a
                // later load of A, even in another row, shows at once.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    
}
