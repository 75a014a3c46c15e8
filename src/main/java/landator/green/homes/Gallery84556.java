/*
 * Shows a fixed set of bundled asset photos as square thumbnails in a RecyclerView grid and opens
 * a detail screen at the tapped index. A long press offers a menu to set a photo as wallpaper or
 * to share it. A wallpaper request first secures write-storage permission. It then either streams
 * the asset straight into WallpaperManager, or copies it to the public Pictures folder, registers
 * it with MediaStore and hands it to a "set as" chooser. The wallpaperSetPending flag links
 * setAsWallpaper to WallpaperReceiver, and selectedItemId carries the chosen photo across the
 * permission request.
 */
package landator.green.homes;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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

public class Gallery84556 extends AndromoActivity {
    /**
     * Shared by all instances; used here only to ask whether the material theme is active.
     */
    private static final AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

    /**
     * -1 means not yet resolved; onCreate fills it from ThemeHelper once.
     */
    int themeId = -1;
    ThumbnailAdapter adapter;
    protected RecyclerView recycler;
    protected RecyclerView.LayoutManager layoutManager;
    private int lastIndex = -1;
    /**
     * Read once per activity from AppConfig; when false, the context menu omits the wallpaper item
     * and setAsWallpaper returns at once.
     */
    private boolean wallpaperEnabled = !AppConfig.isWallpaperDisabled();
    /**
     * Never changed in this class; together with wallpaperEnabled it decides whether holders get a
     * context menu listener.
     */
    private boolean shareEnabled = true;
    /**
     * Set just before a wallpaper stream is written so the next wallpaper-changed broadcast shows
     * a success toast; cleared by the receiver or when the write fails.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Both are computed in onCreate from the display size; thumbnailSize is the side of each
     * square cell in pixels and must be set before any holder is created.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutType = 1;  // 0 = linear, 1 = grid

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listens for every system wallpaper change; the receiver itself filters on
        // wallpaperSetPending. It is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery84556_activity_title);

        recycler = (RecyclerView)findViewById(R.id.recycler);
        if (recycler != null) {
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Starts from a third of the shorter screen side, then rounds the column count up so
            // the cells fill the width. Example 1920x1080: min(640, 360) = 360, 1920 / 360 = 5,
            // but 5 < 5.33 so 6 columns, and the final size is 1920 / 6 = 320. For 1080x1920 the
            // result is 360 with exactly 3 columns.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;

            // Integer division truncates; comparing against the exact quotient adds a column
            // whenever a remainder is left, which shrinks each cell rather than leaving a gap.
            if (columnCount < (double)display.getWidth() / thumbnailSize) {
                columnCount++;
            }

            // Recomputed so that columnCount cells span the full width, up to integer truncation.
            thumbnailSize = display.getWidth() / columnCount;
            // Tells RecyclerView that adapter content changes do not resize the recycler itself,
            // letting it skip a full relayout.
            recycler.setHasFixedSize(true);

            // layoutType is fixed at 1 in this class, so the grid branch runs; any value other
            // than 0 or 1 falls back to a single-column list.
            switch (layoutType) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }

                case 1:  {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }

                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }

            recycler.setLayoutManager(layoutManager);
            adapter = new ThumbnailAdapter(this);

            // Spacing is added only for the grid layout.
            if (layoutType == 1) {
                recycler.addItemDecoration(new GridSpacingDecoration(this));
            }

            recycler.setAdapter(adapter);
        }

        // The ad container is looked up separately from the recycler, so the ad loads even when
        // the layout has no recycler.
        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * No items of its own are handled; every selection falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Binds each name in the photo index array to a square thumbnail, reading bitmaps through the
     * shared BitmapCache; item positions are indices into that array.
     */
    public final class ThumbnailAdapter extends RecyclerView.Adapter
    {
        private Context context;
        private final LayoutInflater inflater;
        private BitmapCache imageLoader = null;

        int fileArrayId = R.array.Gallery84556_photo_index_files;

        Resources resources = getResources();
        /**
         * Resolved when the adapter is built, through the enclosing activity's resources.
         */
        String[] photoNames = resources.getStringArray(fileArrayId);

