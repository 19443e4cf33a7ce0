package com.naver.glink.android.sdk.ui.article.media;

public class CommentViewHolder$9 {
}
