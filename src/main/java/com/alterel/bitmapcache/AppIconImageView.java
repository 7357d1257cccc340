package com.alterel.bitmapcache;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An ImageView that shows its default image, then the picture at a url once MyVolley has loaded it.
 */
public class AppIconImageView extends ImageView {
    /** The loads still pending, per activity (the context of the views that started them). */
    private static final Map<Context, Set<ImageLoader.ImageContainer>> sPendingLoads =
            new HashMap<Context, Set<ImageLoader.ImageContainer>>();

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
     * Cancels the loads that views of this activity started and that are still pending; other
     * activities' loads go on.
     */
    public static void handleWhenActivityDestroy(Activity activity) {
        Set<ImageLoader.ImageContainer> pending = sPendingLoads.remove(activity);
        if (pending != null) {
            for (ImageLoader.ImageContainer container : pending) {
                container.cancelRequest();
            }
        }
    }

    private void setPending(ImageLoader.ImageContainer container, boolean pending) {
        Set<ImageLoader.ImageContainer> loads = sPendingLoads.get(getContext());
        if (pending) {
            if (loads == null) {
                loads = new HashSet<ImageLoader.ImageContainer>();
                sPendingLoads.put(getContext(), loads);
            }
            loads.add(container);
        } else if (loads != null) {
            loads.remove(container);
            if (loads.isEmpty()) {
                sPendingLoads.remove(getContext());
            }
        }
    }

    // A null or empty url leaves the default image.
    private void load(String url) {
        if (request != null) {
            request.cancelRequest();
            setPending(request, false);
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
                    setPending(response, false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                setPending(request, false);
            }
        });
        if (request.getBitmap() == null) {
            setPending(request, true);
        }
    }
}
