/*
 * Lays out one article image row at a size derived from the attachment's pixel width and the
 * current orientation, loads a bitmap thumbnail into it, and opens the media viewer when it is
 * tapped. For a GIF attachment a play icon appears once the thumbnail has loaded. Tapping the icon
 * stops GIFs in the other visible rows and then fetches the original file as an animated GIF into
 * a second image view, with a progress bar shown while it loads. The holder keeps one piece of
 * shared state, isPlayable, which bind sets and which reset and the thumbnail callback read.
 */
package com.naver.glink.android.sdk.ui.article.media;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bishopsoft.Presto.SDK.Presto;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.util.DensityUtils;
import com.naver.glink.android.sdk.api.GResponses;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.configure.ImageSizes;
import com.naver.glink.android.sdk.ui.article.ArticleFragmentView;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerLauncher;
import com.naver.glink.android.sdk.ui.write.model.ImageAttachment;

public class ArticleImageHolder {
    /**
     * Attachment widths at or below this cap (landscape) are drawn proportionally narrower than
     * the content area; wider ones fill it.
     */
    private static final int MAX_WIDTH_WIDE = 540;
    /**
     * Width cap used in portrait instead of MAX_WIDTH_WIDE.
     */
    private static final int MAX_WIDTH_NARROW = 360;

    private ImageView thumbnailView;
    private ImageView gifView;
    private ImageView playIcon;
    private ProgressBar loadingBar;

    /**
     * True when the last bound attachment is a GIF; decides whether reset and the thumbnail
     * callback show the play icon.
     */
    private boolean isPlayable;

    public ArticleImageHolder(View itemView) {
        thumbnailView = (ImageView) itemView.findViewById(Presto.getNS("8D41356E3AD19FB9B5E49100D628AB5B"));
        gifView = (ImageView) itemView.findViewById(Presto.getNS("346CEE33ACD3FBE7F70B50E6145B2931"));
        playIcon = (ImageView) itemView.findViewById(Presto.getNS("F493AA23BA94B8D94BA3C25314AE4598"));
        loadingBar = (ProgressBar) itemView.findViewById(Presto.getNS("17570F135FA1290638895E636F99D538"));
    }

    /**
     * Returns the row to its still state: it cancels any GIF request, shows the thumbnail again
     * and shows the play icon again only for a GIF. Sibling rows call it to stop playback, and a
     * failed GIF load calls it too.
     */
    public void reset() {
        Glide.clear(gifView);

        thumbnailView.setVisibility(View.VISIBLE);
        gifView.setVisibility(View.GONE);
        playIcon.setVisibility(isPlayable ? View.VISIBLE : View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * A null fragmentView, or an attachment with a zero or negative dimension, leaves the views
     * exactly as they were. Otherwise every view's size, visibility and click listener is set
     * again, so a recycled row drops its previous state.
     */
    public void bind(final ArticleFragmentView fragmentView,
                     final ImageAttachment attachment,
                     final GResponses.ArticleResponse response) {
        if (fragmentView == null) {
            return;
        }

        // This guard also keeps calculateSize from dividing by a zero width.
        if (attachment.getWidth() <= 0 || attachment.getHeight() <= 0) {
            return;
        }

        isPlayable = attachment.isGif();

        final Pair<Integer, Integer> size = calculateSize(attachment);
        final int width = size.first;
        final int height = size.second;

        setViewSize(thumbnailView, width, height);
        setViewSize(gifView, width, height);
        // The icon stays hidden until the thumbnail bitmap is ready, so it never sits over an
        // empty image.
        playIcon.setVisibility(View.GONE);
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentView.hideKeyboard();
                loadGif(fragmentView, attachment, width, height);
            }
        });

        // The tag holds the path currently loading so the same image is not requested twice.
        String posterPath = attachment.getThumbnailUri().toString();
        if (!TextUtils.equals(posterPath, (String) thumbnailView.getTag(Presto.getNS("AAAA60500745F15183F5C857593069B6")))) {
            thumbnailView.setTag(Presto.getNS("AAAA60500745F15183F5C857593069B6"), posterPath);
            // Both callbacks clear the tag, so the path check only stops duplicate requests while
            // one is still running; binding the same path again after it finishes starts a new
            // load.
            Glide.with(fragmentView.getContext()).load(posterPath).asBitmap().override(width, height).dontAnimate().listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    return onBitmapFailed(e, model, target, isFirstResource);
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return onBitmapReady(resource, model, target, isFromMemoryCache, isFirstResource);
                }

                // Returning false lets Glide handle the failure on the target in its usual way.
                public boolean onBitmapFailed(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    thumbnailView.setTag(Presto.getNS("AAAA60500745F15183F5C857593069B6"), null);
                    return false;
                }

