// Stand-in for the android-pdf-viewer PDFView: NOT a renderer. load() only opens and reads the
// configured file and keeps the outcome; the page settings are taken and not used, and the view
// draws nothing but a plain background.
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

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    private void load(File file) {
        this.file = file;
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

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator pages(int... pageNumbers) {
            return this;
        }

        public Configurator defaultPage(int pageNumber) {
            return this;
        }

        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public void load() {
            PDFView.this.load(file);
        }
    }
}
