/*
 * Binds an inline video row: a poster image with a play icon covers the PlugVideoView until the
 * user asks to play. A poster tap goes through the OnActionListener that bind installs. That
 * listener checks connectivity and, off Wi-Fi, shows a permission hint whose dismiss button
 * confirms playback. Playback then requests a play URL for the video id. If encoding is unfinished
 * it shows a processing view; otherwise it sets the URI with autoplay and sends a play log. Error
 * text, poster restoring and pausing are exposed for callers to use.
 */
package com.naver.glink.android.sdk.ui.article.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.util.NetworkUtils;
import com.naver.glink.android.sdk.util.UriUtils;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.RequestListener;
import com.naver.glink.android.sdk.api.requests.Requests;
import com.naver.glink.android.sdk.api.requests.VideoPlayLogRequests;
import com.naver.glink.android.sdk.ui.AlertDialogFragmentView;
import com.naver.glink.android.sdk.ui.main.MainScreenNavigator;
import com.naver.glink.android.sdk.ui.widget.video.PlugVideoView;

public class ArticleVideoHolder {
    private static final String TAG = ArticleVideoHolder.class.getSimpleName();

    private FrameLayout container;
    public PlugVideoView videoView;
    public View errorPanel;
    private View processingView;
    private ImageView posterView;
    private ImageView posterPlayIcon;
    private View permissionHint;
    private View dismissButton;
    private View cancelButton;

    /**
     * In compact mode the full-screen button is hidden and bind keeps the container's layout size
     * as it is.
     */
    private boolean compactMode;

    public ArticleVideoHolder(View itemView, boolean compact) {
        container = (FrameLayout) itemView.findViewById(Presto.getNS("9D9DEA78D84C62FC9ABDCC6966117D90"));
        videoView = (PlugVideoView) itemView.findViewById(Presto.getNS("A1A56DBEB8BD7FFEEB29DEF8DB6A63B6"));
        if (compact) {
            videoView.setFullButtonVisibility(View.GONE);
        }
        errorPanel = itemView.findViewById(Presto.getNS("C55EEF3C5C9821B3DE5754834BCD1608"));
        processingView = itemView.findViewById(Presto.getNS("20D4B1F4B8981A3DC92223631D11B400"));
        posterView = (ImageView) itemView.findViewById(Presto.getNS("4DE5AB4A1FF125A1F523135C7C841977"));
        posterPlayIcon = (ImageView) itemView.findViewById(Presto.getNS("24F48EBF0E811866B63606EAA86DE2A4"));
        permissionHint = itemView.findViewById(Presto.getNS("6F609AA82A28E455320FA971D2ACAE11"));
        dismissButton = itemView.findViewById(Presto.getNS("7D89B4455F1ADC4532E58BA33A65D05E"));
        cancelButton = itemView.findViewById(R.id.cancel);
        compactMode = compact;
    }

    /**
     * play is true for a tap on the poster, which may still need Wi-Fi confirmation, and false
     * when the user has already confirmed through the dismiss button.
     */
    public static interface OnActionListener {
        void onResult(boolean play);
    }

    /**
     * Set on every bind to the network-checking listener, replacing any listener assigned before
     * that bind.
     */
    private OnActionListener callback;

    public void setCallback(OnActionListener callback) {
        this.callback = callback;
    }

    public OnActionListener getCallback() {
        return callback;
    }

    /**
     * Restores the row to its poster state and stops the video. It also wires every click listener
     * and replaces the callback, so calling it again on a recycled row discards the state left by
     * the previous video.
     */
    public void bind(final Context context, final String videoId, String posterImagePath) {
        if (context == null || videoView == null) {
            return;
        }

        if (!compactMode) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = GlinkConfig.getLayoutSpec().videoWidth;
            params.height = GlinkConfig.getLayoutSpec().videoHeight;
            container.setLayoutParams(params);
        }

        permissionHint.setVisibility(View.GONE);

        errorPanel.setVisibility(View.GONE);
        processingView.setVisibility(View.GONE);
        posterView.setVisibility(View.VISIBLE);
        posterPlayIcon.setVisibility(View.VISIBLE);

