package com.jalretix.bestwidgets.themes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads theme previews from the theme host into image views, keeping each loaded preview for the
 * list's life.
 */
public class ImageLoader {
    private final Map<String, Bitmap> cache = new HashMap<>();
    private MatchMode mode = MatchMode.ANY;

    public void setMode(MatchMode mode) {
        this.mode = mode;
    }

    /**
     * The view is cleared at once and gets the preview when it arrives. A preview that cannot be
     * read leaves the view empty.
     */
    public void load(String url, ImageView view) {
        view.setTag(url);
        Bitmap bitmap = cache.get(url);
        view.setImageBitmap(bitmap);
        if (bitmap == null) {
            new PreviewTask(url, view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class PreviewTask extends AsyncTask<Void, Void, Bitmap> {
        private final String url;
        private final ImageView view;

        PreviewTask(String url, ImageView view) {
            this.url = url;
            this.view = view;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                InputStream in = new URL(url).openStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) return;
            cache.put(url, bitmap);
            if (mode == MatchMode.CORRECT && !url.equals(view.getTag())) return;
            view.setImageBitmap(bitmap);
        }
    }
}
