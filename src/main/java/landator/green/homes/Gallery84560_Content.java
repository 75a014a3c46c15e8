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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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
 * Photo detail screen that pages through the Gallery84560 asset photos and offers captions,
 * sharing and setting a photo as wallpaper. It acts as its own page-change listener so caption
 * state can be reapplied while pages move.
 */
public class Gallery84560_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /** Static instance of the theme checker */
    private static AndromoActivity.ThemeHelper themeChecker = new AndromoActivity.ThemeHelper();

    /**
     * Never read in this class; the page shown comes from the pager's current item instead.
     */
    int selectedIndex = -1;
    /**
     * Set to 2 just before each storage permission request, which is the value
     * onRequestPermissionsResult matches on.
     */
    private int permissionRequestCode;
    private boolean useIntentIndex = true;
    private boolean wallpaperAllowed;
    private boolean shareAllowed;
    private boolean captionsAllowed;

    /** Broadcast receiver that listens for system wall paper change notifications */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Set to true just before handing a stream to WallpaperManager, so the change broadcast only
     * shows a toast for a wallpaper this screen set itself.
     */
    private boolean wallpaperPending;
    /**
     * Shared across all pages so the caption state survives paging, and saved under "CaptionState"
     * across recreation.
     */
    private boolean captionsVisible;
    PhotoViewPager photoPager;
    PhotoPagerAdapter pagerAdapter;

    private BitmapCache imageCache;

    /** Class constructor */
    public Gallery84560_Content() {
        super();

        // Read once at construction, so a configuration change only takes effect for new instances
        // of this screen.
        wallpaperAllowed = !AppConfig.isWallpaperDisabled();
        shareAllowed = true;
        captionsAllowed = true;
        captionsVisible = captionsAllowed;
        wallpaperPending = false;
        imageCache = null;
    }

    /**
     * Internal broadcast receiver that waits for system wall paper change notifications
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The broadcast also fires for wallpaper changes made elsewhere; the flag keeps the
            // success toast limited to this screen's own request and shows it at most once.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Exports the photo specified by the given photo index. The photo file will be copied into the
     * public photos folder on the device to be accessible by other apps.
     *
     * @param index the index of the photo file to share.
     * @param wallpaper whether the photo would be stored as the wallpaper or a regular photo, the
     *                  latter would be stored for sharing purposes.
     * @return the public accessible uri of the photo on the device or null if it was not possible
     * to copy the file.
     */
    private Uri exportPhoto(int index, boolean wallpaper) {
        Uri exportedFileUri = null;

        final String filePath = getPhotoPath(index);
        // The comparison is by reference, so only the literal returned by getPhotoPath for a bad
        // index matches here.
        if (filePath != "") {
            final Uri fileUri = Uri.parse(filePath);
            if (fileUri != null) {
                final String fileName = fileUri.getLastPathSegment();
                File file = null;

                // Throws if the file name has no dot, and is computed before the null and empty
                // checks below, so those branches cannot protect it.
                final String extension = fileName.substring(fileName.lastIndexOf("."));
                String tempFileName;
                String tempFileExtension;
                if (wallpaper) {
                    // If this is the wallpaper file save it with the "wallpaper" title
                    if (fileName == null || "".equals(fileName)) {
                        tempFileName = "wallpaper";
                        tempFileExtension = ".jpg";
                    }
                    else {
                        tempFileName = "wallpaper";
                        tempFileExtension = fileName.substring(fileName.lastIndexOf("."));
                    }
                }
                else {
                    if (fileName == null || "".equals(fileName)) {
                        tempFileName = "image";
                        tempFileExtension = ".jpg";
                    } else{
                        // The name is kept whole and the extension appended again, so "a.jpg"
                        // becomes "a.jpg.jpg" on export.
                        tempFileName = fileName;
                        tempFileExtension = extension;
                    }
                }

                File dir;
                // Both branches aim at Pictures/Green Homes on external storage; the first uses
                // the public pictures directory API.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Green Homes");
                }
                else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Green Homes");
                }
                if (!dir.exists()) {
                    // Failure is not checked; a missing directory shows up later as an IOException
                    // during the copy, and null is returned.
                    dir.mkdirs();
                }
                String tempExportedFileUri = dir.getAbsolutePath();
                if (tempExportedFileUri != null) {
                    tempExportedFileUri = uniqueFileUri(tempExportedFileUri, tempFileName, tempFileExtension);
                }

                if (tempExportedFileUri != null) {
                    exportedFileUri = Uri.parse(tempExportedFileUri);
                    if (exportedFileUri != null) {
                        file = new File(exportedFileUri.getPath());
                    }
                }

                if (file != null) {
                    try {
                        // filePath is an asset path relative to the assets root, so the photo is
                        // read from the APK rather than from the file system.
                        AssetFileDescriptor importedFile = getResources().getAssets().openFd(filePath);
                        copyAssetToFile(importedFile, file);

                        // Notify the media scanner that a new photo file has been added to the device.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportedFileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        exportedFileUri = null;
                    }
                }
            }
        }

        return exportedFileUri;
    }

    /**
     * Returns a unique file name for the given directory, name and extension. If the name turns
     * out to be not unique a counter will be appended.
     *
     * @param dir the target directory.
     * @param name the name of the target file.
     * @param extension the extension of the target file.
     * @return the unique file uri.
     */
    private static String uniqueFileUri(String dir, String name, String extension) {
        // Counting starts at 1 after the bare name, e.g. wallpaper.jpg, wallpaper1.jpg,
        // wallpaper2.jpg. The check and the later write are separate steps, so a file created in
        // between can still be overwritten.
        String result = name + extension;
        File tempFile = new File(dir, result);
        int counter = 0;
        while (tempFile.exists()) {
            counter++;
            result = name + Integer.toString(counter) + extension;
            tempFile = new File(dir, result);
        }

        return "file://" + dir + File.separator + result;
    }

    /**
     * Requests external storage permission if needed. If we already have permission then the photo
     * is directly set as the wallpaper otherwise a permission request is fired.
     */
    private void requestStoragePermission() {
        // Must match the case label in onRequestPermissionsResult, or a granted permission would
        // not set the wallpaper.
        permissionRequestCode = 2;

        final String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int permissionCheck = ContextCompat.checkSelfPermission(this, writePermission);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // True after an earlier denial; the request is then sent only if the user confirms the
            // explanation dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, writePermission)) {
                final String warningMessage = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(Gallery84560_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(warningMessage)
                        .setPositiveButton(android.R.string.ok, onClickListener)
                        .setNegativeButton(android.R.string.cancel, onClickListener)
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            // The necessary permissions are  already set then set the wallpaper
            setPhotoAsWallpaper(photoPager.getCurrentItem());
        }
    }

    /**
     * Updates the caption state of the photo fragment at the given position.
     *
     * @param fragmentIndex the index of the photo fragment to refresh.
     * @param captionState the new state of the photo caption (visible/hidden)
     * @param allowAnimation whether allow animation while changing the caption state.
     */
    private void refreshFragment(int fragmentIndex, boolean captionState, boolean allowAnimation) {
        // Neighbour lookups from the scroll callback can go one past the last page, so
        // out-of-range indexes are ignored here.
        if (fragmentIndex >= 0 && fragmentIndex < pagerAdapter.getCount()) {
            // instantiateItem returns the existing fragment for a live page but may create one for
            // a page outside the retained window.
            PhotoViewerFragment viewer = (PhotoViewerFragment)pagerAdapter.instantiateItem(photoPager, fragmentIndex);
            if (viewer != null) {
                viewer.setCaptionVisible(captionState, allowAnimation);
            }
        }
    }

    /**
     * Returns that file path of the photo at the given photo index.
     *
     * @param fileIndex the index of the target photo.
     * @return the file path.
     */
    private String getPhotoPath(int fileIndex) {
        // An empty string marks an invalid index or empty entry; callers compare against it by
        // reference.
        String result = "";

        Resources resources = getResources();
        String[] photoFileNames = resources.getStringArray(R.array.Gallery84560_photo_files);
        if (fileIndex >= 0 && fileIndex < photoFileNames.length) {
            String fileName = photoFileNames[fileIndex];
            if (!"".equals(fileName)) {
                // The path must match the asset folder used by the pager adapter and the share
                // provider URI.
                result = "Gallery84560/" + "gallery_582124_182190_84560/" + fileName;
            }
        }

        return result;
    }

    /**
     * Copies content from the given input asset to the specified output file.
     *
     * @param src the source asset.
     * @param dst the destination file.
     * @throws IOException if reading, writing or closing the streams fails.
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            // An 8 KB copy buffer.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException exception) {
            // The exception is logged here and rethrown so the caller also sees it.
            exception.printStackTrace();
            throw exception;
        } finally {
            try {
                // Make sure the input and output streams are closed
                if (in != null) {
                    // If closing the input throws, the output stream is never closed, and that
                    // exception replaces any exception from the copy.
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
                throw exception;
            }
        }
    }

    /**
     * Creates and returns a share intent to share the photo at the given index.
     *
     * @param index the index of the photo photo to share.
     * @return the share intent or null if sharing is not allowed.
     */
    private Intent createShareIntent(int index) {
        Intent chooserIntent = null;

        if (shareAllowed) {
            Intent intent = null;

            // Repeats the outer check and is always true here.
            if (shareAllowed) {
                intent = new Intent(Intent.ACTION_SEND);
                // The MIME type is fixed to JPEG whatever the asset's real format is.
                intent.setType("image/jpeg");
                final String filePath = getPhotoPath(index);
                if (filePath != "") {
                    // Shares the asset through the app's content provider, so no copy on external
                    // storage and no storage permission are needed.
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.green.homes.provider.FileAssetProvider/" + filePath));
                } else {
                    intent = null;
                }
            }

            if (intent != null) {
                chooserIntent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }

        return chooserIntent;
    }

    /**
     * Sets the specified photo as the wallpaper of the device. On devices older than Gingerbread
     * that are not flagged by {@link ManufacturerHelper#supportsSetAsChooser()} the wallpaper manager is
     * used directly to set the wallpaper, otherwise a copy of the photo is stored on the external
     * storage to be used through the {@link Intent#ACTION_ATTACH_DATA} intent.
     *
     * @param index the index of the wallpaper photo file to use.
     */
    private void setPhotoAsWallpaper(int index) {
        if (wallpaperAllowed) {
            Uri fileUri = null;

            // Sets the wallpaper directly only on old platforms with no special vendor; every
            // other device goes through the export and ATTACH_DATA chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !ManufacturerHelper.supportsSetAsChooser()) {
                // Use the wall paper manager directly
                final String filePath = getPhotoPath(index);
                if (filePath != "") {
                    try {
                        // Raised before the call so the broadcast that setStream triggers can see
                        // it.
                        wallpaperPending = true;

                        InputStream fileStream = getResources().getAssets().open(filePath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(fileStream);
                        } finally {
                            fileStream.close();
                        }
                    } catch (IOException exception) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Export the photo and let the user pick an app that sets it as the wallpaper
                if (wallpaperAllowed) {
                    final String filePath = getPhotoPath(index);
                    if (filePath != "") {
                        // wallpaperAllowed is always true at this point, so the export always uses
                        // the "wallpaper" name. A failed export returns null.
                        Uri exportedPhotoUri = exportPhoto(index, wallpaperAllowed);
                        if (exportedPhotoUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File photoFile = new File(exportedPhotoUri.getPath());

                        String path = photoFile.getAbsolutePath();

                        // Check to see if we already have an uri for this photo file
                        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                                new String[] {path}, null);
                        // If the photo file is not there, fileUri stays null and nothing further
                        // happens.
                        if (c != null && c.moveToFirst()) {
                            int idIndex = c.getColumnIndex(MediaStore.Images.Media._ID);
                            int id = c.getInt(idIndex);
                            fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (photoFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, path);

                            // The file does not already exist in the content database so add it
                            fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (c != null) {
                            c.close();
                        }
                    }

                    if (fileUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(fileUri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        Intent chooserIntent = Intent.createChooser(
                                intent, getString(R.string.set_as_chooser_title));

                        // Needed for the chooser to start with this flag; the chooser runs in its
                        // own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException ex) {
                            // If no app can handle ATTACH_DATA, the vendor fallback is tried
                            // first, then a direct set through WallpaperManager.
                            if (ManufacturerHelper.hasWallpaperFallback()) {
                                ManufacturerHelper.openWallpaperFallback(this);
                            } else {
                                try {
                                    if (filePath != "") {
                                        try {
                                            wallpaperPending = true;

                                            InputStream fileStream = getResources().getAssets().open(filePath);
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            try {
                                                manager.setStream(fileStream);
                                            } finally {
                                                fileStream.close();
                                            }
                                        } catch (IOException exception) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException exception) {
                                    // do nothing.
                                }
                            }
                        }
                    }
                }
            }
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
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return themeChecker.isThemeActive(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe both the page on the left and the one coming in from the right can be
        // visible, so both get the current caption state without animation.
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's active view when a new page is selected, before reapplying captions.
        photoPager.activeView = null;
        refreshFragment(position, captionsVisible, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;

        final int currentItem = photoPager.getCurrentItem();
        // ViewPager's current item is never negative, so in practice this check always passes.
        if (currentItem != -1) {
            switch (item.getGroupId()) {
                // Group ids match those given to menu.add in onCreateContextMenu: 1 is wallpaper,
                // 3 is share. Group 2 is consumed but does nothing.
                case 1:
                    if (wallpaperAllowed) {
                        requestStoragePermission();
                    }
                    result = true;
                    break;
                case 2:
                    result = true;
                    break;
                case 3:
                    if (shareAllowed) {
                        final Intent shareChooserIntent = createShareIntent(currentItem);
                        if (shareChooserIntent != null) {
                            startActivity(shareChooserIntent);
                        }
                    }
                    result = true;
                    break;
                default:
                    result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery84560_activity_title);
        if (savedInstanceState != null) {
            // Defaults to visible when the key is missing.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsAllowed;
        }

        imageCache = BitmapCache.getInstance(this);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Must stay paired with unregisterReceiver in onDestroy; registering twice or skipping the
        // unregister leaks the receiver.
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager = (PhotoViewPager)findViewById(R.id.pager);

        // Set the page margin of the view pager to create a spacing between bitmaps
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        photoPager.setPageMargin(pageMargin);

        // The adapter must be set before setCurrentItem, otherwise the starting index cannot be
        // applied.
        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            int index = -1;

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                // false jumps straight to the page without a scroll animation. An index past the
                // end is clamped by ViewPager.
                photoPager.setCurrentItem(index, false);
            }
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperAllowed) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareAllowed) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references to the live page fragments, keyed by position, so the caption toggle can
         * reach off-screen but retained pages without keeping them alive.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            WeakReference<Fragment> oldFragment = fragmentCache.get(position);
            if (oldFragment != null) {
                oldFragment.clear();
            }
        }

        @Override
        public final int getCount() {
            // Reloads the resource array on every call. The titles and captions arrays must be at
            // least this long, or getItem throws.
            return getResources().getStringArray(R.array.Gallery84560_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment result = null;

            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery84560_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery84560_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery84560_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Same asset prefix as getPhotoPath. The captionsVisible value in effect when
                    // the fragment is created is passed in.
                    String name = "Gallery84560/" +
                                    "gallery_582124_182190_84560/" +
                                    photoFiles[position];
                    result = PhotoViewerFragment.newInstance(name,
                            photoTitles[position],
                            photoCaptions[position],
                            captionsVisible,
                            imageCache);
                }
            }

            return result;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);

            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)object;
                // A fragment restored from state is registered here too, since instantiateItem
                // runs for both new and restored fragments.
                WeakReference<Fragment> oldFragment = fragmentCache.get(position);
                if (oldFragment != null) {
                    oldFragment.clear();
                }

                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }

            return object;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsAllowed) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperAllowed) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Add the share button to the action bar
        if (shareAllowed) {
            // Added in code rather than inflated so it only shows when sharing is allowed; the
            // repeated null check has no effect.
            MenuItem mi = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (mi != null) {
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (mi != null) {
                    mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    mi.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, matching the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.share:
                // createShareIntent returns null when sharing is off or the path is empty;
                // startActivity would then throw.
                startActivity(createShareIntent(photoPager.getCurrentItem()));

                result = true;
                break;
            case R.id.captions:
                captionsVisible = !captionsVisible;

                final int currentItem = photoPager.getCurrentItem();
                refreshFragment(currentItem, captionsVisible, true);

                // we need to make sure that when the caption visibility changes the others are
                // updated too.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentCache.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    // A fragment that has been collected is skipped; it gets the current state
                    // through getItem if it is created again.
                    if (i != currentItem && fragment != null) {
                        ((PhotoViewerFragment)fragment).setCaptionVisible(captionsVisible, false);
                    }
                }

                result = true;
                break;
            case R.id.set_as_wallpaper:
                // Unlike the context menu, this does not check wallpaperAllowed; the item is
                // removed from the menu when wallpaper is not allowed.
                requestStoragePermission();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles the result of the storage permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If the request was cancelled the result arrays are empty. If the permission has
                // been granted we can set the photo as wallpaper.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAsWallpaper(photoPager.getCurrentItem());
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Also restored in onCreate; this runs later and must come before super so restored
            // fragments see the value.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }
}
