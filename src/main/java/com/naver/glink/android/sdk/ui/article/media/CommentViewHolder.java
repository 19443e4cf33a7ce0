/*
 * Renders one comment row: a round avatar, staff icon, name, date, a body with highlighted
 * mentions, and controls for actions, replying and opening more replies. bind takes the comment,
 * the comment after it and whether replies are allowed. From these it works out whether this row
 * is a reply, which then decides which controls show and where taps on the row go. Every action is
 * passed back to the ArticleFragmentView. Click listeners are set or cleared on each bind, so the
 * row always reflects the comment just bound.
 */
package com.naver.glink.android.sdk.ui.article.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.requests.CommentRequests;
import com.naver.glink.android.sdk.ui.article.ArticleFragmentView;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.glink.android.sdk.util.CountFormatter;

public class CommentViewHolder {
    private final TextView contentText;
    private final TextView dateText;
    private final View divider;
    private final ImageView staffIcon;
    private final ImageView profileImage;
    private final View moreActions;
    private final TextView nameText;
    private final TextView replyCountText;
    private final View replyButton;
    private final View replyCountLayout;
    private final View rootView;

    public CommentViewHolder(View rootView) {
        this.rootView = rootView;
        this.profileImage = (ImageView) rootView.findViewById(Presto.getNS("30271F3909FE0D6660B14DA3085ED485"));
        this.staffIcon = (ImageView) rootView.findViewById(Presto.getNS("4AA02C78D0F32D2A7BD5290B7340042D"));
        this.nameText = (TextView) rootView.findViewById(Presto.getNS("3F96C7DB712A085AA573422C499FC3C6"));
        this.dateText = (TextView) rootView.findViewById(Presto.getNS("2B45F07C5E91895C1BFAC5CC16843B42"));
        this.contentText = (TextView) rootView.findViewById(Presto.getNS("85ED2FB1D6CE862FFC5A33ABB0445FF8"));
        this.moreActions = rootView.findViewById(R.id.more_actions);
        this.replyButton = rootView.findViewById(R.id.reply);
        this.replyCountLayout = rootView.findViewById(Presto.getNS("AA953D410D6BB796ED348888FD550AE3"));
        this.replyCountText = (TextView) rootView.findViewById(Presto.getNS("8E74CC025EB4AF468F7DCF6CE7D199B3"));
        this.divider = rootView.findViewById(Presto.getNS("6682D51EDABCA47FB1872CCB47321062"));
    }

