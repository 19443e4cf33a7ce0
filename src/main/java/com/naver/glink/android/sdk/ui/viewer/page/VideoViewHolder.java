/*
 * Shows one video page of the media viewer by wrapping an ArticleVideoHolder. When the page
 * becomes visible, it binds the video and wraps the holder's result callback, so one result that
 * arrives after a drag is dropped. It also sets how the close button acts and subscribes to the
 * EventBus to hear drag events. Hiding the page pauses playback and unsubscribes; release only
 * unsubscribes. videoShown records whether a result was forwarded, and isVideoShown reports it.
 */
package com.naver.glink.android.sdk.ui.viewer.page;

import android.content.Context;
import android.view.View;

import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.article.media.ArticleVideoHolder;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;
import com.naver.glink.android.sdk.ui.widget.dragviewer.DragView;
import com.naver.glink.android.sdk.util.EventBus;
import com.squareup.otto.Subscribe;

public class VideoViewHolder implements ViewerPage {

    private final View rootView;
    private final ArticleVideoHolder video;

    private boolean videoShown;

    public VideoViewHolder(View v) {
        this.rootView = v;
        this.video = new ArticleVideoHolder(v, true);
    }

    /**
     * Tracks bus registration so repeated visible or hidden calls do not register or unregister
     * this object twice.
     */
    private boolean attached = false;

    private void subscribeBus() {
        if (attached == false) {
            attached = true;
            EventBus.register(this);
        }
    }

    private void unsubscribeBus() {
        if (attached) {
            attached = false;
            EventBus.unregister(this);
        }
    }

    private boolean wasDragged;

    @Subscribe
    public void onDragEvent(DragView.DragEvent event) {
        // Only the DRAGGING state sets the flag; the next video result clears it, not the end of
        // the drag.
        if (event.state == DragView.DragState.DRAGGING) {
            wasDragged = true;
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onVisibilityChanged(final Context context, final MediaViewerDialog.From from, final ArticleMedia media, boolean visibile) {
        if (visibile) {
            if (media.hasError()) {
                video.showError(media.getErrorMessage(true));

            } else {
                video.bind(context, media.vid, media.logoImage);

                // The existing callback is kept so the wrapper can still forward results to it.
                final ArticleVideoHolder.OnActionListener callback = video.getCallback();
                video.setCallback(new ArticleVideoHolder.OnActionListener() {
                    @Override
                    public void onResult(boolean success) {
                        // a drag gesture consumes the result once
                        if (wasDragged) {
                            wasDragged = false;

                        } else {
                            // A forwarded result sets videoShown whether it succeeded or not, and
                            // then GONE is posted to the viewer.
                            videoShown = true;

                            callback.onResult(success);

                            EventBus.post(new MediaViewerDialog.VisibilityEvent(View.GONE));
                        }
                    }
                });

                video.videoView.setOnVideoCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // From a banner, closing the video closes the whole viewer; from elsewhere
                        // it stops playback, returns to the poster and posts VISIBLE.
                        if (from == MediaViewerDialog.From.BANNER) {
                            EventBus.post(new MediaViewerDialog.CloseEvent());

                        } else {
                            videoShown = false;
                            video.videoView.stop();

                            video.showPoster();

                            EventBus.post(new MediaViewerDialog.VisibilityEvent(View.VISIBLE));
                        }
                    }
                });

                // For banners this runs after the wrapper is installed, so the result still passes
                // the drag check.
                if (from == MediaViewerDialog.From.BANNER) {
                    video.notifyCallback(true);
                }
            }

            // Subscribes even when the media has an error, so drag events are tracked on every
            // visible page.
            subscribeBus();

        } else {
            // A hidden page pauses rather than stops, and it stops hearing drag events.
            video.pauseIfPlaying();

            unsubscribeBus();
        }
    }

    @Override
    public void release() {
        // Release leaves playback to the holder and only detaches from the bus.
        unsubscribeBus();
    }

    @Override
    public boolean isVideoShown() {
        return videoShown;
    }
}
