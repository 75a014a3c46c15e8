/*
 * Shows the gallery's bundled photos in a swipeable pager, one fragment per entry of three
 * parallel string arrays (files, titles, captions), with menu actions to share a photo, set it as
 * wallpaper and toggle captions. Sharing wraps an ACTION_SEND intent in a chooser, with a content
 * URI built from the photo's asset path. Setting a wallpaper first checks the storage permission,
 * then copies the asset into the public pictures folder, resolves a media store URI for it and
 * offers an attach-data chooser, or writes the asset straight to the WallpaperManager. The caption
 * flag is shared state: it is saved across recreation, handed to each new page fragment, and
 * pushed to live fragments on scroll, selection and toggle. A wallpaper-changed receiver is
 * registered in onCreate and removed in onDestroy, and it shows a success toast only while
 * wallpaperPending is set.
 */
package landator.green.homes;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the pager's page-change listener so that onCreate can register the activity itself
 * and keep captions in step as pages move.
 */
public class Gallery84555_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    PhotoViewPager photoPager;
    PhotoPagerAdapter pagerAdapter;

    int selectedIndex = -1;

    /**
     * Static, so one helper is shared by every instance; here it is only used by
     * isParentReachable.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean restoreIndexFromIntent = true;

    /**
     * Read once when the instance is built; it gates the wallpaper menu entries and returns early
     * from setAsWallpaper.
     */
    private boolean wallpaperEnabled = !AppConfig.isWallpaperDisabled();
    private boolean shareEnabled = true;

    /**
     * Sets the starting caption state and decides whether the captions menu item is kept.
     */
    private boolean captionsDefault = true;

    /**
     * Final, so the same receiver object is registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by the receiver,
     * so the success toast shows only for wallpapers set by this screen.
     */
    private boolean wallpaperPending = false;

    /**
     * Set to 2 before the rationale dialog; it must match the case handled in
     * onRequestPermissionsResult.
     */
    private int storagePermissionRequestCode;

    private boolean captionsVisible = captionsDefault;
    /**
     * Obtained in onCreate before the adapter exists, and passed to every fragment that getItem
     * creates.
     */
    private BitmapCache imageCache = null;

    private Uri saveToPictures(int index, boolean isWallpaper) {
        Uri targetUri = null;
        File file = null;
        String assetPath = getPhotoAssetPath(index);

        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String name, extension;
                name = assetUri.getLastPathSegment();
                // The extension keeps its leading dot and starts at the last dot, so "a.b.jpg"
                // gives ".jpg".
                extension = name.substring(name.lastIndexOf("."));

                if (isWallpaper) {
                    // An empty last segment falls back to a fixed name with a .jpg extension.
                    if (name == null || "".equals(name)) {
                        name = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    }
                } else {
                    if (name == null || "".equals(name)) {
                        name = "image";
                        extension = ".jpg";
                    }
                }

                File dir;
                // Froyo and later use the platform's public pictures directory; older releases
                // build the same folder from the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Green Homes");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Green Homes");
                }
                if (!dir.exists()) {
                    // Creates the folder and any missing parents; if this fails, the copy below
                    // throws an IOException and the method returns null.
                    dir.mkdirs();
                }
                String parent = dir.getAbsolutePath();
                String fulFileName = null;
                if (parent != null) {
                    fulFileName = uniqueFileUri(parent, name, extension);
                }

                if (fulFileName != null) {
                    targetUri = Uri.parse(fulFileName);
                    if (targetUri != null) {
                        file = new File(targetUri.getPath());
                    }
                }

                if (file != null) {
                    try {
                        // openFd needs the asset to be stored uncompressed in the package;
                        // otherwise it throws an IOException, which the catch below handles.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), file);

                        // Notify the media scanner about the new file so that it is
                        // immediately available to the user.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A null result tells setAsWallpaper to show the failure toast.
                        targetUri = null;
                    }
                }
            }
        }

        return targetUri;
    }

    // Generate unique file name given base file name and extension. This methods returns new
    // file name by inserting incrementing numeric value between base file name and extension.
    // If base file name is not taken this method returns name as is.
    private static String uniqueFileUri(String parent, String fileName, String extension) {
        // Build initial filename
        String fullName = fileName + extension;

        // Create File object and check if it exists
        File f = new File(parent, fullName);
        // The counter starts at 0, but the first suffix tried is 1: if photo.jpg exists,
        // photo1.jpg is tried, then photo2.jpg, and so on.
        int i = 0;
        while (f.exists()) {
            i++;
            fullName = fileName + i + extension;
            f = new File(parent, fullName);
        }

        // Joins parent and the free name into a URI string, not a bare path.
        return "file://" + parent + File.separator + fullName;
    }

    /**
     * Runs setAsWallpaper for the current page only when write access to external storage is
     * already granted. Otherwise it shows a rationale dialog or asks directly, and the grant
     * callback resumes the wallpaper step.
     */
    private void checkStoragePermissionThenSetWallpaper() {
        // Stored so the dialog listener sends the same code that the permission callback expects.
        storagePermissionRequestCode = 2;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // We don't have the permission.

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // The rationale dialog is shown only when the platform says an explanation is
                // warranted, typically after an earlier denial.
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Only the positive button asks for the permission; cancel closes
                                // the dialog and no wallpaper is set.
                                ActivityCompat.requestPermissions(Gallery84555_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        storagePermissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // No button clicked
                                break;
                        }
                    }
                };

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Gallery84555_Content.this);
                builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, dialogClickListener)
                        .setNegativeButton(android.R.string.cancel, dialogClickListener)
                        .create().show();

            } else {
                // Ask for permission.
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // We have the permission.
            setAsWallpaper(photoPager.getCurrentItem());
        }
    }

    /**
     * Ignores positions outside the page count. instantiateItem returns the fragment already held
     * for that position, or creates one through getItem, and in both cases records it in
     * fragmentsByPosition.
     */
    private void updateFragmentCaption(int position, boolean visible, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * Streams the asset into the file in 8 KB chunks. Both streams are closed in finally, and
     * closing the buffered output writes its last partial buffer, so the file is complete only
     * after close.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
        InputStream asset = null;
        OutputStream output = null;

        try {
            byte[] buffer = new byte[8192];

            asset = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));

            int bytesRead;
            // read returns -1 at the end of the asset; each chunk may be shorter than the buffer,
            // so only bytesRead bytes are written.
            while ((bytesRead = asset.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so saveToPictures can return null.
            throw e;
        } finally {
            try {
                if (asset != null) {
                    asset.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns a chooser around an ACTION_SEND intent for the photo at index. It returns null when
     * sharing is off or the index has no asset.
     */
    private Intent createShareIntent(int index) {
        Intent intent = null;
        Intent shareIntent = null;

        if (!shareEnabled) {
            return intent;
        }

        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            // The MIME type is fixed as JPEG for every photo, whatever its file extension.
            shareIntent.setType("image/jpeg");

            String assetPath = getPhotoAssetPath(index);
            if (assetPath != "") {
                // The content URI is the app's provider authority followed by the full asset path.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.green.homes.provider.FileAssetProvider/" + assetPath));
            } else {
                shareIntent = null;
            }
        }

        if (shareIntent != null) {
            intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return intent;
    }

    // Generates the asset path of the photo file at the index specified.
    private String getPhotoAssetPath(int index) {
        String path;

        Resources resources = getResources();
        String[] fileNames = resources.getStringArray(R.array.Gallery84555_photo_files);

        // Returns "" for an out-of-range index or an empty array entry; with five files, both -1
        // and 5 give "".
        if (index >= 0 && index < fileNames.length && !"".equals(fileNames[index])) {
            // The path is relative to the assets root, in the form expected by AssetManager.open
            // and openFd.
            path = "Gallery84555/gallery_582124_182190_84555/" + fileNames[index];
        } else {
            path = "";
        }

        return path;
    }

    /**
     * Sets the photo at index as wallpaper in one of two ways. On releases before Gingerbread,
     * where ManufacturerHelper.supportsSetAsChooser returns false, it writes the asset straight to
     * the WallpaperManager. Otherwise it saves a copy and hands its media store URI to an
     * attach-data chooser.
     */
    private void setAsWallpaper(int index) {
        Uri targetUri = null;

        if (!wallpaperEnabled) {
            return;
        }

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !ManufacturerHelper.supportsSetAsChooser()) {
            String assetPath = getPhotoAssetPath(index);
            if (assetPath != "") {
                try {
                    // Set before the write, so the wallpaper-changed broadcast that follows
                    // triggers the success toast.
                    wallpaperPending = true;

                    InputStream image = getResources().getAssets().open(assetPath);
                    WallpaperManager manager = WallpaperManager.getInstance(this);
                    try {
                        manager.setStream(image);
                    } finally {
                        // The inner finally closes the asset stream even if setStream throws; that
                        // IOException still reaches the outer catch.
                        image.close();
                    }
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (wallpaperEnabled) {
                String assetPath = getPhotoAssetPath(index);
                if (assetPath != "") {
                    // wallpaperEnabled is true at this point, so the saved copy is named
                    // "wallpaper".
                    Uri photoUri = saveToPictures(index, wallpaperEnabled);
                    if (photoUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }

                    File image = new File(photoUri.getPath());
                    String absolutePath = image.getAbsolutePath();
                    // Looks up the media store row whose DATA column equals the saved file's
                    // absolute path, to get a content URI instead of a file URI.
                    Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { absolutePath }, null);
                    if ((imageCursor != null) && (imageCursor.moveToFirst())) {
                        // Builds the item URI by appending the row id to the external images URI.
                        int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                        targetUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (image.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absolutePath);
                        targetUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (imageCursor != null) {
                        imageCursor.close();
                    }

                    // Now that we have the target URI, invoke actual the intent to set the wallpaper.
                    if (targetUri != null) {
                        Intent chooserIntent = null;

                        // ACTION_ATTACH_DATA with an image type lets installed apps offer to use
                        // the photo, for example as wallpaper.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(targetUri, "image/*");
                        // The same MIME type is also sent as a "mimeType" extra.
                        intent.putExtra("mimeType", "image/*");

                        String title = getString(R.string.set_as_chooser_title);
                        chooserIntent = Intent.createChooser(intent, title);

                        // NEW_TASK starts the chosen app in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // When no activity can take the chooser, a manufacturer-specific
                            // fallback is used if ManufacturerHelper.hasWallpaperFallback returns
                            // true; otherwise the asset is written directly, as on older releases.
                            if (ManufacturerHelper.hasWallpaperFallback()) {
                                ManufacturerHelper.openWallpaperFallback(Gallery84555_Content.this);
                            } else {
                                try {
                                    if (assetPath != "") {
                                        try {
                                            wallpaperPending = true;

                                            InputStream imageStream = getResources().getAssets().open(assetPath);
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            try {
                                                manager.setStream(imageStream);
                                            } finally {
                                                imageStream.close();
                                            }
                                        } catch (IOException ioe) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e3) {
                                    // Gracefully avoid NP.
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While scrolling, both the current page and the next one are partly visible, so both get
        // the caption state at once, without animation.
        updateFragmentCaption(position, captionsVisible, false);
        updateFragmentCaption(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        photoPager.activeView = null;
        // The newly selected page gets the current caption state, in case it was created or
        // toggled while off screen.
        updateFragmentCaption(position, captionsVisible, false);
    }

    /**
     * The platform sends this broadcast for any wallpaper change. The flag limits the toast to
     * writes started here, and clearing it shows the toast once; the chooser path never sets the
     * flag, so it shows no toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Builds page fragments from the three parallel arrays. It keeps weak references by position
     * so the caption toggle can reach live fragments without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Entries are never removed, only cleared; a cleared or collected reference returns null
         * from get, and callers skip it.
         */
        Map<Integer, WeakReference<Fragment>> fragmentsByPosition = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;

            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery84555_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery84555_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery84555_photo_captions);

                // The titles and captions arrays must have at least as many entries as the files
                // array, since getCount uses the files length and each array is indexed by the
                // same position.
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The current caption state and the shared cache are passed in, so pages
                    // created after a toggle match it.
                    fragment = PhotoViewerFragment.newInstance("Gallery84555/gallery_582124_182190_84555/" + photoFiles[position],
                            photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
                }
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position, or builds
            // one through getItem.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;

                // Clear out the old version
                WeakReference<Fragment> weakRef = fragmentsByPosition.get(position);
                if (weakRef != null) {
                    // Any reference from an earlier instance at this position is cleared before
                    // the new one replaces it.
                    weakRef.clear();
                }
                weakRef = null;

                weakRef = new WeakReference<Fragment>(fragment);
                fragmentsByPosition.put(position, weakRef);
            }
            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            WeakReference<Fragment> weakRef = fragmentsByPosition.get(position);
            if (weakRef != null) {
                // Clearing makes the caption loop in onOptionsItemSelected skip this position
                // until it is instantiated again.
                weakRef.clear();
            }
        }

        @Override
        public int getCount() {
            Resources resources = getResources();
            // The count is read from the resources on every call, and it is the length of the
            // files array alone.
            String[] fileNames = resources.getStringArray(R.array.Gallery84555_photo_files);
            return fileNames.length;
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        // This is the Detail activity
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen is reachable only while the "material" theme is active.
        return themeHelper.isThemeActive(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Context menu items are dispatched by group id, matching onCreateContextMenu: 1 sets the
     * wallpaper and 3 shares. Group 2 is consumed with no action, and any other group goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Get the index of the current photo item.
        int index = photoPager.getCurrentItem();

        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        boolean processed = false;
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    checkStoragePermissionThenSetWallpaper();
                }
                processed = true;
                break;

            case 2:
                processed = true;
                break;

            case 3:
                if (shareEnabled) {
                    Intent intent = createShareIntent(index);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                processed = true;
                break;
        }

        if (processed) {
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * The order matters: the caption state and image cache are set before the adapter can create
     * fragments, and the receiver registered here is removed in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery84555_activity_title);

        if (savedInstanceState != null) {
            // A missing "CaptionState" key defaults to visible.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }

        // Load the image cache.
        imageCache = BitmapCache.getInstance(this);

        IntentFilter changedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, changedFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        photoPager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 20 dp to pixels for the gap between pages; at a density of 2.0 that is 40 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        photoPager.setPageMargin(pageMargin);

        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);

        // Reset the photo pager index to start from the specified value.
        if (restoreIndexFromIntent) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();

            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                // Jumps to the requested page without animation; -1, used when the extra is
                // absent, keeps the first page.
                photoPager.setCurrentItem(index, false);
            }
        }

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads the content ad into contentAdLayout, which must exist in the photo_main layout.
        AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    /**
     * Each item is added with the group id that onContextItemSelected switches on: 1 for
     * wallpaper, 3 for share.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // The captions item is removed when captions start hidden, and the wallpaper item when
            // wallpapers are disabled.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Share is added at run time as an always-shown toolbar action with a share icon.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;

        switch (item.getItemId()) {
            case R.id.share:
                // Shares the photo currently shown in the pager.
                startActivity(createShareIntent(photoPager.getCurrentItem()));
                processed = true;
                break;

            case R.id.set_as_wallpaper:
                checkStoragePermissionThenSetWallpaper();
                processed = true;
                break;

            case R.id.captions:
                // The current page is updated with animation; every other page still held by the
                // adapter is updated at once through its weak reference.
                captionsVisible = !captionsVisible;

                int selectedItem = photoPager.getCurrentItem();
                updateFragmentCaption(selectedItem, captionsVisible, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {

                    // Fetch the fragment from the pager adapter.
                    Fragment fragment = null;

                    WeakReference<Fragment> weak = pagerAdapter.fragmentsByPosition.get(i);
                    if (weak != null) {
                        fragment = weak.get();
                    }

                    // The selected page is skipped because it was already updated above with
                    // animation.
                    if (i != selectedItem && fragment != null) {
                        PhotoViewerFragment ff = (PhotoViewerFragment) fragment;
                        ff.setCaptionVisible(captionsVisible, false);
                    }
                }
                processed = true;
                break;
        }

        if (processed) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only request code 2 is handled here. A grant resumes setAsWallpaper for the page current
     * when the callback arrives; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // storage permission granted.
                    setAsWallpaper(photoPager.getCurrentItem());
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same "CaptionState" key that onSaveInstanceState writes, defaulting to
            // visible.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Stores the caption flag under the key read back by onCreate and
            // onRestoreInstanceState.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The photo_main layout must provide the pager and contentAdLayout views that onCreate looks
     * up.
     */
    @Override
    protected void setContentView() {
        // This is the content view for the activity
        setContentView(R.layout.photo_main);
    }
}
