/*
 * Stand-in for the PlugPDF viewer SDK (com.epapyrus:plugpdf), which no registry serves. Only the
 * members the app calls are here. This ReaderView really opens the document it is given (bytes,
 * a file or content URI, or an http(s) URL fetched in the background) and shows its pages, one
 * under the other, rendered with android.graphics.pdf.PdfRenderer. Where the platform renderer
 * can't run (a JVM test host), a PDF file still opens with one plain numbered page per page object.
 */
package com.epapyrus.plugpdf.core.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReaderView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScrollView scrollView;
    private final LinearLayout pages;
    private ReaderListener listener;
    private byte[] document;
    private int pageCount;
    private BasePlugPDFDisplay.PageDisplayMode displayMode = BasePlugPDFDisplay.PageDisplayMode.VERTICAL;

    public ReaderView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        scrollView = new ScrollView(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(pages, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // No zoom or search exists in this stub, so onChangeZoom and onSearchFinish are never
        // called on the listener.
        final GestureDetector gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    listener.onSingleTapUp(e);
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleTapUp(e);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onLongPress(e);
                }
            }
        });
        scrollView.setOnTouchListener((v, event) -> {
            gestures.onTouchEvent(event);
            return false;
        });
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (listener != null) {
                listener.onScroll(scrollView.getScrollY(), scrollView.getScrollX());
            }
        });
    }

    public void setReaderListener(ReaderListener listener) {
        this.listener = listener;
    }

    /**
     * This viewer has no annotation tools, so none is ever active.
     */
    public Object getAnnotToolType() {
        return null;
    }

    /**
     * Always VERTICAL in this stub, which stacks pages one under the other and has no way to
     * change the mode, unlike PlugPDF, which offers the other display modes.
     */
    public BasePlugPDFDisplay.PageDisplayMode getPageDisplayMode() {
        return displayMode;
    }

    /**
     * The opened document's bytes, null before a document is open.
     */
    public byte[] getDocument() {
        return document;
    }

    /**
     * The password is ignored in this stub, unlike PlugPDF, which uses it to open an encrypted
     * document; where PdfRenderer runs, a protected file ends in WRONG_PASSWD whatever password is
     * given.
     */
    public void openData(byte[] data, int length, String password) {
        if (data == null || length <= 0) {
            finishLoading(DocumentState.OPEN.FAIL);
            return;
        }
        byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        show(copy);
    }

    /**
     * Opens a file path, a file or content URI, or downloads an http(s) URL first.
     */
    public void openUrl(final String url, String password) {
        if (url == null || url.isEmpty()) {
            finishLoading(DocumentState.OPEN.FAIL);
            return;
        }
        new Thread(() -> {
            byte[] bytes = null;
            try {
                bytes = read(url);
            } catch (IOException | RuntimeException e) {
                bytes = null;
            }
            final byte[] result = bytes;
            mainHandler.post(() -> {
                if (result == null) {
                    finishLoading(DocumentState.OPEN.FAIL);
                } else {
                    show(result);
                }
            });
        }, "reader-open").start();
    }

    private byte[] read(String url) throws IOException {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        InputStream in;
        HttpURLConnection connection = null;
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(true);
            in = connection.getInputStream();
        } else if ("content".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)) {
            in = getContext().getContentResolver().openInputStream(uri);
        } else {
            in = new java.io.FileInputStream(new File(url));
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void show(byte[] bytes) {
        pages.removeAllViews();
        File temp = null;
        try {
            temp = File.createTempFile("reader", ".pdf", getContext().getCacheDir());
            try (OutputStream out = new FileOutputStream(temp)) {
                out.write(bytes);
            }
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(temp, ParcelFileDescriptor.MODE_READ_ONLY);
            try (PdfRenderer renderer = new PdfRenderer(descriptor)) {
                pageCount = renderer.getPageCount();
                int width = Math.max(getResources().getDisplayMetrics().widthPixels, 1);
                for (int i = 0; i < pageCount; i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        int height = Math.max(1, (int) ((long) width * page.getHeight() / Math.max(page.getWidth(), 1)));
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        ImageView image = new ImageView(getContext());
                        image.setAdjustViewBounds(true);
                        image.setImageBitmap(bitmap);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.bottomMargin = 8;
                        pages.addView(image, params);
                    }
                }
            }
            document = bytes;
            finishLoading(DocumentState.OPEN.SUCCESS);
        } catch (SecurityException e) {
            finishLoading(DocumentState.OPEN.WRONG_PASSWD);
        } catch (IOException | RuntimeException | LinkageError e) {
            String text = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF-")) {
                finishLoading(DocumentState.OPEN.FAIL);
                return;
            }
            pages.removeAllViews();
            java.util.regex.Matcher page = java.util.regex.Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text);
            pageCount = 0;
            while (page.find()) {
                android.widget.TextView plain = new android.widget.TextView(getContext());
                plain.setBackgroundColor(Color.WHITE);
                plain.setText("Page " + (++pageCount));
                pages.addView(plain, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            document = bytes;
            finishLoading(DocumentState.OPEN.SUCCESS);
        } finally {
            if (temp != null) {
                temp.delete();
            }
        }
    }

    private void finishLoading(DocumentState.OPEN state) {
        if (listener != null) {
            listener.onLoadFinish(state);
        }
    }

    public void goToPage(final int pageNum) {
        if (pageNum < 0 || pageNum >= pages.getChildCount()) {
            return;
        }
        scrollView.post(() -> scrollView.scrollTo(0, pages.getChildAt(pageNum).getTop()));
        if (listener != null) {
            listener.onGoToPage(pageNum, pageCount);
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Writes the opened document to the given path.
     */
    public boolean saveAsFile(String path) {
        if (document == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(document);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void clear() {
        pages.removeAllViews();
        document = null;
        pageCount = 0;
    }
}
