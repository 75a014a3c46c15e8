/*
 * Shows one photo page with its title and caption, and survives activity recreation. newInstance
 * stores the asset path, title, caption and caption visibility in the fragment arguments, which
 * the system restores. The cache is a plain field, so it is lost on recreation, and onCreateView
 * then falls back to the shared BitmapCache. onCreateView tags the ImageView with its asset path
 * before asking the cache. On a cache miss, the ThumbnailLoadTask it passes sets the photo later,
 * but only while that tag still matches.
 */
package landator.green.homes;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a content screen: the photo, with its title and caption below a toggle. A long
 * press on the photo opens the content screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    /**
     * These are the argument keys: newInstance writes them, and onCreateView and setCaptionVisible
     * read them back.
     */
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    /**
     * This field is not stored in the arguments, so it is null on a page the system rebuilt.
     */
    private BitmapCache bitmapCache;
    /**
     * It stays null until onCreateView runs; setCaptionVisible relies on that check.
     */
    private View captionContainer;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, BitmapCache bitmapCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        fragment.bitmapCache = bitmapCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
        captionContainer = view.findViewById(R.id.captionContainer);
        captionContainer.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        // A page that the system restored after recreating the activity was handed no cache.
        if (bitmapCache == null) {
            bitmapCache = BitmapCache.getInstance(getActivity());
        }
        String assetPath = args.getString(ASSET_PATH);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // The tag tells the load task that this view still wants this asset when the decode
        // finishes.
        photo.setTag(assetPath);
        // A cache hit returns the drawable at once. Null means the photo will arrive later through
        // the task, which compares the tag first.
        BitmapDrawable drawable = bitmapCache.getDrawable(assetPath, new ThumbnailLoadTask(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // The tag is cleared on a hit. Any load still pending for this view then finds no
            // matching tag and leaves the image alone.
            photo.setTag(null);
        }
        // A long press on the photo builds the context menu through this fragment.
        registerForContextMenu(photo);
        return view;
    }

    public void setCaptionVisible(boolean visible, boolean animate) {
        // Kept in the arguments, so that a page restored from saved state shows the latest choice.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        int visibility = visible ? View.VISIBLE : View.GONE;
        // The arguments are already updated, so a view not yet created picks up the new state in
        // onCreateView. An unchanged state returns early, so the fade does not replay. For
        // example, hiding a container that is already GONE does nothing.
        if (captionContainer == null || captionContainer.getVisibility() == visibility) {
            return;
        }
        // The animation is optional, so pages that are off screen can change with no fade.
        if (animate) {
            captionContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    visible ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
        captionContainer.setVisibility(visibility);
    }
}
