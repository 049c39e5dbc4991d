/*
 * Builds full endpoint URLs from string and boolean resources. A Context constructor picks a base
 * URL from the production flag and the old or new API style. makeSecure can replace that base with
 * a secure variant, and endpoint then adds the resource path for one of the integer type codes.
 * Every lookup goes through the stored Context.
 */
package com.obnotia.PRACTICE_NAME.configurations;

import android.content.Context;

import com.obnotia.PRACTICE_NAME.R;

public class API {

    /**
     * Type codes accepted by endpoint; each one maps to one string resource that holds a path.
     */
    public static final int POST                                    = 1;
    public static final int ADMIN                                   = 2;
    public static final int PAYMENT                                 = 3;
    public static final int POST_FILE_URL                           = 4;
    public static final int FORMS                                   = 5;
    public static final int FORMS_UPLOAD                            = 6;
    public static final int TRACK                                   = 7;
    public static final int BRAINTREE_CLIENT_TOKEN                  = 8;
    public static final int BRAINTREE_NONCE                         = 9;

    /**
     * Prefix put in front of every path except ADMIN's; set by the Context constructors and
     * replaced by makeSecure.
     */
    private String Base                                             = "";
    private boolean production_mode                                 = true;
    private boolean newApi                                          = false;
	private Context ctx;

    /**
     * Leaves ctx null, so endpoint and makeSecure throw NullPointerException on an object built
     * this way.
     */
    public API(){
    }
	
    public API(Context ctx, boolean newapi){
    	this.ctx = ctx;
        newApi = newapi;
		production_mode = ctx.getResources().getBoolean(R.bool.production_mode);
        // The new style appends the api_version string and a slash to the base, giving base +
        // version + "/"; the old style uses the plain base resource.
        if(newApi) {
            if (production_mode)
                Base = ctx.getResources().getString(R.string.prod_api_base) + apiVersion();
            else
                Base = ctx.getResources().getString(R.string.dev_api_base) + apiVersion();
        }else {
            if (production_mode)
                Base = ctx.getResources().getString(R.string.prod_base);
            else
                Base = ctx.getResources().getString(R.string.dev_base);
        }
    }

    public API(Context ctx){
        this(ctx, false);
    }

    /**
     * Chooses the secure resource with the same two flags and uses it as is, with no version
     * suffix added. Returns this so it can be chained before endpoint.
     */
    public API makeSecure(){
        if(production_mode) {
            if (newApi)
                Base = ctx.getResources().getString(R.string.prod_api_base_secure);
            else
                Base = ctx.getResources().getString(R.string.prod_base_secure);
        }else {
            if(newApi)
                Base = ctx.getResources().getString(R.string.dev_api_base_secure);
            else
                Base = ctx.getResources().getString(R.string.dev_base_secure);
        }
        return this;
    }

    public String endpoint(int type){
        String path = "";
        switch (type){
            case POST: path = ctx.getResources().getString(R.string.POST_URL);
                break;
            // ADMIN returns its path alone, without Base in front.
            case ADMIN: path = ctx.getResources().getString(R.string.ADMIN_URL);
            	return path;
            case PAYMENT: path = ctx.getResources().getString(R.string.PAYMENT_URL);
                break;
            case POST_FILE_URL: path = ctx.getResources().getString(R.string.POST_FILE_URL);
                break;
            case FORMS: path = ctx.getResources().getString(R.string.FORMS_URL);
                break;
            case FORMS_UPLOAD: path = ctx.getResources().getString(R.string.FORMS_UPLOAD_URL);
                break;
            case TRACK: path = ctx.getResources().getString(R.string.TRACK_URL);
                break;
            case BRAINTREE_CLIENT_TOKEN: path = ctx.getResources().getString(R.string.BRAINTREE_CLIENT_TOKEN_URL);
                break;
            case BRAINTREE_NONCE: path = ctx.getResources().getString(R.string.BRAINTREE_NONCE);
                break;
        }
        // An unrecognised type leaves path empty, so the result is just Base.
        return Base + path;
    }

    private String apiVersion(){
        return ctx.getResources().getString(R.string.api_version) + "/";
    }
}
