/*
 * Displays a local PDF whose filesystem path comes in the "uri" extra, starting at page 1 with
 * swipe paging. The title is the file name with ".pdf" removed, and the back button finishes the
 * activity.
 */
package com.fentetor.kohler_salesman.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.fentetor.kohler_salesman.R;
import com.fentetor.kohler_salesman.util.FileUtil;
import com.fentetor.kohler_salesman.view.TitleBar;
import com.joanzapata.pdfview.PDFView;

import java.io.File;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PDFActivity extends BaseActivity {
	@ViewInject(R.id.pdf_view)
	private PDFView pdf_view;
	@ViewInject(R.id.title_bar)
	private RelativeLayout title_bar;
	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf);
		x.view().inject(this);
		// The extra is used both as a file path for loading and as input to the title.
		String uri = getIntent().getStringExtra("uri");
		initTitle(uri);
		pdf_view.fromFile(new File(uri))
				.defaultPage(1).showMinimap(false).enableSwipe(true).load();
	}

	private void initTitle(String uri) {
		titleBar = new TitleBar(this, title_bar, FileUtil.getFileNameFromUrl(
				uri).replace(".pdf", ""));
		titleBar.back.setVisibility(View.VISIBLE);
		titleBar.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