                // If this bind skipped the request because the same path was still loading, the
                // earlier request's callback is what shows the icon. It reads isPlayable at the
                // moment it runs.
                public boolean onBitmapReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    thumbnailView.setTag(Presto.getNS("AAAA60500745F15183F5C857593069B6"), null);
                    playIcon.setVisibility(isPlayable ? View.VISIBLE : View.GONE);
                    return false;
                }
            }).into(thumbnailView);
        }

        thumbnailView.setVisibility(View.VISIBLE);
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentView.hideKeyboard();
                openViewer(attachment, response);
            }
        });

        // Cancels any GIF left over from the row's previous use before the GIF view is hidden.
        Glide.clear(gifView);
        gifView.setVisibility(View.GONE);
        gifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentView.hideKeyboard();
                openViewer(attachment, response);
            }
        });

        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Scales the available width by how the image's width compares with the cap, and keeps the
     * aspect ratio. For example, in portrait with 1000px available and 66px of margins, the
     * container is 934. A 180x240 image is at most 360 wide, so the width becomes 934*180/360 =
     * 467 and the height 467*240/180 = 622. The result then passes through ImageSizes.fit.
     */
    private Pair<Integer, Integer> calculateSize(ImageAttachment attachment) {
        int maxWidth = GlinkConfig.isLandscape() ? MAX_WIDTH_WIDE : MAX_WIDTH_NARROW;

        int containerWidth = getAvailableWidth() - DensityUtils.dpToPx(22.0F) * 2;
        if (attachment.getWidth() <= maxWidth) {
            containerWidth = containerWidth * attachment.getWidth() / maxWidth;
        }

        // Integer arithmetic truncates, so the height can come out up to one pixel short of the
        // exact ratio.
        int actualHeight = containerWidth * attachment.getHeight() / attachment.getWidth();

        return ImageSizes.fit(containerWidth, actualHeight);
    }

    private void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * The landscape content width comes from the layout spec; in portrait it is five grid units.
     */
    private int getAvailableWidth() {
        return GlinkConfig.isLandscape() ? GlinkConfig.getLayoutSpec().landscapeContentWidth : GlinkConfig.getLayoutSpec().gridUnit * 5;
    }

    /**
     * The thumbnail stays visible under the progress bar until the GIF is ready, so a slow load
     * never shows a blank row.
     */
    private void loadGif(final ArticleFragmentView fragmentView,
                         final ImageAttachment attachment,
                         final int width,
                         final int height) {
        resetSiblings(fragmentView.getListView());

        thumbnailView.setVisibility(View.VISIBLE);
        gifView.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);

        // The animation skips the memory cache and stores only the source data on disk. It is not
        // transformed, and it is decoded at the same size as the thumbnail.
        Glide.with(fragmentView.getContext()).load(attachment.getOriginalUri()).asGif()
                .dontAnimate().dontTransform().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .override(width, height).listener(new RequestListener<Uri, GifDrawable>() {
            @Override
            public boolean onException(Exception e, Uri model, Target<GifDrawable> target, boolean isFirstResource) {
                return onGifFailed(e, model, target, isFirstResource);
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Uri model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return onGifReady(resource, model, target, isFromMemoryCache, isFirstResource);
            }

            // On failure reset restores the thumbnail and the play icon, so the user can tap
            // again.
            public boolean onGifFailed(Exception e, Uri model, Target<GifDrawable> target, boolean isFirstResource) {
                reset();
                return false;
            }

            // Only now is the thumbnail swapped for the animated view. Returning false lets Glide
            // set the drawable into gifView itself.
            public boolean onGifReady(GifDrawable resource, Uri model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                thumbnailView.setVisibility(View.GONE);
                gifView.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                return false;
            }
        }).into(gifView);
    }

    // Stops any other GIF currently playing in the visible list rows.
    private void resetSiblings(ListView listView) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            // This relies on each row view's tag holding its ArticleImageHolder; rows tagged with
            // anything else are skipped.
            if (child == null || !(child.getTag() instanceof ArticleImageHolder)) {
                continue;
            }
            ArticleImageHolder holder = (ArticleImageHolder) child.getTag();
            if (this == holder) {
                continue;
            }
            holder.reset();
        }
    }

    /**
     * The viewer receives every image of the article and starts at this attachment.
     */
    private void openViewer(ImageAttachment attachment, GResponses.ArticleResponse response) {
        MediaViewerDialog.From from = MediaViewerDialog.From.ARTICLE;
        // indexOf compares with equals; if no entry matches, -1 is passed on unchanged.
        int initialPosition = response.getAllViewerImages().indexOf(attachment);
        MediaViewerLauncher.show(from, ArticleMedia.from(response), initialPosition);
    }

}
