/*
 * Shows the photos bundled in the app's assets as a grid of square thumbnails and lets the user
 * open one, set it as wallpaper or share it. PhotoAdapter reads the thumbnail names from a string
 * array and builds PhotoViewHolder rows. A tap starts the detail screen at that position, and a
 * long press opens a context menu whose group id names the action and whose item id is the
 * position. The wallpaper action first checks the storage-write permission, either directly or
 * through a rationale dialog, and pendingItemId carries the chosen position until setAsWallpaper
 * runs. wallpaperPending links a direct wallpaper write to the WALLPAPER_CHANGED receiver that
 * shows the success toast.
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

public class Gallery84560 extends AndromoActivity
{
	/**
	 * Request code that PermissionDialogListener passes to the permission request; it is set to 2
	 * before the wallpaper flow, matching case 2 in onRequestPermissionsResult.
	 */
	int pendingRequestCode;
	/**
	 * Shared by every instance; isParentReachable asks it whether the material theme is active.
	 */
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it once.
	 */
	int themeId = -1;
	PhotoAdapter adapter;
    protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	private int selectedIndex = -1;
	/**
	 * Gates both the wallpaper context-menu entry and every route inside setAsWallpaper.
	 */
	private boolean canSetWallpaper = !AppConfig.isWallpaperDisabled();
	private boolean canShare = true;
	/**
	 * Set just before a direct WallpaperManager write and cleared on failure, so the receiver
	 * toasts only for changes this activity made.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or
	 * unregistering throws or the receiver leaks.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Adapter position saved when the wallpaper entry is chosen, so it survives the asynchronous
	 * permission request and dialog.
	 */
	private int pendingItemId;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The system broadcasts this action after any wallpaper change; the receiver turns it into
		// the success toast.
		IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		registerReceiver(this.wallpaperReceiver, intentFilter);

		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}
		setToolbarTitle(R.string.Gallery84560_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Without the recycler view no adapter is created, but the ad is still loaded below.
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
			// One third of the shorter side is the first guess at the cell size, then the column
			// count is rounded up and the size recomputed to fill the width exactly. With a
			// 1080x1920 display the guess is 360, giving 3 columns and a size of 360; with a width
			// of 1000 and a height of 1600 the guess is 333, giving 4 columns and a size of 250.
			thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double)display.getWidth() / thumbnailSize) {
            	columnCount = columnCount + 1;
			}
			thumbnailSize = display.getWidth() / columnCount;
			recyclerView.setHasFixedSize(true);
            // layoutMode is fixed at 1 here, so a grid with columnCount columns is used; 0 or any
            // other value falls back to a single-column list.
            switch (this.layoutMode) {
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
			adapter = new PhotoAdapter(this);
            // Spacing is added only to the grid, where cells touch on every side.
            if (this.layoutMode == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
			recyclerView.setAdapter(adapter);
		}
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout);
	}
	
	
	/**
	 * Read by each PhotoViewHolder constructor, so onCreate must compute it before the adapter is
	 * attached and starts creating holders.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	private int layoutMode = 1;
	/*
	 * Adapter backend for PhotoAdapter
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter
	{
		private BitmapCache imageLoader = null;
		private Context context;
		private final LayoutInflater inflater;
		/**
		 * getAssetPath reads a different array with the same index, so the two arrays are used in
		 * parallel: thumbnails here and full-size files there.
		 */
		int photoArrayId = R.array.Gallery84560_photo_index_files;
		Resources resources = getResources();
		/**
		 * Read once when the adapter is built, so getItemCount and binding always see the same
		 * list.
		 */
		String photoNames[] = resources.getStringArray(photoArrayId);

		/*
		 * Public constructor for PhotoAdapter
		 */
		public PhotoAdapter(Context context)
		{
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.imageLoader = BitmapCache.getInstance(context);
		}

		@Override
		public final int getItemCount()
		{
			return photoNames.length;
		}

		@Override	
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			
			// Every holder comes from onCreateViewHolder, so the cast holds.
			PhotoViewHolder actualHolder = (PhotoViewHolder) holder;
			if (actualHolder != null) {
	    		if (actualHolder.thumbnail != null) {
	    			// The path is relative to the APK assets root and serves as the cache key.
	    			String imagePath = "Gallery84560/gallery_582124_182190_84560/" + photoNames[position];
	    	        ThumbnailLoadTask loadTask = new ThumbnailLoadTask(actualHolder.thumbnail, imagePath);
	    	        // The tag is set before the cache lookup and cleared only when a drawable is
	    	        // available at once, so a remaining tag marks a cell whose image is still
	    	        // loading.
	    	        actualHolder.thumbnail.setTag(imagePath);
	    	    	BitmapDrawable cachedThumb = imageLoader.getDrawable(imagePath, loadTask);
	    	        if (cachedThumb != null) {
		    	        actualHolder.thumbnail.setImageDrawable(cachedThumb);
		    	        actualHolder.thumbnail.setTag(null);
	    	        }
	    		}
			}
		}
	    @Override
	    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
	            int viewType) {
	        // create a new view
	        View itemLayoutView = LayoutInflater.from(parent.getContext())
	                               .inflate(R.layout.index_grid_entry, parent, false);
	        // The holder constructor forces the thumbnail to a square of thumbnailSize.
	        return new PhotoViewHolder(itemLayoutView);
	    }
	    public final class PhotoViewHolder extends RecyclerView.ViewHolder
	    implements View.OnClickListener, View.OnCreateContextMenuListener
	    {
			ImageView thumbnail = null;

	        public PhotoViewHolder(View v) {
	            super(v);
				v.setOnClickListener(this);
				// canShare starts true and is not changed in this class, so the context menu
				// listener is attached in every case.
				if (((canSetWallpaper) || (canShare))) {
					v.setOnCreateContextMenuListener(this);
				}
	            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
			        // Width and height both equal thumbnailSize, so cells are square and
			        // columnCount of them fill the screen width.
			        LinearLayout.LayoutParams imageBoxlayout =
								 new LinearLayout.LayoutParams(thumbnailSize,
	                                                           thumbnailSize);
					thumbnail.setLayoutParams(imageBoxlayout);
				}
	        }
			@Override public final void onClick(View v)
			{
				int index = getAdapterPosition();
				try {
					// The detail activity is looked up by name; if the class is absent the
					// exception is swallowed and the tap does nothing.
					Class<?> clazz = Class.forName("landator.green.homes.Gallery84560_Content");
					Intent intent = new Intent(Gallery84560.this, clazz);
					// CLEAR_TOP brings an existing detail activity to the front and drops the
					// activities above it, rather than stacking another copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", index);
					ContentLauncher.launch(Gallery84560.this, intent);
				} catch (ClassNotFoundException e) {};
			}
			@Override public final void onCreateContextMenu(ContextMenu menu,
					    										View v,
					    										ContextMenu.ContextMenuInfo menuInfo)
			{
				// onContextItemSelected decodes these entries: the group id picks the action (1
				// wallpaper, 3 share) and the item id carries this position.
				int index = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					menu.add(3, index, 0, R.string.photo_context_menu_share);
				}
			}
	    }

	}
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override public final void onReceive(Context context, Intent intent)
    	{
    		// Wallpaper changes made elsewhere arrive while the flag is false and are ignored.
    		if (wallpaperPending) {
        		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        		wallpaperPending = false;
    		}
    	}
    }
	
	/**
	 * Copies the asset into Pictures/Green Homes under a name not yet used and asks the media
	 * scanner to index it. Returns the file URI, or null if the asset path is empty or the copy
	 * failed.
	 */
	private Uri saveAssetToGallery(int itemId, boolean forWallpaper) {
		String destinationPath = null;
		String assetPath = getAssetPath(itemId);
		if (assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {
				String assetFilename = assetUri.getLastPathSegment();
				// The extension keeps its dot; for example, "sea.png" gives ".png".
				String assetExtension = assetFilename.substring(assetFilename.lastIndexOf("."));
				String baseName = assetFilename;
				if (forWallpaper) {
					if ((assetFilename != null) && !("".equals(assetFilename))) {
						assetExtension = assetFilename.substring(assetFilename.lastIndexOf("."));
					} else {
						assetExtension = ".jpg";
					}
					// Wallpaper copies share the base name, so repeated saves become
					// wallpaper.png, wallpaper1.png, and so on, through uniqueFilePath.
					baseName = "wallpaper";
				} else if ((assetFilename == null) || "".equals(assetFilename)) {
					baseName = "image";
					assetExtension = ".jpg";
				}
				File galleryDir;
				// From API 8 the public Pictures directory is asked of the platform; older builds
				// assemble the same location under external storage by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					galleryDir = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES),
							java.io.File.separator + "Green Homes");
				} else {
					galleryDir = new File(Environment.getExternalStorageDirectory() +
							java.io.File.separator + 
							"Pictures" + java.io.File.separator + "Green Homes");
				}
				if (!galleryDir.exists()) {
					// The result of mkdirs is not checked; if the folder can't be created, the
					// later copy fails with an IOException and the method returns null.
					galleryDir.mkdirs();
				}
				String photoGalleryPath = galleryDir.getAbsolutePath();
				if (photoGalleryPath != null) {
					destinationPath = uniqueFilePath(photoGalleryPath, baseName,  assetExtension);
				}
				Uri assetUriCopy = null;
				File assetCopy = null;
				if (destinationPath != null) {
					assetUriCopy = Uri.parse(destinationPath);
					if (assetUriCopy != null) {
						assetCopy = new File(assetUriCopy.getPath());
					}
				}
				if (assetCopy != null) {
					try {
						copyStream(getResources()
								   .getAssets()
								   .openFd(assetPath), assetCopy);
						// Broadcaster to make image appear in gallery immediately
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						mediaScanIntent.setData(assetUriCopy);
						this.sendBroadcast(mediaScanIntent);
						return assetUriCopy;
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
				return assetUriCopy;
			}
		}
		return null;
	}
	/**
	 * Maps a position to its full-size asset path; a blank array entry gives "", which callers
	 * treat as no photo. A position outside the array throws ArrayIndexOutOfBoundsException.
	 */
	private String getAssetPath(int itemId) {
		// Build the asset path of the photo at the given index
		Resources resources = getResources();
		String photoNames[] = resources.getStringArray(R.array.Gallery84560_photo_files);
		String assetPath = "";
		if (!"".equals(photoNames[itemId])) {
			assetPath = "Gallery84560/gallery_582124_182190_84560/" + photoNames[itemId];
		}
		return assetPath;
	}
    private static String uniqueFilePath(String imageDir, String baseName,
											String extension) {
		String filePath = "";
		String filename = baseName + extension;
		// The bare name is tried first; numbering starts at 1 only after a clash.
		int append = 0;
		File file = new File(imageDir, filename);
		while (file.exists()) {
			append = append + 1;
			filename = baseName + append + extension;
			file = new File(imageDir, filename);
		}
		filePath = "file://" + imageDir + File.separator + filename;
		return filePath;
	}
    /**
     * Copies the asset through an 8 KB buffer until read returns -1, then closes the input before
     * the output. Failures are logged and rethrown so saveAssetToGallery can return null.
     */
    private static void copyStream(AssetFileDescriptor afd, File dst) throws IOException
	{
	    BufferedInputStream in = null;
	    BufferedOutputStream out = null;
	    try {
	        in = new BufferedInputStream(afd.createInputStream());
	        out = new BufferedOutputStream(new FileOutputStream(dst));
	        byte[] buffer = new byte[8192];
	        int len;
	        while ((len = in.read(buffer)) != -1) {
	            out.write(buffer, 0, len);
	        }
	    } catch (IOException e) {
    		e.printStackTrace();
    		throw e;
	    } finally {
	        try {
	        	if (in != null) { in.close(); }
	            if (out != null) { out.close(); }
	        } catch (IOException e) {
	    		e.printStackTrace();
	    		throw e;
	        }
	    }
	}
    /**
     * Uses one of two routes. Old platforms without a set-as chooser write the asset straight to
     * WallpaperManager. All others copy the asset to the gallery, resolve a MediaStore URI and
     * offer an ACTION_ATTACH_DATA chooser, writing directly only when no app can handle it.
     */
    private void setAsWallpaper(int itemId) {
    	if (canSetWallpaper) {
    		// Before API 9 a direct write is used unless the manufacturer check reports chooser
    		// support.
    		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) &&
    			(!(ManufacturerHelper.supportsSetAsChooser()))) {
        		String assetPath = getAssetPath(itemId);
        		InputStream is;
        		if (assetPath != "") {
        			try {
	       				// The flag is raised before setStream so that a WALLPAPER_CHANGED
	       				// broadcast sent during the call finds it set; the catch clears it again.
	       				wallpaperPending = true;
	    				is = getResources().getAssets().open(assetPath);
	    				try {
	    					WallpaperManager.getInstance(this).setStream(is);
	    				} finally {
	    					is.close();
	    				}
    				} catch (IOException e) {
    					wallpaperPending = false;
    					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    				}
        		}
    		} else if (canSetWallpaper) {
                String assetPath = getAssetPath(itemId);
    			if (assetPath != "") {
	                // canSetWallpaper is true here, so the copy is saved under the wallpaper base
	                // name.
	                Uri assetUri =  saveAssetToGallery(itemId, canSetWallpaper);
                    if (assetUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File copiedFile = new File(assetUri.getPath());
                    String filePath = copiedFile.getAbsolutePath();
					// Looks for an existing MediaStore row by file path. A match becomes a content
					// URI with its id, for example id 42 gives EXTERNAL_CONTENT_URI/42. If there
					// is no row but the file exists, a row is inserted; otherwise the URI becomes
					// null and nothing is launched.
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media._ID },
							MediaStore.Images.Media.DATA + "=? ",
							new String[] { filePath }, null);
					if (cursor != null && cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
						int imageId = cursor.getInt(columnIndex);
						assetUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
					} else if (copiedFile.exists()) {
						// insert image
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePath);
						assetUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					} else {
						assetUri = null;
					}
					if (cursor != null) {
						cursor.close();
					}
					if (assetUri != null) {
						// ACTION_ATTACH_DATA with an image type lets apps such as launchers offer
						// to use the picture as wallpaper; the chooser gets NEW_TASK so it starts
						// in its own task.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			            intent.setDataAndType(assetUri, "image/*");
			            intent.putExtra("mimeType", "image/*");
			            String title = getString(R.string.set_as_chooser_title);
			            Intent chooser = Intent.createChooser(intent, title);
			            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException ex) {
							// When no activity accepts the intent, a manufacturer-specific screen
							// is tried first, then the same direct stream write as the
							// old-platform route.
							if (ManufacturerHelper.hasWallpaperFallback()) {
								ManufacturerHelper.openWallpaperFallback(this);
							} else {
								try {
									InputStream is;
									if (assetPath != "") {
										try {
											wallpaperPending = true;
				    						is = getResources().getAssets().open(assetPath);
				    						try {
				    							WallpaperManager.getInstance(this).setStream(is);
				    						} finally {
				    							is.close();
				    						}
										} catch (IOException e) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException es) {
									;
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
    	return "Photo Index";
    }
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
	@Override
    public String[] getParentClassNamesArray() {
    	return getResources()
       			.getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    @Override
	protected boolean isParentReachable() {
		// Up navigation to the parent is offered only while the material theme is active.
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
	 * The item id is the adapter position that onCreateContextMenu put there; an id of -1 is
	 * passed to the superclass.
	 */
	@Override public boolean onContextItemSelected(MenuItem item)
	{
	    int itemId = item.getItemId();
	    if (itemId != -1) {
	    	switch (item.getGroupId()) {
	    	case 1:
	    		if (canSetWallpaper) { // set as wallpaper
                    // Code 2 is used both here and by the dialog listener's request, so
                    // onRequestPermissionsResult can resume the wallpaper flow for pendingItemId.
                    this.pendingRequestCode = 2;
                    pendingItemId = itemId;
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // permission not granted to write to external (sdcard)
                        // storage
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // if user has denied the request before, show a
                            // dialog to explain why it is needed

                            String diagMsg = getString(R.string.file_save_permission_request);
                            // The OK button requests the permission through this listener; Cancel
                            // only closes the dialog, leaving pendingItemId set but unused.
                            PermissionDialogListener diagListener = new PermissionDialogListener(this);

                            android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this)
                                .setMessage(diagMsg)
                                .setPositiveButton(android.R.string.ok, diagListener)
                                .setNegativeButton(android.R.string.cancel, diagListener);
                            ;
                            dialogBuilder.create().show();

                        } else {

                            // Request permission.
                            ActivityCompat
                                .requestPermissions(this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                        }
                    } else {

                        // permission already granted. do the saving
                        // operation
                        setAsWallpaper(pendingItemId);
                    }
	    		}
	    		break;
	    	// No entries are added with group 2, so this case only consumes the event.
	    	case 2:
	    		break;
	    	case 3:
	    		if (canShare) { // share
	    			Intent shareReady = null;
	    			if (canShare) {
	    				Intent sendIntent = new Intent();
	    				sendIntent.setAction(Intent.ACTION_SEND);
	    				sendIntent.setType("image/jpeg");
	    				// The stream is served through the app's asset provider URI with the asset
	    				// path appended; the MIME type is always image/jpeg, whatever the file's
	    				// extension. A blank path leaves shareReady null, so nothing starts, but
	    				// the event is still consumed.
	    				String assetPath = getAssetPath(itemId);
	    				if (assetPath != "") {
	    					sendIntent.putExtra(Intent.EXTRA_STREAM,
											Uri.parse("content://landator.green.homes" +
													  ".provider.FileAssetProvider/" + assetPath));
							String shareTitle = getString(R.string.share_using);
							shareReady = Intent.createChooser(sendIntent, shareTitle);
	    				}
					}
					if (shareReady != null) {
						startActivity(shareReady);
					}
	    		}
	    		break;
			default:
				return super.onContextItemSelected(item);
	    	}

	    } else {
	    	return super.onContextItemSelected(item);
	    }
	    return true;
   }
	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		this.unregisterReceiver(this.wallpaperReceiver);
	}
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		
		return super.onOptionsItemSelected(item);
	}
	@Override protected void onPause() {
		super.onPause();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array, which arrives when the request is interrupted, counts as
                // not granted, so nothing happens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission to save was granted. go ahead and save
                    // the photo
                    setAsWallpaper(pendingItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);

        }

    }
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
    protected void onStart() {
        super.onStart();
    }
	@Override
    protected void onStop() {
        super.onStop();
    }
	@Override
	protected void setContentView()
	{
		// The layout supplies the recycler (optional, checked for null) and the ad container
		// looked up in onCreate.
		setContentView(R.layout.photo_index_main);
	}

}