    /**
     * Colors only the first place the plain digits appear in the formatted text. If the text shows
     * the number another way, for example "1,234" for 1234, nothing is colored.
     */
    private CharSequence makeReplyCountText(int replyCount) {
        // The number passed in is the count still to show, not the total, as computed in bind.
        String text = GlinkConfig.formatString(Presto.getNS("9C955C97556A488043520D021D4FE121"), new Object[]{Integer.valueOf(replyCount)});
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        String digits = String.valueOf(replyCount);
        int start = text.indexOf(digits);
        if (start != -1) {
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#3b7adb")), start, digits.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    private CharSequence makeContentText(Context context, CommentRequests.CommentsResponse.CommonComment comment) {
        if (comment.deleted) {
            return GlinkConfig.getString(Presto.getNS("F94DD116913177D39B598FFA8F0ADA54"));
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(comment.getContents());
        if (comment.mentions != null) {
            for (String s : comment.mentions.keySet()) {
                String src = "@" + s;
                String dest = CountFormatter.formatMention(comment.mentions.get(s));
                // The search runs on the builder as it stands after earlier replacements, so
                // indexes stay correct even when a replacement changes the length. For example,
                // "hi @u1" with key u1 finds index 3, replaces positions 3 to 6 with dest, and
                // colors from 3 to 3 plus dest's length.
                int index = TextUtils.indexOf(spannableStringBuilder, src);
                if (index != -1) {
                    spannableStringBuilder.replace(index, src.length() + index, dest);
                    int color = ContextCompat.getColor(context, Presto.getNS("745AADB154D0CCC61B5CD20EAC68563A"));
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(color), index, index + dest.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableStringBuilder;
    }

    public void bind(final ArticleFragmentView articleFragmentView, final CommentRequests.CommentsResponse.CommonComment comment, CommentRequests.CommentsResponse.CommonComment nextComment, final boolean replyAllowed) {
        if (articleFragmentView != null) {
            final Context context = articleFragmentView.getContext();
            // Unlike the article header, the default icon is set only on load failure. The
            // setResource override makes the avatar round.
            Glide.with(context).load(comment.userProfileImage).asBitmap().error(R.drawable.gl_icon_profile).fitCenter().into(new BitmapImageViewTarget(this.profileImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(articleFragmentView.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    setDrawable(circularBitmapDrawable);
                }
            });
            // The listener stays attached for deleted comments but ignores their taps; the name
            // listener below does the same.
            this.profileImage.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    if (!comment.deleted) {
                        articleFragmentView.openProfile(comment.userIdNo, comment.mine);
                    }
                }
            });
            if (comment.deleted) {
                this.staffIcon.setVisibility(View.GONE);
            } else {
                ArticleFragmentView.setStaffIconResource(this.staffIcon, comment.getCafeMemberLevel());
            }
            // The name is hidden for deleted comments but its text is still set.
            this.nameText.setVisibility(comment.deleted ? View.GONE : View.VISIBLE);
            this.nameText.setText(comment.userName);
            this.nameText.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    if (!comment.deleted) {
                        articleFragmentView.openProfile(comment.userIdNo, comment.mine);
                    }
                }
            });
            this.dateText.setText(comment.getFormattedDate());
            this.contentText.setTextColor(ContextCompat.getColor(context, comment.deleted ? Presto.getNS("BB50EF715E793C118B5653E7DF76775D") : Presto.getNS("7430C97EFB522802EBF55B1F77784720")));
            this.contentText.setText(makeContentText(context, comment));
            // A row counts as a reply only when replies are allowed. With replyAllowed false,
            // every comment is handled as a top-level one.
            boolean isReply = replyAllowed && comment.isReply();
            // The actions menu shows only for the user's own comments that are not deleted and not
            // replies.
            this.moreActions.setVisibility((!comment.mine || comment.deleted || isReply) ? View.GONE : View.VISIBLE);
            this.moreActions.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    articleFragmentView.showCommentActions(comment);
                }
            });
            this.replyButton.setVisibility((comment.deleted || isReply) ? View.GONE : View.VISIBLE);
            this.replyButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    articleFragmentView.openReplies(comment, true);
                }
            });
            // Tapping anywhere on a reply, body included, opens its parent's thread.
            if (isReply) {
                ClickListener listener = new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        articleFragmentView.openCommentThread(comment.parentCommentNo, false);
                    }
                };
                this.rootView.setOnClickListener(listener);
                this.contentText.setOnClickListener(listener);
            } else {
                // Clearing here keeps a row that earlier showed a reply from keeping that reply's
                // thread listener.
                this.rootView.setOnClickListener(null);
                this.contentText.setOnClickListener(null);
            }
            // The first three replies are treated as already shown. For example, replyCount 5
            // gives 2 and the "more" row shows; 3 or fewer gives 0 or less and it hides. The text
            // is set even when hidden.
            int additionalReplyCount = comment.replyCount - 3;
            this.replyCountLayout.setVisibility((!replyAllowed || additionalReplyCount <= 0) ? View.GONE : View.VISIBLE);
            this.replyCountText.setText(makeReplyCountText(additionalReplyCount));
            this.replyCountLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    articleFragmentView.openReplies(comment, false);
                }
            });
            // The divider shows only when another comment follows, replies are allowed and that
            // next comment is not a reply.
            this.divider.setVisibility(isReplyAllowed(nextComment, replyAllowed) ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isReplyAllowed(CommentRequests.CommentsResponse.CommonComment nextComment, boolean replyAllowed) {
        return nextComment != null && replyAllowed && !nextComment.isReply();
    }
}
