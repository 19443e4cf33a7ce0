/*
 * Shows the board menu name and the article subject above an article, tinted with the configured
 * theme's primary color. Taps on the more-actions view are passed to the ArticleFragmentView.
 * Views are looked up once in the constructor, and bind fills them.
 */
package com.naver.glink.android.sdk.ui.article.media;

import android.view.View;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.GResponses;
import com.naver.glink.android.sdk.ui.article.ArticleFragmentView;
import com.naver.glink.android.sdk.util.ClickListener;

public class ArticleMenuViewHolder {
    private final View menuIcon;
    private final TextView menuNameText;
    private final View moreActions;
    private final TextView subjectText;

    public ArticleMenuViewHolder(View rootView) {
        this.menuIcon = rootView.findViewById(R.id.menu_icon);
        this.menuNameText = (TextView) rootView.findViewById(Presto.getNS("21577069EAEF11C691EB79B6C046FE95"));
        this.moreActions = rootView.findViewById(R.id.more_actions);
        this.subjectText = (TextView) rootView.findViewById(Presto.getNS("05D61F5C8AA892A1D8034A1701B77D90"));
    }

    /**
     * Does nothing when the fragment view is null. The theme is read on every bind, so the colors
     * follow whatever GlinkConfig returns at that moment.
     */
    public void bind(final ArticleFragmentView articleFragmentView, GResponses.ArticleResponse article) {
        if (articleFragmentView != null) {
            this.menuIcon.setBackgroundColor(GlinkConfig.getTheme().primaryColor);
            this.menuNameText.setText(article.menuName);
            this.menuNameText.setTextColor(GlinkConfig.getTheme().primaryColor);
            this.subjectText.setText(article.subject);
            this.moreActions.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    articleFragmentView.showArticleActions();
                }
            });
        }
    }
}
