// Stand-in for android-pdfview's PDFView (a PDF renderer, not served): a plain View that takes the
// fromFile(...).defaultPage(..).showMinimap(..).enableSwipe(..).load() chain and keeps the loaded file and page.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {
    private File file;
    private int page;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public void recycle() {
        file = null;
    }

    public File getFile() {
        return file;
    }

    public int getCurrentPage() {
        return page;
    }

    public class Configurator {
        private final File file;
        private int defaultPage;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /**
         * The value is ignored here, unlike the library, where it turns on the page minimap;
         * enableSwipe below is ignored the same way.
         */
        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator enableSwipe(boolean swipe) {
            return this;
        }

        public void load() {
            PDFView.this.file = file;
            PDFView.this.page = defaultPage;
            invalidate();
        }
    }
}
