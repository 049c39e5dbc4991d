/*
 * Shows a list of sponsor catalog items fetched from a remote service and opens a detail screen
 * for the tapped item. onCreate loads the account from the intent, then populateList binds an
 * initially empty adapter to the list and starts FetchCatalog only when a network connection is
 * present. FetchCatalog sends a "Catalog"/"getCatalog" request off the main thread and keeps the
 * response in its own fields. onPostExecute then runs on the main thread, parses the response's
 * "Data" array into the shared adapter and refreshes the list. Tapping a row passes that row's
 * item, as a serialized extra, to SponsorCatalogDetailsActivity.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obnotia.PRACTICE_NAME.adapters.SponsorCatalogAdapter;
import com.obnotia.PRACTICE_NAME.data.JSONClient;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.SponsorCatalogItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsorCatalogActivity extends MainActivity implements View.OnClickListener {

    public static final String SERIALIZED_SPONSOR_CATALOG_ITEM = "SERIALIZED_SPONSOR_CATALOG_ITEM";
    private static final String tag = SponsorCatalogActivity.class.getSimpleName();
    private SponsorCatalogAdapter catalog;
    private Context ctx = this;
    private ListView lv;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout resource is set before super.onCreate, the same order the details activity
        // uses; findViewById below runs only after both calls.
        setLayoutResource(R.layout.sponsor_catalog_activity);
        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.title_sponsor_catalog);

        Intent i = getIntent();
        // A missing "accountID" extra gives 0, which is still passed to refreshAccount.
        int accountId = i.getIntExtra("accountID", 0);
        refreshAccount(accountId);

        // lv must be assigned before populateList, which sets the adapter and click listener on
        // it.
        lv = (ListView) findViewById(R.id.lv_sponsor_catalog);

        populateList();

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            default:
        }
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

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * The adapter starts empty and is kept in the catalog field, which is shared with the click
     * listener and parseCatalogResults, so fetched items added later show in the same list.
     */
    private void populateList() {

        ArrayList<SponsorCatalogItem> data = new ArrayList<SponsorCatalogItem>();
        catalog = new SponsorCatalogAdapter(ctx, R.layout.sponsor_catalog_list_item, data);

        lv.setAdapter(catalog);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Log.d(tag, "item clicked: " + position);
                Intent i = new Intent(getApplicationContext(), SponsorCatalogDetailsActivity.class);
                // position indexes the adapter, so the item sent is the one drawn in the tapped
                // row; the details screen reads it back by the SERIALIZED_SPONSOR_CATALOG_ITEM
                // key.
                i.putExtra("title", catalog.getItem(position).getTitle());
                i.putExtra(SERIALIZED_SPONSOR_CATALOG_ITEM, catalog.getItem(position));
                // The account id is added only when an account is loaded; the details screen falls
                // back to 0 otherwise.
                if (myAccount != null)
                    i.putExtra("accountID", myAccount.getID());
                startActivity(i);
            }
        });

        FetchCatalog fc = new FetchCatalog();
        // With no connection no request is made, the error dialog is shown and the list stays
        // empty.
        if (Util.hasNetorkConnection())
            fc.execute("");
        else
            showNoNetworkError();

    }

    private ArrayList<SponsorCatalogItem> getDumbyData() {

        ArrayList<SponsorCatalogItem> catalog = new ArrayList<SponsorCatalogItem>();
        for (int i = 0; i < 10; i++) {
            catalog.add(new SponsorCatalogItem()
                    .setTitle("Title " + i)
                    .setImageUrl("http://images.example/let-it-go/images/gallery/iphone-feat-1.png")
                    .setDescription("description " + i)
                    .setItemId(5 * (i + 1)));
        }

        return catalog;

    }

    private void showNoNetworkError() {

        AlertDialog.Builder bldr = new AlertDialog.Builder(this);
        bldr.setTitle(getResources().getString(R.string.error_title));
        bldr.setMessage(getResources().getString(R.string.ERROR_NETWORK));
        // The OK listener does nothing, so pressing the button only dismisses the dialog.
        bldr.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        bldr.create().show();
    }

    /**
     * Each element of "Data" must have title, description, img_url, link_url and an int item_id;
     * the inner catch drops any element missing one of them and keeps the loop going. For example,
     * three elements with the second lacking "link_url" add two items. A missing "Data" array ends
     * in the outer catch with nothing added.
     */
    private void parseCatalogResults(JSONObject results) {

        Log.d(tag, "results: " + results.toString());
        JSONObject json = results;

        try {

            JSONArray array = json.getJSONArray("Data");
            for (int i = 0; i < array.length(); i++) {

                JSONObject obj = array.getJSONObject(i);
                SponsorCatalogItem item = new SponsorCatalogItem();
                try {

                    item.setTitle(obj.getString("title"));
                    item.setDescription(obj.getString("description"));
                    item.setImageUrl(obj.getString("img_url"));
                    item.setLinkUrl(obj.getString("link_url"));
                    item.setItemId(obj.getInt("item_id"));

                    // Items go straight into the adapter; the caller redraws with
                    // notifyDataSetChanged afterwards.
                    catalog.add(item);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The fields are written in doInBackground and read in onPostExecute, which AsyncTask runs
     * afterwards on the main thread.
     */
    private class FetchCatalog extends AsyncTask<String, String, String> {

        /**
         * Starts true, so a response lacking "IsSuccess" still counts as successful, because the
         * exception below is only logged.
         */
        private boolean successful = true;
        private String errorMessage = "";
        private JSONObject response;

        @Override
        protected String doInBackground(String... params) {

            // The client id goes under "Param" in the packet; if putting it fails, the packet is
            // sent without it.
            JSONObject packet = JSONClient.getPacket("Catalog", "getCatalog");
            JSONObject Param = new JSONObject();
            try {
                Param.put("client_id", Util.getClient().getClientID());
                packet.put("Param", Param);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONClient client = new JSONClient(getApplicationContext());
            // Com does network work, which is why it is called here rather than on the main
            // thread.
            response = client.Com(packet);

            try {
                successful = response.getBoolean("IsSuccess");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is unused. onPostExecute reads the outcome from response, successful and
            // errorMessage.
            return null;

        }

        @Override
        protected void onPostExecute(String result) {

            // A toast appears only on a reported failure that also carries a non-empty message.
            if (!successful && !errorMessage.equals("")) {
                Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
            }
            // Parsed here, on the main thread that draws the list, whatever "IsSuccess" says, so
            // any items in "Data" are added even when the call reports failure.
            parseCatalogResults(response);
            catalog.notifyDataSetChanged();

        }

    }

}
