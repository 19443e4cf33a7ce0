/*
 * Shows one image page of the media viewer in a zoomable PhotoView. When the page becomes visible,
 * loadMedia either shows the media's own error or starts a Glide load; its listener hides the
 * progress bar and, on failure, shows an error with a retry button that repeats the visible call.
 * When the page is hidden, any GIF is stopped and the zoom goes back to the scale recorded at load
 * time. If the root view is a DragView it hears every zoom change; release undoes the load, the
 * bitmap and that link.
 */
package com.naver.glink.android.sdk.ui.viewer.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;
import com.naver.glink.android.sdk.ui.widget.dragviewer.DragView;
import com.naver.glink.android.sdk.util.EventBus;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MediaViewHolder implements ViewerPage {
    private static final String LOG_TAG = MediaViewHolder.class.getSimpleName();

    private final View root;
    private final PhotoView photoView;
    private final ProgressBar progressBar;

    private final View errorView;
    private final View retryButton;

    private ScaleCallback scaleCallback;

    /**
     * The scale link is made only when the root is a DragView; with any other root, zoom changes
     * go unreported.
     */
    public MediaViewHolder(View v) {
        this.root = v;

        this.progressBar = (ProgressBar) v.findViewById(Presto.getNS("2E3E30CAFF45204551A50BA5C54607D3"));

        this.errorView = v.findViewById(Presto.getNS("9869F986CCDE1F8897EBCFD061E611F7"));
        this.retryButton = v.findViewById(R.id.retry);

        this.photoView = (PhotoView) v.findViewById(Presto.getNS("59352F8FA4013C61DBFD06A57BF1326E"));
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // Every tap on the image, at any zoom, posts the same event with the value -1.
                EventBus.post(new MediaViewerDialog.VisibilityEvent(-1));
            }
        });

        // the drag container is told about zoom changes
        if (v instanceof DragView) {
            scaleCallback = (DragView) v;
            photoView.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
                @Override
                public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                    // The null check covers a scale change that arrives after release has cleared
                    // the callback.
                    if (scaleCallback != null) {
                        // The absolute scale comes from the view rather than from the scaleFactor
                        // argument.
                        scaleCallback.onScaleChanged(photoView.getScale());
                    }
                }
            });
        }
    }

    /**
     * Holds the zoom recorded when the last image finished loading; onVisibilityChanged restores
     * it when the page is hidden, so a revisited page opens at that scale.
     */
    private float lastScale;

    private void loadMedia(final Context context, final ArticleMedia media) {
        // Media already marked broken never reaches Glide and gets no retry button.
        if (media.hasError()) {
            showError(media.getErrorMessage(true), false);
            return;
        }
        // Clears an error left by an earlier failed attempt before loading again.
        errorView.setVisibility(View.GONE);

        RequestListener<Uri, GlideDrawable> listener = new RequestListener<Uri, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                showError(context.getString(Presto.getNS("7A75C7DB32F1C3F5451BD921AE6470E8")), true);
                // Returning false lets Glide go on with its default failure handling after the
                // error is shown.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);

                // Stores the current zoom as the baseline restored when the page is hidden.
                lastScale = photoView.getScale();
                return false;
            }
        };

        // SOURCE caching keeps the original file on disk, and dontTransform with dontAnimate shows
        // the image without resizing or a fade, leaving zoom to PhotoView.
        Glide.with(context)
                .load(media.getViewerImageUri())
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontTransform()
                .listener(listener)
                .into(photoView);
    }

    /**
     * Frees the bitmap behind a BitmapDrawable at once and detaches the drawable; other drawable
     * types are only cleared from the view. Exceptions are logged, not thrown, since this runs
     * during teardown.
     */
    private static void recycleImage(ImageView iv) {
        if (null == iv) {
            return;
        }
        try {
            final Drawable d = iv.getDrawable();
            if (d instanceof BitmapDrawable) {
                final Bitmap bmp = ((BitmapDrawable) d).getBitmap();
                if (null != bmp) {
                    bmp.recycle();
                }
                d.setCallback(null);
            }

            // Empties the view so it no longer draws the recycled bitmap.
            iv.setImageDrawable(null);

        } catch (Exception e) {
            Log.d(LOG_TAG, "", e);
        }
    }

    private void showError(String message, boolean enableRetry) {
        errorView.setVisibility(View.VISIBLE);

        TextView text = (TextView) errorView.findViewById(Presto.getNS("966AC4EEFA3D811598AE513E8DA8A766"));
        text.setText(message);

        // Retry is offered only for load failures; errors that come from the media model pass
        // false.
        retryButton.setVisibility(enableRetry ? View.VISIBLE : View.GONE);

        // Posts VISIBLE to MediaViewerDialog together with showing the error.
        EventBus.post(new MediaViewerDialog.VisibilityEvent(View.VISIBLE));
    }

    /**
     * Only animated GIF drawables are stopped; static images are left alone.
     */
    private void stopGif() {
        if (photoView.getDrawable() instanceof GifDrawable) {
            ((GifDrawable) photoView.getDrawable()).stop();
        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onVisibilityChanged(final Context context, final MediaViewerDialog.From from,
                  final ArticleMedia media, boolean visibile) {
        // The load starts each time the page becomes visible, not once at construction.
        if (visibile) {
            loadMedia(context, media);

            // Retry runs the whole visible path again, which reloads the image and reinstalls this
            // listener.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onVisibilityChanged(context, from, media, true);
                }
            });

        } else {
            stopGif();

            // Resets the zoom when leaving, so the page is not still zoomed when revisited.
            if (lastScale != photoView.getScale()) {
                photoView.setScale(lastScale);
            }
        }
    }

    @Override
    public void release() {
        // The Glide request is cleared before recycling, so a pending load cannot set an image
        // after the view is emptied.
        stopGif();
        Glide.clear(photoView);
        recycleImage(photoView);

        // Drops the DragView link so it is no longer referenced or called after release.
        photoView.setOnScaleChangeListener(null);
        scaleCallback = null;
    }

    @Override
    public boolean isVideoShown() {
        // Image pages never count as showing video.
        return false;
    }

    public interface ScaleCallback {
        void onScaleChanged(float scale);
    }
}