        public ThumbnailAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageLoader = BitmapCache.getInstance(context);
        }

        /**
         * Each holder owns one thumbnail cell and reads the adapter position when an event fires,
         * not at bind time, so recycled views report their current item.
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);

                // With both actions off, no context menu is attached and a long press does nothing
                // here.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Forces the square cell size computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                // The detail activity is loaded by name; if that class cannot be found the tap is
                // ignored. index_position tells it which photo to show, and CLEAR_TOP clears any
                // activities above an existing instance of it.
                int position = getAdapterPosition();

                try {
                    Class<?> contentActivityClass = Class.forName("landator.green.homes.Gallery84556_Content");
                    Intent intent = new Intent(Gallery84556.this, contentActivityClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    ContentLauncher.launch(Gallery84556.this, intent);
                }

                catch (ClassNotFoundException e) { }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();

                // The item id carries the adapter position and the group id the action: 1 for
                // wallpaper, 3 for share, as decoded in onContextItemSelected.
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return new ThumbnailHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;
            final int listPosition = position;

            // Binding is skipped when the entry layout has no thumbnail view.
            if ((thumbnailHolder == null) || (thumbnailHolder.thumbnail == null)) {
                return;
            }

            // Thumbnails come from the photo index array under the gallery's asset folder; this
            // string is both the cache key and the view's tag.
            String filename = "Gallery84556/gallery_582124_182190_84556/" + photoNames[listPosition];
            final ThumbnailLoadTask source = new ThumbnailLoadTask(thumbnailHolder.thumbnail, filename);
            // The tag records which file this view is waiting for; it is cleared below when a
            // cached bitmap has already been set.
            thumbnailHolder.thumbnail.setTag(filename);

            // A cached bitmap is shown at once; otherwise the load task fills the view later.
            final BitmapDrawable cachedBitmap = imageLoader.getDrawable(filename, source);

            if (cachedBitmap != null) {
                thumbnailHolder.thumbnail.setImageDrawable(cachedBitmap);
                thumbnailHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public final int getItemCount() {
            // One item per entry in the photo index array.
            return photoNames.length;
        }
    }

    // Confirms a wallpaper change started by this activity.
    private final class WallpaperReceiver extends BroadcastReceiver {
        /**
         * Wallpaper changes made by other apps arrive here too but show no toast, since only
         * setAsWallpaper sets the flag.
         */
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    };

    /**
     * Photo index chosen from the context menu, kept so setAsWallpaper can run after the
     * asynchronous permission result.
     */
    private int selectedItemId;
    /**
     * Request code used by the rationale dialog; set to 2 to match the case in
     * onRequestPermissionsResult.
     */
    int permissionRequestCode;

    // Appends a counter to the file name until no file of that name exists.
    private static String uniqueFileUrl(String destinationDirectory, String fileName, String extension) {
        String unique = fileName + extension;
        int count = 0;
        File imageFile = new File(destinationDirectory, unique);

        while (imageFile.exists()) {
            count++;
            unique = fileName + count + extension;
            imageFile = new File(destinationDirectory, unique);
        }

        return "file://" + destinationDirectory + File.separator + unique;
    }

    /**
     * Looks up the full-size photo name in the photo files array, which is separate from the
     * thumbnail names, and prefixes the asset folder. An empty entry yields an empty string, which
     * callers treat as no photo.
     */
    private String getPhotoPath(int photoId) {
        String path;
        String basePath = "Gallery84556/gallery_582124_182190_84556/";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery84556_photo_files);
        path = (!"".equals(photoFiles[photoId])) ? (basePath + photoFiles[photoId]) : "";
        return path;
    }

    /**
     * Copies an asset photo into Pictures/Green Homes and returns its file URI, or null when the
     * photo has no path or the copy fails. Wallpaper copies are renamed "wallpaper" but keep the original extension.
     * Existing files are never overwritten.
     */
    private Uri savePhoto(int photoId, boolean forWallpaper) {
        Uri imageUri = null;
        File imageFile = null;
        Uri fileUri;
        String path = getPhotoPath(photoId);

        if (path != "") {
            fileUri = Uri.parse(path);

            if (fileUri != null) {
                String baseName;
                String extension;
                baseName = fileUri.getLastPathSegment();
                // The extension keeps its dot: tree.png gives .png.
                extension = baseName.substring(baseName.lastIndexOf("."));

                // For wallpaper, tree.png becomes wallpaper.png, which uniqueFileUrl may turn into
                // wallpaper1.png.
                if (forWallpaper) {
                    if ((baseName == null) || ("".equals(baseName))) {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }

                    else {
                        extension = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    }
                }

                else {
                    if ((baseName == null) || ("".equals(baseName))) {
                        baseName = "image";
                        extension = ".jpg";
                    }
                }

                File pictureFolder = null;

                // API level 8 and later provide the public Pictures directory; earlier levels
                // build the same Pictures/Green Homes path under external storage by hand.
                if (Build.VERSION.SDK_INT >= 8)  {
                    pictureFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Green Homes");
                }

                else {
                    pictureFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Green Homes");
                }

                if (!(pictureFolder.exists())) {
                    pictureFolder.mkdirs();
                }

                String directoryPath = pictureFolder.getAbsolutePath();

                if (directoryPath != null) {
                    String newFileUrl = null;
                    newFileUrl = uniqueFileUrl(directoryPath, baseName, extension);

                    if (newFileUrl != null) {
                        imageUri = Uri.parse(newFileUrl);

                        if (imageUri != null) {
                            // imageFile stays null when no URL could be formed, which skips the
                            // copy and returns null.
                            imageFile = new File(imageUri.getPath());
                        }
                    }
                }

                if (imageFile != null) {
                    try {
                        AssetFileDescriptor srcFile = getResources().getAssets().openFd(path);
                        copyStream(srcFile, imageFile);
                        // Asks the media scanner to index the new file so it can appear in
                        // MediaStore.
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
                        sendBroadcast(scanFileIntent);
                    }

                    catch (IOException e) {
                        e.printStackTrace();
                        // A null result tells setAsWallpaper the save failed.
                        imageUri = null;
                    }
                }
            }
        }

        return  imageUri;
    }

    /**
     * Copies the asset bytes in 8 KB chunks until read returns -1. On any failure, each stream
     * that was opened is closed and the original throwable is rethrown; on success both are closed
     * in the final block.
     */
    private static void copyStream(AssetFileDescriptor srcFile, File dstFile) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            try {
                byte[] buffer = new byte[8192];
                inputStream = new BufferedInputStream(srcFile.createInputStream());
                outputStream = new BufferedOutputStream(new FileOutputStream(dstFile));

                while (true) {
                    int len = inputStream.read(buffer);
                    if (len == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, len);
                }
            }

            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

        catch (Throwable th) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }

            catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }

            throw th;
        }

        try {
            inputStream.close();
            outputStream.close();
        }

        catch (IOException e3) {
            e3.printStackTrace();
            throw e3;
        }
    }

    /**
     * Takes one of two routes. Below API 9 without chooser support, it writes the asset straight
     * into WallpaperManager. Otherwise it saves a copy, resolves a MediaStore URI for it and
     * offers an ATTACH_DATA chooser. When no app can take the chooser, it falls back to a
     * manufacturer screen or to the direct write.
     */
    private void setAsWallpaper(int photoId) {
        Uri imageUri = null;

        if (!wallpaperEnabled) {
            return;
        }

        if ((Build.VERSION.SDK_INT < 9) && !ManufacturerHelper.supportsSetAsChooser()) {
            String path = getPhotoPath(photoId);

            if (path != "") {
                try {
                    // Set before writing so WallpaperReceiver shows the success toast for this
                    // change, and reset on failure so a later, unrelated change shows none.
                    wallpaperSetPending = true;
                    InputStream in = getResources().getAssets().open(path);
                    WallpaperManager wpm = WallpaperManager.getInstance(this);
                    try {
                        wpm.setStream(in);
                    } finally {
                        // The stream is closed whether or not setStream succeeds.
                        in.close();
                    }
                }

                catch (IOException e) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }

        else {
            if (wallpaperEnabled) {
                String path = getPhotoPath(photoId);

                if (path != "") {
                    // wallpaperEnabled is true here, so the copy is saved under the wallpaper
                    // name.
                    Uri imageFileUri = savePhoto(photoId, wallpaperEnabled);
                    if (imageFileUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File imageFile = new File(imageFileUri.getPath());
                    String filePath = imageFile.getAbsolutePath();
                    ContentResolver cr = getContentResolver();
                    // Looks the saved file up in MediaStore by its absolute path to get a content
                    // URI. If no row exists yet, one is inserted for that path, provided the file
                    // was written.
                    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { filePath }, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        // The URI ends with the row id; for example, id 42 gives the external
                        // images URI followed by /42.
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }

                    else if (imageFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                        imageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    if (cursor != null) {
                        cursor.close();
                    }

                    if (imageUri != null) {
                        // ATTACH_DATA with an image type asks the user which app should use the
                        // picture, such as a wallpaper setter; the mimeType extra repeats the type
                        // for receivers that read it there.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(chooserIntent);
                        }

                        catch (ActivityNotFoundException e) {
                            // Reached only when no activity can handle the chooser.
                            if (ManufacturerHelper.hasWallpaperFallback()) {
                                ManufacturerHelper.openWallpaperFallback(this);
                            }

                            else {
                                try {
                                    if (path != "") {
                                        try {
                                            wallpaperSetPending = true;
                                            InputStream in = getResources().getAssets().open(path);
                                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                                            try {
                                                wpm.setStream(in);
                                            } finally {
                                                in.close();
                                            }
                                        }
                                        catch (IOException e2) {
                                            wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }

                                catch (NullPointerException error) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The group id selects the action and the item id holds the adapter position set in
     * onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        int contextGroupId = item.getGroupId();
        int itemIndex = item.getItemId();

        // -1 is RecyclerView.NO_POSITION, which a holder reports when it has no adapter position;
        // such items are passed to the superclass rather than used as a photo index.
        if (itemIndex == -1) {
            handled = super.onContextItemSelected(item);
        }

        else {
            switch (contextGroupId) {
                case 1: {
                    if (wallpaperEnabled) {
                        // Both values are stored before the permission check so
                        // onRequestPermissionsResult can finish the job with the same photo.
                        permissionRequestCode = 2;
                        selectedItemId = itemIndex;
                        int hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                            // When the system advises a rationale, the request only goes out after
                            // the user taps OK; Cancel dismisses the dialog without a request.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int button) {
                                        switch (button) {
                                            case DialogInterface.BUTTON_POSITIVE: {
                                                ActivityCompat.requestPermissions(Gallery84556.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                                break;
                                            }
                                        }
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, dialogListener)
                                        .setNegativeButton(android.R.string.cancel, dialogListener)
                                        .create().show();
                            }

                            else {
                                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                            }
                        }

                        else {
                            // Permission already held, so the wallpaper is set immediately.
                            setAsWallpaper(selectedItemId);
                        }
                    }

                    break;
                }

                // Group 2 is not added by onCreateContextMenu here; selections in it are consumed
                // with no action.
                case 2: {
                    break;
                }

                case 3: {
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (shareEnabled) {
                            // The type is always image/jpeg, and the stream points at the asset
                            // through the app's FileAssetProvider content URI rather than a saved
                            // copy.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String path = getPhotoPath(itemIndex);

                            if (path != "") {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.green.homes.provider.FileAssetProvider/" + path));
                                Intent chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                                shareIntent = chooserIntent;
                            }

                            else {
                                // With no photo path, nothing is started.
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }

                    break;
                }

                default: {
                    handled = super.onContextItemSelected(item);
                    break;
                }
            }
        }

        return handled;
    }

    @Override
    protected boolean isParentReachable() {
        // Reports the parent reachable only while the material theme is active.
        return (themeHelper.isThemeActive(this, "material"));
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Only request code 2, the wallpaper request, is handled here. A grant resumes setAsWallpaper
     * with the stored selectedItemId; a denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedItemId);
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