        // Autoplay and the controls toggle start off. The toggle is enabled only once the player
        // reports it is prepared, so the controls cannot be toggled before there is anything to
        // control.
        videoView.resetVideo();
        videoView.setShouldAutoplay(false);
        videoView.setControlsToggleEnabled(false);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.setControlsToggleEnabled(true);
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Intentionally empty.
            }
        });
        videoView.setOnFullScreenListener(new PlugVideoView.OnFullScreenListener() {
            @Override
            public void onFullScreen() {
                MainScreenNavigator.showFullScreen(videoView);
            }
        });
        // Leaves full screen first, so the error panel is shown in the row itself.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                videoView.setFullscreen(false);
                showError(context.getString(Presto.getNS("13631C320C204BD59B39F6C40A45D4AE")));
                return false;
            }
        });

        // The same in-flight guard as the image rows: the tag holds the poster path until the load
        // succeeds or fails.
        if (!TextUtils.equals(posterImagePath, (String) posterView.getTag(Presto.getNS("AAAA60500745F15183F5C857593069B6")))) {
            posterView.setTag(Presto.getNS("AAAA60500745F15183F5C857593069B6"), posterImagePath);
            Glide.with(context).load(posterImagePath).listener(new com.bumptech.glide.request.RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return handleFailed(e, model, target, isFirstResource);
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return handleReady(resource, model, target, isFromMemoryCache, isFirstResource);
                }

                public boolean handleFailed(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    posterView.setTag(Presto.getNS("AAAA60500745F15183F5C857593069B6"), null);
                    return false;
                }

                // The video view is made visible only once a poster has actually loaded.
                public boolean handleReady(GlideDrawable resource,
                                           String model,
                                           Target<GlideDrawable> target,
                                           boolean isFromMemoryCache,
                                           boolean isFirstResource) {
                    videoView.setVisibility(View.VISIBLE);
                    posterView.setTag(Presto.getNS("AAAA60500745F15183F5C857593069B6"), null);
                    return false;
                }
            }).dontAnimate().into(posterView);
        }
        // Goes through notifyCallback, so whatever callback is set at tap time decides what
        // happens.
        posterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyCallback(true);
            }
        });
        // This is the confirmation path: it passes false, which skips the Wi-Fi check and starts
        // loading.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionHint.setVisibility(View.GONE);
                notifyCallback(false);
            }
        });
        // Only hides the hint; nothing is played.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionHint.setVisibility(View.GONE);
            }
        });
        // Installed last, so a setCallback call made before bind is overwritten.
        setCallback(new OnActionListener() {
            @Override
            public void onResult(boolean play) {
                // With no connection at all, only an alert is shown and the poster stays in place.
                if (!NetworkUtils.isConnected(context)) {
                    AlertDialogFragmentView.show(context, context.getString(Presto.getNS("0677E1A48F07DF5A924B42B569E30FFE")));
                    return;
                }

                // Without Wi-Fi, ask before playing unless the user already confirmed.
                if (!play || NetworkUtils.isWifi(context)) {
                    loadPlayUrl(context, videoId);
                } else {
                    permissionHint.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hides the poster before the request returns, so the row shows the player, or the processing
     * view, rather than the poster.
     */
    private void loadPlayUrl(final Context context, final String videoId) {
        if (context == null || TextUtils.isEmpty(videoId)) {
            return;
        }

        posterView.setVisibility(View.GONE);
        posterPlayIcon.setVisibility(View.GONE);
        Requests.playUrlRequest(videoId).execute(context, new RequestListener() {
            @Override
            public void onSuccess(Response response) {
                handlePlayUrl((Responses.PlayUrlResponse) response);
            }

            public void handlePlayUrl(Responses.PlayUrlResponse response) {
                // An unfinished encoding and an empty URL are handled the same way; the poster
                // stays hidden and no play log is sent.
                if (!response.isEncodingComplete || TextUtils.isEmpty(response.playUrl)) {
                    processingView.setVisibility(View.VISIBLE);
                    return;
                }

                Uri uri = UriUtils.parse(response.playUrl);
                // A failure to set the URI is only logged, and the play log below is still sent.
                try {
                    videoView.setVideoURI(uri);
                    videoView.setShouldAutoplay(true);
                    permissionHint.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.d(TAG, "", e);
                }
                sendPlayLog(context, videoId);
            }
        });
    }

    /**
     * A null request is skipped. The log is sent without a listener, so its result is ignored.
     */
    private void sendPlayLog(final Context context, final String videoId) {
        Request<VideoPlayLogRequests.PlayLogResponse> request = VideoPlayLogRequests.sendPlayLogRequest(videoId);
        if (request != null) {
            request.execute(context);
        }
    }

    /**
     * Has no effect when nothing is playing, so callers can call it on any row.
     */
    public void pauseIfPlaying() {
        if (videoView.isVideoPlaying()) {
            videoView.pauseVideo();
        }
    }

    /**
     * The message view is looked up inside the error panel each time, so the panel must contain
     * it.
     */
    public void showError(String errorMessage) {
        TextView textView = (TextView) errorPanel.findViewById(Presto.getNS("966AC4EEFA3D811598AE513E8DA8A766"));
        textView.setText(errorMessage);
        errorPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the poster and play icon again but does not stop the video or change the video view.
     */
    public void showPoster() {
        posterView.setVisibility(View.VISIBLE);
        posterPlayIcon.setVisibility(View.VISIBLE);
    }

    /**
     * With no callback set, a tap does nothing.
     */
    public void notifyCallback(boolean play) {
        if (callback != null) {
            callback.onResult(play);
        }
    }
}
