package com.alterel.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * One picture slot of the feedback form. It is empty until setPicture; a tap asks the listener for
 * a picture with this view's id (the form sets the ids to the slot numbers 0..2).
 */
public class FeedbackAddView extends ImageView {

    public interface OnFeedbackOperListener {
        void onCamera(int id);
    }

    private OnFeedbackOperListener listener;
    private Bitmap picture;

    public FeedbackAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCamera(getId());
                }
            }
        });
    }

    public void setOnFeedbackOperListener(OnFeedbackOperListener listener) {
        this.listener = listener;
    }

    public void setPicture(Bitmap bitmap) {
        picture = bitmap;
        setImageBitmap(bitmap);
    }

    public boolean isEmpty() {
        return picture == null;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
