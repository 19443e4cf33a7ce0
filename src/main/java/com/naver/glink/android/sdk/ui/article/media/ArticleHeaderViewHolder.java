/*
 * Fills an article's author header from an ArticleResponse: a round profile picture, staff icon,
 * nickname, member type, write date, and read, like and comment counts. The constructor looks up
 * each child view once from the given root, and bind then writes the data into them. Taps on the
 * picture, the nickname and the like count go back to the ArticleFragmentView, which opens
 * profiles and toggles the like. bind does nothing when the fragment view is null.
 */
package com.naver.glink.android.sdk.ui.article.media;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.GResponses;
import com.naver.glink.android.sdk.api.requests.CommentRequests;
import com.naver.glink.android.sdk.ui.article.ArticleFragmentView;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.glink.android.sdk.util.CountFormatter;

public class ArticleHeaderViewHolder {
    private final TextView commentCountText;
    private final TextView dateText;
    private final TextView likeCountText;
    private final ImageView staffIcon;
    private final TextView memberTypeText;
    private final TextView nicknameText;
    private final ImageView profileImage;
    private final TextView readCountText;

    public ArticleHeaderViewHolder(View rootView) {
        this.profileImage = (ImageView) rootView.findViewById(Presto.getNS("30271F3909FE0D6660B14DA3085ED485"));
        this.staffIcon = (ImageView) rootView.findViewById(Presto.getNS("4AA02C78D0F32D2A7BD5290B7340042D"));
        this.nicknameText = (TextView) rootView.findViewById(Presto.getNS("3F96C7DB712A085AA573422C499FC3C6"));
        this.memberTypeText = (TextView) rootView.findViewById(Presto.getNS("31B201CB5FE4945C89B212B0CEE69DC8"));
        this.dateText = (TextView) rootView.findViewById(Presto.getNS("2B45F07C5E91895C1BFAC5CC16843B42"));
        this.readCountText = (TextView) rootView.findViewById(Presto.getNS("D2F3A4EFAD1F7F68DD59CB2397EDB790"));
        this.likeCountText = (TextView) rootView.findViewById(Presto.getNS("973B98621788407CF19157438548C8B9"));
        this.commentCountText = (TextView) rootView.findViewById(Presto.getNS("2AD89AFF9988E0423371821E272B3910"));
    }

    /**
     * When the fragment view is non-null, article must be non-null because its fields are read
     * without a check. A likeCount of -1 and a null commentsCount mean "not known yet": those
     * texts are then left as they were.
     */
    public void bind(final ArticleFragmentView articleFragmentView, final GResponses.ArticleResponse article, CommentRequests.CommentsResponse.Count commentsCount, boolean liked, int likeCount) {
        if (articleFragmentView != null) {
            // The placeholder shows while the image loads. Overriding setResource wraps the loaded
            // bitmap in a circular RoundedBitmapDrawable, so the picture is drawn round instead of
            // square.
            Glide.with(articleFragmentView.getContext()).load(article.writerProfileImageUrl).asBitmap().placeholder(R.drawable.gl_icon_profile).fitCenter().into(new BitmapImageViewTarget(this.profileImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(articleFragmentView.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    setDrawable(circularBitmapDrawable);
                }
            });
            // The picture and the nickname both open the same profile, passing writerId and
            // isWriter, so the two listeners must stay in step.
            this.profileImage.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    articleFragmentView.openProfile(article.writerId, article.isWriter);
                }
            });
            ArticleFragmentView.setStaffIconResource(this.staffIcon, article.writerMemberLevel);
            this.nicknameText.setText(article.writerNickname);
            this.nicknameText.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    articleFragmentView.openProfile(article.writerId, article.isWriter);
                }
            });
            this.memberTypeText.setText(article.writerMemberTypeName);
            this.dateText.setText(article.getFormattedWriteDateTime());
            this.readCountText.setText(CountFormatter.formatCount(articleFragmentView.getContext(), article.readCount));
            // For example, likeCount 12 with liked true shows the formatted 12 with the pressed
            // heart at the left. With -1, both the text and the icon are left unchanged.
            if (likeCount != -1) {
                this.likeCountText.setText(CountFormatter.formatCount(articleFragmentView.getContext(), likeCount));
                int imageResId = liked ? R.drawable.gl_ls_icon_detail_like_pressed : R.drawable.gl_ls_icon_detail_like;
                this.likeCountText.setCompoundDrawablesWithIntrinsicBounds(imageResId, 0, 0, 0);
            }
            // This listener is attached even when likeCount is -1, so a tap still reaches
            // toggleLike before a count is known.
            this.likeCountText.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    articleFragmentView.toggleLike();
                }
            });
            // Only the comment field of the count is shown here.
            if (commentsCount != null) {
                this.commentCountText.setText(CountFormatter.formatCount(articleFragmentView.getContext(), commentsCount.comment));
            }
        }
    }
}
