/*
 * Shows one catalog item, passed in as a serialized extra by SponsorCatalogActivity, with its
 * title, description and link, and a square image sized to the screen width. The image is loaded
 * through Universal Image Loader with memory and disk caching. A static listener fades each image
 * URI in only the first time it is shown while the process is alive.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.SponsorCatalogItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SponsorCatalogDetailsActivity extends MainActivity {

    private static final String tag = SponsorCatalogDetailsActivity.class.getSimpleName();

    public static ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private Context ctx = this;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * A blank item is replaced when the intent has extras; without extras the blank item's image
     * URL is still handed to the loader.
     */
    private SponsorCatalogItem catalog_item = new SponsorCatalogItem();


    /**
     * The suppression covers Display.getWidth, used below to size the image.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        setLayoutResource(R.layout.sponsor_catalog_details_activity);
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        int accountId = i.getIntExtra("accountID", 0);
        refreshAccount(accountId);

        final TextView titleLabel = (TextView) findViewById(R.id.tv_catalog_item_title);
        final TextView descLabel = (TextView) findViewById(R.id.tv_catalog_item_description);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The cast relies on SponsorCatalogActivity having stored a SponsorCatalogItem under
            // this shared key.
            catalog_item = (SponsorCatalogItem) extras.get(SponsorCatalogActivity.SERIALIZED_SPONSOR_CATALOG_ITEM);
            titleLabel.setText("" + catalog_item.getTitle());
            // Description and link are joined with a newline so that Linkify.ALL turns the link
            // into a tappable URL.
            descLabel.setText(catalog_item.getDescription() + "\n" + catalog_item.getLinkUrl());
            Linkify.addLinks(descLabel, Linkify.ALL);
            setActionBarTitle(catalog_item.getTitle());
        }

        try {
            titleLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }

        ImageView imageView = (ImageView) findViewById(R.id.iv_catalog_item_image);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // The cast assumes the image view's parent in the layout is a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // square image: height follows the screen width
        lp.height = width;
        imageView.setLayoutParams(lp);

        Log.d(tag, "width: " + imageView.getLayoutParams().width);

        // mImageLoader is static and shared by all instances; init is called each time this screen
        // is created.
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(ImageLoaderConfiguration.createDefault(ctx));

        // The view is cleared before each load, and images are cached in memory and on disk, so
        // reopening the same item does not fetch its image again.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        mImageLoader.displayImage(catalog_item.getImageUrl(), imageView, options, animateFirstListener);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * Static, so the record of already shown images persists across every opening of this screen.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Synchronized because the loader may call back from different threads; it gains one entry
         * per distinct URI and is never cleared here.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // For example, the first time an item is opened its image fades in over 500 ms;
                // reopening the same item shows the image without the fade.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
