package landator.green.homes;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset photo in the background, sized for its view, and stores it in the BitmapCache.
 * The photo is set on the view only while the view's tag still names this asset: a screen that
 * has since bound the view to another photo, or filled it from the cache, changed or cleared it.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView view;
    private final String assetPath;
    private final Resources resources;
    private final int targetWidth;
    private final int targetHeight;

    public ThumbnailLoadTask(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
        this.resources = view.getResources();
        // A view without a fixed size (a full-screen photo) is sized for the display.
        DisplayMetrics metrics = resources.getDisplayMetrics();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        targetWidth = params != null && params.width > 0 ? params.width : metrics.widthPixels;
        targetHeight = params != null && params.height > 0 ? params.height : metrics.heightPixels;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        AssetManager assets = resources.getAssets();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(assets, options);

            // The largest power of two that keeps the photo at least as big as its view.
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= targetWidth
                    && options.outHeight / (options.inSampleSize * 2) >= targetHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(assets, options);
            return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decode(AssetManager assets, BitmapFactory.Options options) throws IOException {
        InputStream in = assets.open(assetPath);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null) {
            BitmapCache.getInstance(view.getContext()).put(assetPath, drawable);
            if (assetPath.equals(view.getTag())) {
                view.setImageDrawable(drawable);
            }
        }
    }
}
