/*
 * Fills one article list row from an Article model: the constructor caches every child view once,
 * and bind writes the title, writer, date, counts, like icon, thumbnail and media badges on each
 * call. When a search keyword is given, bold tags are removed from the subject and the result goes
 * through HighlightUtil with the theme's main color; otherwise the subject is shown unchanged.
 * Each view that bind can hide is set back to visible in the other branch, so a reused row never
 * keeps an earlier article's visibility.
 */
package com.naver.glink.android.sdk.ui.articles.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.ui.articles.HighlightUtil;
import com.naver.glink.android.sdk.util.CountFormatter;

public class ArticleViewHolder {

    /**
     * All child views are looked up once here, so bind can run again and again on a recycled row
     * without more findViewById calls.
     */
    public ArticleViewHolder(View itemView) {
        title = (TextView) itemView.findViewById(R.id.title);
        writerName = (TextView) itemView.findViewById(Presto.getNS("3F96C7DB712A085AA573422C499FC3C6"));
        writeDate = (TextView) itemView.findViewById(Presto.getNS("2B45F07C5E91895C1BFAC5CC16843B42"));
        likeCount = (TextView) itemView.findViewById(Presto.getNS("973B98621788407CF19157438548C8B9"));
        commentCount = (TextView) itemView.findViewById(Presto.getNS("AF0D6612B8C182AA5CE4513B09505DEE"));

        thumbnailLayout = itemView.findViewById(Presto.getNS("C60592F1665EC86F45A731777CD61D70"));
        thumbnail = (ImageView) itemView.findViewById(Presto.getNS("DA3F8FC668FF4473F1EC2FA9A046C04A"));
        movieIcon = (ImageView) itemView.findViewById(Presto.getNS("F323250CBB9007D7778FC4216022239E"));
        gifIcon = (ImageView) itemView.findViewById(Presto.getNS("9FEEB19D4DF834AD19F1C153F979E7D8"));
    }

    private final TextView title;
    private final TextView writerName;
    private final TextView writeDate;
    private final TextView likeCount;
    private final TextView commentCount;

    private final ImageView thumbnail;
    private final View thumbnailLayout;
    private final ImageView movieIcon;
    private final ImageView gifIcon;

    public void bind(Context context, Article article, String searchKeyword) {
        // A null keyword and an empty keyword are treated alike by TextUtils.isEmpty, and both
        // skip highlighting.
        if (TextUtils.isEmpty(searchKeyword)) {
            title.setText(article.subject);
        } else {
            // strip bold tags before highlighting the keyword
            String htmlstring = article.subject;
            // replaceAll takes a regex, but these tags hold no special characters, so they are
            // removed literally; for example "a <b>cat</b>" becomes "a cat" before highlighting.
            htmlstring = htmlstring.replaceAll("<b>", "");
            htmlstring = htmlstring.replaceAll("</b>", "");

            CharSequence formattedTitle = HighlightUtil.highlight(htmlstring, searchKeyword, GlinkConfig.getTheme().mainColor);
            title.setText(formattedTitle);
        }

        writerName.setText(article.writerNickname);
        writeDate.setText(article.getFormattedWriteDate());

        commentCount.setText(CountFormatter.format(context, article.commentCount));
        likeCount.setText(CountFormatter.format(context, article.likeCount));

        // The pressed icon marks articles the user already liked; it is drawn on the left of the
        // count text.
        int likeIcon = article.likeIt ? R.drawable.gl_ls_icon_listlike_pressed : R.drawable.gl_ls_icon_listlike;
        likeCount.setCompoundDrawablesWithIntrinsicBounds(likeIcon, 0, 0, 0);
        // The config flag is read on every bind, so a change shows on the next rebind of the row.
        if (GlinkConfig.isLikeHidden()) {
            likeCount.setVisibility(View.GONE);
        } else {
            likeCount.setVisibility(View.VISIBLE);
        }

        // With no thumbnail URL, the whole thumbnail container is hidden, not only the image, and
        // no Glide load starts.
        if (TextUtils.isEmpty(article.thumbnailImage)) {
            thumbnailLayout.setVisibility(View.GONE);

        } else {
            thumbnailLayout.setVisibility(View.VISIBLE);

            // centerCrop fills the thumbnail bounds and crops whatever overflows.
            Glide.with(context)
                    .load(article.thumbnailImage)
                    .centerCrop()
                    .into(thumbnail);
        }

        // The two badges are set independently, so a row can show both at once.
        movieIcon.setVisibility(article.movie ? View.VISIBLE : View.GONE);
        gifIcon.setVisibility(article.gif ? View.VISIBLE : View.GONE);
    }
}
