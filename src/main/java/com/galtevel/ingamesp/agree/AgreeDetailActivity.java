/*
 * Full-screen view of one term, built in code. A dark bar holds the "agreeTitle" extra and a close
 * button, above a web view that fills the rest with the "agreeContents" HTML. Close only finishes
 * the activity and returns nothing to the caller.
 */
package com.galtevel.ingamesp.agree;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtevel.core.text.Text;

/**
 * One term in full: the extra "agreeContents" (HTML) under the title "agreeTitle".
 */
public class AgreeDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(this);
		bar.setBackgroundColor(Color.parseColor("#00235f"));
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("agreeTitle"));
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		// Zero width with weight 1 lets the title take all the bar space the close button leaves.
		bar.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button close = new Button(this);
		close.setText(Text.values[30]);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar.addView(close);
		layout.addView(bar);

		WebView contents = new WebView(this);
		// Loaded as a string with no base URL, so relative links in the HTML do not resolve
		// against any server.
		contents.loadDataWithBaseURL(null, getIntent().getStringExtra("agreeContents"), "text/html", "utf-8", null);
		// Zero height with weight 1 makes the web view fill the space below the bar.
		layout.addView(contents, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
	}
}
