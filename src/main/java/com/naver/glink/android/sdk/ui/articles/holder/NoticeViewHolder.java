/*
 * Renders a notice row as one styled text: a bold "Notice " prefix in the theme color, followed by
 * the subject in a fixed color resource, limited to one or two lines by config. bind also wires
 * two click paths. The more button posts an ArticleMoreEvent and opens the article through
 * ArticleNavigator. A tap anywhere else on the row asks TabsNavigator to show it.
 */
package com.naver.glink.android.sdk.ui.articles.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.ui.article.event.ArticleMoreEvent;
import com.naver.glink.android.sdk.ui.tabs.TabsNavigator;
import com.naver.glink.android.sdk.util.ArticleNavigator;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.glink.android.sdk.util.EventBus;

public class NoticeViewHolder {

    private final View root;
    private final TextView text;
    private final View moreButton;

    public NoticeViewHolder(View itemView) {
        root = itemView;
        text = (TextView) itemView.findViewById(Presto.getNS("63C7156A7BD37C6A2F04FA6F195F0EE0"));
        moreButton = itemView.findViewById(Presto.getNS("3D387AA5F91742FABBE8210E5DA07C09"));
    }

    /**
     * Prefix and subject are built as separate SpannableStrings so each keeps its own spans after
     * appending. The prefix spans cover 0 to 7, the length of "Notice ", and its trailing space
     * separates it from the subject.
     */
    private CharSequence buildNoticeText(final Context context, final Article article) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        SpannableString noticeString = new SpannableString("Notice ");
        noticeString.setSpan(new StyleSpan(Typeface.BOLD), 0, "Notice ".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        noticeString.setSpan(new ForegroundColorSpan(GlinkConfig.getTheme().mainColor), 0, "Notice ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(noticeString);

        SpannableString subjectString = new SpannableString(article.subject);
        // The color span covers the whole subject, so article.subject must be non-null here: both
        // the SpannableString and length() use it.
        subjectString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, Presto.getNS("CC67EF1CC62F22FC48F9D2E6845DABAB"))), 0, article.subject.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(subjectString);

        return ssb;
    }

    public void bind(final Context context, final Article article) {
        // Max lines is set again on every bind, so a recycled view follows the current config.
        text.setMaxLines(GlinkConfig.isTwoLineNotice() ? 2 : 1);

        text.setText(buildNoticeText(context, article));
        // Both listeners are replaced on each bind and capture this article, so a reused row never
        // opens an earlier one.
        moreButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The event is posted before navigation, so subscribers learn of the click before
                // the article opens.
                EventBus.post(new ArticleMoreEvent(article.articleId));
                ArticleNavigator.open(context, article.articleId);
            }
        });
        root.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                TabsNavigator.showArticle(article.articleId);
            }
        });
    }
}
