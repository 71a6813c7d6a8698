// Stand-in for the android-pdf-viewer PDFView: NOT a renderer. load() only opens and reads the
// configured file and keeps the outcome; the view draws nothing but a plain background.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {
    private static final String TAG = "PDFView";

    private File file;
    private boolean opened;
    private long bytesRead;
    private int[] pages;
    private int defaultPage;
    private boolean showMinimap;
    private boolean swipeEnabled;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    private void load(Configurator configurator) {
        file = configurator.file;
        pages = configurator.pages;
        defaultPage = configurator.defaultPage;
        showMinimap = configurator.showMinimap;
        swipeEnabled = configurator.swipeEnabled;
        opened = false;
        bytesRead = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytesRead += n;
            }
            opened = true;
        } catch (IOException e) {
            Log.w(TAG, "Cannot open " + file, e);
        }
        invalidate();
    }

    public class Configurator {
        private final File file;
        private int[] pages;
        private int defaultPage;
        private boolean showMinimap;
        private boolean swipeEnabled;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator pages(int... pageNumbers) {
            pages = pageNumbers;
            return this;
        }

        public Configurator defaultPage(int pageNumber) {
            defaultPage = pageNumber;
            return this;
        }

        public Configurator showMinimap(boolean showMinimap) {
            this.showMinimap = showMinimap;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            swipeEnabled = enableSwipe;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
