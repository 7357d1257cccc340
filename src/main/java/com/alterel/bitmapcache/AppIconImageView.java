package com.alterel.bitmapcache;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * An ImageView that shows its default image, then the picture at a url once MyVolley has loaded it.
 */
public class AppIconImageView extends ImageView {
    private int defaultImageResId = 0;
    private ImageLoader.ImageContainer request;

    public AppIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResId(int resId) {
        defaultImageResId = resId;
        setImageResource(resId);
    }

    /**
     * The other arguments are the callers' display options; this view shows the picture as it is.
     */
    public void build(String url, int option, Boolean flag) {
        load(url);
    }

    public void build(String url, Boolean flag, Object option) {
        load(url);
    }

    /**
     * Nothing is kept per activity: a pending load only holds its view until the request ends.
     */
    public static void handleWhenActivityDestroy(Activity activity) {
    }

    // A null or empty url leaves the default image.
    private void load(String url) {
        if (request != null) {
            request.cancelRequest();
            request = null;
        }
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        request = MyVolley.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
