/*
 * Shows the gallery's photos as a grid of square thumbnails and lets the user open one, set one as
 * wallpaper or share it. onCreate sizes the cells from the display and attaches PhotoAdapter to
 * the RecyclerView. Each PhotoViewHolder opens the content screen on click and fills a context
 * menu in which the group id names the action and the item id carries the adapter position.
 * onContextItemSelected sends that position either to setWallpaper, after the storage-permission
 * check, or to a share chooser. setWallpaper copies the asset to public storage through
 * exportPhotoToUri and offers it through a chooser, and WallpaperReceiver reports success only
 * when a direct WallpaperManager call has set wallpaperSetPending.
 */
package landator.green.homes;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery84557 extends AndromoActivity 
{
    /**
     * Static, so all instances share it; isParentReachable asks it whether up-navigation to the
     * "material" parent is possible.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
    /**
     * -1 means the theme colour has not been read yet, and onCreate fills it from ThemeHelper only
     * in that case.
     */
    int themeColor = -1;
    PhotoAdapter	adapter;
    private int pendingIndex = -1;
    /**
     * Read from AppConfig when the activity is constructed; when false, neither the wallpaper menu
     * item nor setWallpaper does anything.
     */
    private boolean canSetWallpaper = !AppConfig.isWallpaperDisabled();
    /**
     * Together with canSetWallpaper, decides whether a holder registers a context menu at all.
     */
    private boolean canShare = true;
    /**
     * Set just before a direct WallpaperManager.setStream call, and cleared on IOException or when
     * WallpaperReceiver sees the change broadcast. The chooser path never sets it, so those
     * changes show no toast here.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both start at 0 and are computed in onCreate. PhotoViewHolder reads thumbnailSize, so
     * holders must be created after that computation.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 0 selects a single-column list and 1 a grid with columnCount columns plus spacing
     * decoration; any other value falls back to a list.
     */
    private int layoutType = 1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; the receiver only acts while
        // wallpaperSetPending is true.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        if (themeColor == -1) themeColor = ThemeHelper.getThemeColor(this);
        setToolbarTitle(R.string.Gallery84557_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Starts from a third of the shorter side, rounds the column count up, then spreads
            // the width evenly. Example: 1920x1080 gives min(640, 360) = 360 and 1920 / 360 = 5
            // columns; 5 < 5.33, so there are 6 columns of 1920 / 6 = 320. A 1080x1920 display
            // stays at 3 columns of 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double)display.getWidth() / thumbnailSize) columnCount++;
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // Created after the size calculation because each new holder sizes its thumbnail from
            // thumbnailSize.
            adapter = new PhotoAdapter(this);
            switch (layoutType) {
                case 1:
                    recyclerView.addItemDecoration(new GridSpacingDecoration(this));
                    break;
            }
            recyclerView.setAdapter(adapter);
        }
        // Runs even when the layout has no recycler view.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    private final class WallpaperReceiver extends BroadcastReceiver 
    {
        private WallpaperReceiver() {
            // This does nothing.
        }

        public final void onReceive(Context context, Intent intent) {
            // Every wallpaper-changed broadcast arrives here. The toast is shown once and the flag
            // is cleared, so later changes made elsewhere stay silent.
            if (Gallery84557.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery84557.this.wallpaperSetPending = false;
                return;
            }
        }
    }

    protected void onStart() 
    {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onResume() 
    {
        super.onResume();
    }

    protected void onPause() 
    {
        super.onPause();
    }

    public void onDestroy() 
    {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    protected void setContentView() 
    {
        setContentView(R.layout.photo_index_main);
    }

    public void onBackPressed() 
    {
        super.onBackPressed();
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isParentReachable() {
        return themeHelper.isThemeActive(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds one square thumbnail per entry of Gallery84557_photo_index_files. The same positions
     * index Gallery84557_photo_files in getPhotoAssetPath and are sent to the content screen, so
     * both arrays need matching order and length.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> 
    {
        private BitmapCache imageCache = null;
        private Context context;
        private final LayoutInflater inflater;
        int photoIndexArrayRes = R.array.Gallery84557_photo_index_files;
        Resources resources = getResources();
        /**
         * Field initialisers run before the constructor body, so the array is read from the
         * enclosing activity's resources as the adapter is built.
         */
        String[] photoFiles = resources.getStringArray(photoIndexArrayRes);

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            if (holder != null && holder.thumbnail != null) {
                // The folder prefix matches the one in getPhotoAssetPath, and this full path is
                // what the cache is asked for.
                String fileName = "Gallery84557/gallery_582124_182190_84557/" + photoFiles[position];
                ThumbnailLoadTask task = new ThumbnailLoadTask(holder.thumbnail, fileName);
                // The tag records which file this view was bound to. It is cleared only when the
                // cache returns a drawable at once; otherwise it stays set and the view is left to
                // the ThumbnailLoadTask handed to the cache.
                holder.thumbnail.setTag(fileName);
                BitmapDrawable drawable = imageCache.getDrawable(fileName, task);
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);
            return new PhotoViewHolder(v);
        }

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            public PhotoViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                // With neither action enabled there is nothing to show, so no context-menu
                // listener is set.
                if (canSetWallpaper || canShare) view.setOnCreateContextMenuListener(this);
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square cell of the size computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                Intent intent = null;
                Class<?> contentActivityClass = null;
                try
                {
                    // The content screen is loaded by name, and if the class cannot be found the
                    // click does nothing.
                    contentActivityClass = Class.forName("landator.green.homes.Gallery84557_Content");
                    intent = new Intent(Gallery84557.this, contentActivityClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The clicked adapter position travels as "index_position", and the launch
                    // goes through ContentLauncher rather than startActivity.
                    intent.putExtra("index_position", position);
                    ContentLauncher.launch(Gallery84557.this, intent);
                }
                catch (ClassNotFoundException e)
                {
                }
            }

            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Adding the context menu items.
                int position = getAdapterPosition();
                // The group id selects the action in onContextItemSelected (1 wallpaper, 3 share),
                // and the item id carries the adapter position; this is how the chosen photo
                // reaches that handler.
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                if (canShare) menu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }

        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            // Must be set before any bind, because onBindViewHolder calls imageCache without a
            // null check.
            imageCache = BitmapCache.getInstance(context);
        }
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    private int pendingItemId;
    int permissionRequestCode;
    private Uri exportPhotoToUri(int position, boolean isForWallpaper) {
        Uri uri = null;
        File outputFile = null;
        String assetFileName = getPhotoAssetPath(position);
        if (assetFileName != "") {
            Uri fileUri = Uri.parse(assetFileName);
            if (fileUri != null) {
                String fileName = fileUri.getLastPathSegment();
                String suffix = fileName.substring(fileName.lastIndexOf("."));
                if (isForWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        suffix = ".jpg";
                        fileName = "wallpaper";
                    } else {
                        suffix = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    suffix = ".jpg";
                    fileName = "image";
                }
                File outputDir;
                // API 8 and up ask Environment for the public pictures directory; older releases
                // build the same path from the storage root.
                if (Build.VERSION.SDK_INT >= 8) {
                    outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Green Homes");
                } else {
                    outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Green Homes");
                }
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                String path = outputDir.getAbsolutePath();
                if (path != null) {
                    path = uniqueFileUri(path, fileName, suffix);
                }
                if (path != null) {
                    uri = Uri.parse(path);
                    if (uri != null) {
                        outputFile = new File(uri.getPath());
                    }
                }
                if (outputFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the package and
                        // otherwise throws, which lands in the IOException catch.
                        AssetFileDescriptor assetFD = getResources().getAssets().openFd(assetFileName);
                        copyStream(assetFD, outputFile);
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        uri = null;
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Prefixes the gallery folder to the entry of Gallery84557_photo_files at position; a position
     * past the array's end throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoAssetPath(int position) {
        String assetFileName = "";
        String[] filenames = getResources().getStringArray(R.array.Gallery84557_photo_files);
        if (!"".equals(filenames[position])) {
            assetFileName = "Gallery84557/gallery_582124_182190_84557/" + filenames[position];
        }
        return assetFileName;
    }

    private static String uniqueFileUri(String folder, String title, String extension) {
        int fileNumber = 0;
        String fullFileName = title + extension;
        File file = new File(folder, fullFileName);
        while (file.exists()) {
            fileNumber++;
            fullFileName = title + fileNumber + extension;
            file = new File(folder, fullFileName);
        }
        return "file://" + folder + File.separator + fullFileName;
    }

    /**
     * Copies in 8192-byte chunks until read returns -1. On any failure, whichever streams were
     * opened are closed and the original throwable is rethrown, unless closing fails and that
     * exception replaces it. On success both streams are closed and a close failure is rethrown.
     */
    private static void copyStream(AssetFileDescriptor assetFD, File outFile) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFD.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            while (true) {
                int bytesRead = in.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                out.write(buffer, 0, bytesRead);
            }
        } catch (Throwable th) {
            if (th instanceof IOException) {
                th.printStackTrace();
            }
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
                throw closeException;
            }
            throw th;
        }
        try {
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Does nothing unless canSetWallpaper. On API 9 and up, or when ManufacturerHelper requires a
     * chooser, the photo is exported, matched to a MediaStore row and offered through an
     * ATTACH_DATA chooser; older releases write the asset straight to WallpaperManager.
     */
    private void setWallpaper(int position) {
        if (this.canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= 9 || ManufacturerHelper.supportsSetAsChooser()) {
                if (this.canSetWallpaper) {
                    String assetFileName = getPhotoAssetPath(position);
                    if (assetFileName != "") {
                        Uri imageUri = exportPhotoToUri(position, this.canSetWallpaper);
                        if (imageUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File file = new File(imageUri.getPath());
                        Uri intentUri = null;
                        String filePath = file.getAbsolutePath();
                        // Looks up the MediaStore row whose _data column equals the exported path;
                        // a content Uri built from its _id is what the chooser receives.
                        Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
                        if (imageCursor == null || !imageCursor.moveToFirst()) {
                            // With no row yet, one is inserted for the exported file, but only if
                            // the copy actually produced it.
                            if (file.exists()) {
                                ContentValues values = new ContentValues();
                                values.put("_data", filePath);
                                intentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        } else {
                            intentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageCursor.getInt(imageCursor.getColumnIndex("_id"))));
                        }
                        if (imageCursor != null) {
                            imageCursor.close();
                        }
                        if (intentUri != null) {
                            Intent attachDataIntent = new Intent("android.intent.action.ATTACH_DATA");
                            attachDataIntent.setDataAndType(intentUri, "image/*");
                            attachDataIntent.putExtra("mimeType", "image/*");
                            Intent chooser = Intent.createChooser(attachDataIntent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                if (ManufacturerHelper.hasWallpaperFallback()) {
                                    ManufacturerHelper.openWallpaperFallback(this);
                                } else {
                                    try {
                                        if (assetFileName != "") {
                                            try {
                                                // Set before setStream so the change broadcast it
                                                // causes finds the flag and WallpaperReceiver shows
                                                // the success toast; an IOException undoes it and
                                                // shows the failure toast instead.
                                                this.wallpaperSetPending = true;
                                                InputStream is = getResources().getAssets().open(assetFileName);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(is);
                                                } finally {
                                                    is.close();
                                                }
                                            } catch (IOException e2) {
                                                this.wallpaperSetPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e3) {
                                        
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                String assetFileName = getPhotoAssetPath(position);
                if (assetFileName != "") {
                    try {
                        // Same flag handling as the fallback above.
                        this.wallpaperSetPending = true;
                        InputStream is = getResources().getAssets().open(assetFileName);
                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            is.close();
                        }
                    } catch (IOException e4) {
                        this.wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }


    /**
     * Request code 2 is the one used for storage permission before setting a wallpaper.
     * setWallpaper runs with the remembered pendingItemId only when grantResults has an entry and
     * the first one is a grant. Other codes go to the superclass.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                setWallpaper(this.pendingItemId);
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * The item id is the adapter position and the group id is the action, as set in
     * onCreateContextMenu; an id of -1 is left to the superclass. Handled groups return true even
     * when nothing was started.
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        int position = item.getItemId();
        Intent intent = null;
        if (position == -1) {
            result = super.onContextItemSelected(item);
        } else {
            switch (item.getGroupId()) {
                case 1:
                    if (this.canSetWallpaper) {
                        // Position and request code are stored first because the permission answer
                        // arrives later, either in onRequestPermissionsResult or through
                        // GalleryDeleteListener, which reads permissionRequestCode.
                        this.permissionRequestCode = 2;
                        this.pendingItemId = position;
                        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            // When a rationale is due, a message wired to GalleryDeleteListener is
                            // shown, and the permission is requested only when that listener gets
                            // the positive button; otherwise the request goes out directly.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                String message = getString(R.string.file_save_permission_request);
                                GalleryDeleteListener listener = new GalleryDeleteListener(this);
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                                break;
                            } else {
                                ActivityCompat.requestPermissions(this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                                break;
                            }
                        } else {
                            // Permission is already held, so the wallpaper is set at once.
                            setWallpaper(this.pendingItemId);
                            break;
                        }
                    }
                    break;
                case 2:
                    // onCreateContextMenu never adds group 2, and it does nothing here.
                    break;
                case 3:
                    if (this.canShare) {
                        if (this.canShare) {
                            Intent sendIntent = new Intent("android.intent.action.SEND");
                            sendIntent.setType("image/jpeg");
                            String assetFileName = getPhotoAssetPath(position);
                            if (assetFileName != "") {
                                // The shared photo is addressed by a content Uri under the
                                // FileAssetProvider authority, built from the asset path, so
                                // sharing needs no export and no storage-permission check.
                                sendIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://landator.green.homes.provider.FileAssetProvider/" + assetFileName));
                                intent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                            }
                        }
                        // intent stays null when the asset path is empty, and then nothing is
                        // started.
                        if (intent != null) {
                            startActivity(intent);
                            break;
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        return result;
    }

    protected boolean isDetailActivity() {
        return false;
    }
}
