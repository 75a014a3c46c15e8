/*
 * Shows a grid of photo thumbnails from packaged assets and lets the user open a photo, set it as
 * wallpaper or share it from a long-press menu. onCreate sizes the thumbnails to the display,
 * picks a grid or list layout manager and attaches PhotoGridAdapter, whose holders open a detail
 * activity on tap and add menu entries tagged by group id. onContextItemSelected sends group 1
 * through a storage-permission check to applyWallpaper, either at once or later through
 * onRequestPermissionsResult, and sends group 3 to a share intent that points at a content
 * provider URI. applyWallpaper either streams the asset into WallpaperManager or copies it to the
 * public Pictures folder, registers it with the media store and opens a "set as" chooser. The
 * wallpaperSetPending flag is shared with a receiver that is registered in onCreate and
 * unregistered in onDestroy.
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
import android.graphics.Color;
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
import java.io.OutputStream;

public class Gallery84559 extends AndromoActivity {

    /**
     * Shared by every instance of this activity; isParentReachable uses it to check for the
     * material theme.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
    /**
     * WHITE marks a colour not yet resolved; onCreate replaces it with the theme colour.
     */
    int themeColor = Color.WHITE;

    private int pendingIndex = -1;
	/**
	 * Read once when the activity is constructed; it controls both the wallpaper menu entry and
	 * the work done in applyWallpaper.
	 */
	private boolean wallpaperEnabled = !AppConfig.isWallpaperDisabled();
	private boolean shareEnabled = true;
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recycler;
	/**
	 * Set to true just before a direct WallpaperManager.setStream call, and cleared on IOException
	 * or by the receiver once it has shown the success toast.
	 */
	private boolean wallpaperSetPending = false;
    /**
     * The code that the rationale dialog passes to requestPermissions; it is set to 2, the only
     * code that onRequestPermissionsResult handles itself.
     */
    int permissionRequestCode;
    /**
     * Holds the adapter position picked in the menu, because the permission result arrives
     * asynchronously and still needs to know which photo to apply.
     */
    private int pendingItemId;
    PhotoGridAdapter adapter;
	
	/**
	 * Returns the URI of the copied file, or null when the asset path is empty or the copy failed.
	 */
	private Uri copyAssetToGallery(int index, boolean isWallpaper){
		//Writes the asset to the specified location in the public image folder
		Uri fileUri = null;
		// An empty result means the photo_files array has no entry at this index, and the method
		// then returns null without touching storage.
		String assetPath = getPhotoAssetPath(index);
		if (assetPath != ""){
			Uri assetPathUri = Uri.parse(assetPath);
			if (assetPathUri != null){
				String fileName = assetPathUri.getLastPathSegment();
				String fileSuffix;
				// Takes the extension with its dot from the last dot in the name, for example
				// "house.png" gives ".png".
				String fileExt = fileName.substring(fileName.lastIndexOf("."));
				fileSuffix = fileExt;
				// Wallpaper copies are renamed to "wallpaper" with the original extension, so
				// repeated sets produce wallpaper.png, wallpaper1.png and so on through
				// uniqueFileUri.
				if (isWallpaper){
					if (fileName == null || "".equals(fileName)){
						fileName = "wallpaper";
						fileSuffix = ".jpg";
					} else {
						fileExt = fileName.substring(fileName.lastIndexOf("."));
						fileSuffix = fileExt;
						fileName = "wallpaper";
					}
				} else {
					if (fileName == null || "".equals(fileName)){
						fileName = "image";
						fileSuffix = ".jpg";
					}
				}
				File galleryFile;
				// From API 8 the standard public Pictures directory is used, and on older devices
				// a Pictures folder is built by hand; both get a "Green Homes" subfolder.
				if (Build.VERSION.SDK_INT >= 8){
					galleryFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Green Homes");
				} else {
					galleryFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Green Homes");
				}
				// The mkdirs result is not checked; if the folder can't be created, the copy below
				// fails with an IOException, which is caught, and null is returned.
				if(!galleryFile.exists()) galleryFile.mkdirs();
				String path = galleryFile.getAbsolutePath();
				if (path != null){
					path = uniqueFileUri(path, fileName, fileSuffix);
				}
				File destinationFile = null;
				if (path != null){
					fileUri = Uri.parse(path);
					if (fileUri != null){
						destinationFile = new File(fileUri.getPath());
					}
				}
				if (destinationFile != null){
					try {
						// openFd only works for assets stored uncompressed in the package; a
						// compressed asset throws an IOException here, the scanner broadcast is
						// skipped and null is returned.
						copyStream(getResources().getAssets().openFd(assetPath), destinationFile);
						//Callback to MediaScanner to register new media
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
					} catch (IOException e) {
						e.printStackTrace();
						// Callers treat null as a failed copy; applyWallpaper shows a failure
						// toast for it.
						fileUri = null;
					}
				}
			}
		}
		return fileUri;
	}
	
	/**
	 * Prefixes the full-size file name at this position in photo_files with the asset folder.
	 * Adapter positions taken from the photo_index_files array are used as indices here, so both
	 * arrays need the same order, and an index past the end throws ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoAssetPath(int index) {
        Resources res = getResources();
        String[] photoFileNames = res.getStringArray(R.array.Gallery84559_photo_files);
        String assetPath = "";
      	if (!"".equals(photoFileNames[index])){
       	  assetPath = "Gallery84559/gallery_582124_182190_84559/" + photoFileNames[index];
       	}
		return assetPath;
	}
	
	private static String uniqueFileUri(String path, String name, String suffix) {
		String newPath = name + suffix;
		File file = new File(path, newPath);
		int count = 0;
		while (file.exists()) {
			count++;
			newPath = name + String.valueOf(count) + suffix;
			file = new File(path, newPath);
		}
    	return "file://" + path + File.separator + newPath;
	}

	/**
	 * Copies the asset in 8 KB chunks. Any IOException is logged and rethrown, so
	 * copyAssetToGallery can turn it into a null result.
	 */
	private static void copyStream(AssetFileDescriptor source, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int count;
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            while ((count = in.read(buffer)) != -1) {
        	out.write(buffer, 0, count);
            }
        } catch (IOException e) {
        	e.printStackTrace();
        	throw e;
        } finally {
            try {
            	if (in != null) in.close();
            	// Closing the buffered stream writes out the last partly filled buffer; without
            	// this step the copied file would be cut short.
            	if (out != null) out.close();
            } catch (IOException e) {
            	e.printStackTrace();
            	throw e;
            }
        }
	}
	
	/**
	 * Uses one of two routes. Very old devices without chooser support get setStream straight from
	 * the asset. Every other device gets a media-store copy handed to a "set as" chooser, which
	 * falls back to a manufacturer handler or to setStream when no activity can take the chooser.
	 */
	private void applyWallpaper(int index) {
		if (wallpaperEnabled){
			Uri wallpaperPath = null;
			//Older devices set the wallpaper directly from the asset
			if (Build.VERSION.SDK_INT < 9 && !ManufacturerHelper.supportsSetAsChooser()){
				String assetPath = getPhotoAssetPath(index);
				if (assetPath != ""){
					try{
						// Set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast the
						// change triggers finds the flag true and shows the success toast.
						wallpaperSetPending = true;
						InputStream is = getResources().getAssets().open(assetPath);
						try {
							WallpaperManager.getInstance(this).setStream(is);
						} finally {
							is.close();
						}
					} catch (IOException e){
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (wallpaperEnabled){ //Check setting again
					String assetPath = getPhotoAssetPath(index);
					if (assetPath != ""){
						// wallpaperEnabled is true on this branch, so the copy is saved under the
						// "wallpaper" name.
						Uri sourceFileUri = copyAssetToGallery(index, wallpaperEnabled);
						// sourceFileUri is null when the copy failed (an empty asset path is ruled
						// out above).
						if (sourceFileUri == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						File sourceFile = new File(sourceFileUri.getPath());
						String sourceFilePath = sourceFile.getAbsolutePath();
						// Looks for an existing media-store row whose DATA column equals the
						// copy's absolute path, so the image is not registered twice.
						Cursor cursor = this.getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
										MediaStore.Images.Media._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",
										new String[]{ sourceFilePath }, null);
						if (cursor != null && cursor.moveToFirst()) {
							int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
							// Builds the row's content URI from its id, for example id 42 gives
							// EXTERNAL_CONTENT_URI/42.
							wallpaperPath = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
						} else if (sourceFile.exists()){
							// When no row exists but the file does, a new row holding only the
							// path is inserted, and its returned URI is used.
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, sourceFilePath);
							wallpaperPath = this.getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) cursor.close();
						// No chooser is opened when neither the lookup nor the insert produced a
						// URI.
						if (wallpaperPath != null){
							Intent dataIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							dataIntent.setDataAndType(wallpaperPath, "image/*");
							dataIntent.putExtra("mimeType", "image/*");
							Intent setAsIntent = Intent.createChooser(dataIntent, getString(R.string.set_as_chooser_title));
							// FLAG_ACTIVITY_NEW_TASK starts the chooser as a separate task.
							setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try{
								startActivity(setAsIntent);
							} catch (ActivityNotFoundException e){
								//No activity handles the chooser, fall back to setting the wallpaper directly
								if (ManufacturerHelper.hasWallpaperFallback()){
									ManufacturerHelper.openWallpaperFallback(this);
								} else {
									try {
	      								// Repeats the direct setStream route used for older
	      								// devices.
	      								if(assetPath != "") {
	    									try{
	    										wallpaperSetPending = true;
	    										InputStream is = getResources().getAssets().open(assetPath);
	    										try {
	    											WallpaperManager.getInstance(this).setStream(is);
	    										} finally {
	    											is.close();
	    										}
	    									} catch (IOException ex){
	    										wallpaperSetPending = false;
	    										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	    			    					}
	      								}
									} catch (NullPointerException ex){}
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
    	// Label that the base activity reports to analytics for this screen.
    	return "Photo Index";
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
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Up navigation to the parent screen is only offered while the material theme is active.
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
	
	//0 = list, 1 = grid
	private int layoutType = 1;

    @Override
    public boolean onContextItemSelected(final MenuItem item) {

    	// The item id holds the adapter position set in onCreateContextMenu, and the group id
    	// picks the action: 1 for wallpaper, 3 for share; 2 does nothing and any other group goes
    	// to the superclass.
    	int itemId = item.getItemId();
    	boolean handled = true;
    	
		if (itemId != -1){
			switch (item.getGroupId()){
				case 1: //Set Wallpaper
					if (wallpaperEnabled){
        				// The request code and position are stored before the permission check
        				// because the grant may be reported later in onRequestPermissionsResult.
        				permissionRequestCode = 2;
        				pendingItemId = itemId;
        				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        				    // Should we show an explanation?
        				    if (ActivityCompat.shouldShowRequestPermissionRationale(
        				            this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        				        // Show an explanation to the user, the permission is requested
        				        // again once the user accepts it.
        				    	String message = getString(R.string.file_save_permission_request);
        				    	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        							@Override
        							public final void onClick(DialogInterface dialog, int which) {
        								switch (which){
        									case DialogInterface.BUTTON_POSITIVE:
        				    			        ActivityCompat.requestPermissions(Gallery84559.this,
        				    			                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
        				    			                permissionRequestCode);
        				        				break;
        									default:
        										break;
        								}
        							}
        				    	};
        				    	// Only the OK button requests the permission, so Cancel drops the
        				    	// wallpaper request and leaves pendingItemId unused.
        				    	new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
        				    } else {
        				        // No explanation needed, we can request the permission.
        				        ActivityCompat.requestPermissions(this,
        				                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
        				                2);
        				    }
        				} else {
        				    // Permission has already been granted
        					applyWallpaper(pendingItemId);
        				}
					}
					break;
				case 2:
					break;
				case 3: //Share Image
					if (shareEnabled){
						Intent intent = null;
        				if (shareEnabled){
        					intent = new Intent(android.content.Intent.ACTION_SEND);
        					// The share type is always image/jpeg, whatever the asset's extension.
        					intent.setType("image/jpeg");
        					String assetPath = getPhotoAssetPath(itemId);
        					if (assetPath != "") {
	    						// The stream URI is the provider authority followed by the asset
	    						// path, so the receiving app reads the photo straight from the
	    						// package through that provider.
	    						intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.green.homes.provider.FileAssetProvider/" + assetPath));
	    						intent = Intent.createChooser(intent, getString(R.string.share_using));
        					} else {
        						intent = null;
        					}
        				}
        				// A null intent, from an empty asset path, means nothing is started.
        				if (intent != null) startActivity(intent);
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		
	  return handled;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// Registered here and unregistered in onDestroy, so the success toast can only appear
    	// while the activity exists.
    	IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    	registerReceiver(wallpaperReceiver, intentFilter);
    	
		if (themeColor == Color.WHITE){
			themeColor = ThemeHelper.getThemeColor(this);
		} 

		setToolbarTitle(R.string.Gallery84559_activity_title);
		
	    recycler = (RecyclerView) findViewById(R.id.recycler);
	    if (recycler != null){
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		    // Starts from a third of the shorter display side. For a 1080x1920 display that is
		    // min(360, 640) = 360, and 1080/360 gives exactly 3 columns.
		    thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
		    spanCount = display.getWidth() / thumbnailSize;
		    //Pick the nearest number of columns that generates the largest thumbnail images
		    if (spanCount < display.getWidth() / (double) thumbnailSize){
		    	// When the width does not divide evenly, one more column is added. For 1920x1080,
		    	// 1920/360 = 5 while 5.33 is exact, so 6 columns are used and the thumbnails
		    	// become 1920/6 = 320 pixels.
		    	spanCount++;
		    }
		    // The final size fills the width exactly across spanCount columns, and ThumbnailHolder
		    // reads it for its square layout params.
		    thumbnailSize = display.getWidth() / spanCount;
		    
		    recycler.setHasFixedSize(true);

		    switch (layoutType){
		    case 0:
		        layoutManager = new LinearLayoutManager(this);
		        break;
		    case 1:
		    	layoutManager = new GridLayoutManager(this, spanCount);
		    	break;
		    default:
		        layoutManager = new LinearLayoutManager(this);
		    	break;
		    }
		    recycler.setLayoutManager(layoutManager);
		    adapter = new PhotoGridAdapter(this);
		    // Spacing between cells is only added for the grid layout.
		    if (layoutType == 1){
			    recycler.addItemDecoration(new GridSpacingDecoration(this));
		    }
		    recycler.setAdapter(adapter);
	    }
	    
		// Loads an ad into the content ad layout whether or not the recycler was found.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	    
    }
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	return super.onCreateOptionsMenu(menu);
	}
    
    @Override
	public void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(wallpaperReceiver);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item){
		return super.onOptionsItemSelected(item);
	}

    @Override
	protected void onPause() {
		super.onPause();
	}
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	// Runs the wallpaper for the position saved when the menu item was picked; a
                	// denied or cancelled request does nothing.
                	applyWallpaper(pendingItemId);
                }
                break;
            }
            default:
            	super.onRequestPermissionsResult(requestCode, permissions, grantResults); 
            	break;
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
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}
	
	/**
	 * Binds one thumbnail per entry of photo_index_files; thumbnails are shown through
	 * BitmapCache, and each holder routes taps and long presses back to the activity.
	 */
	public final class PhotoGridAdapter extends RecyclerView.Adapter {
      
        private final LayoutInflater inflater;
        private Context context;
        private BitmapCache bitmapCache = null;
        
        int photoArrayId = R.array.Gallery84559_photo_index_files;
        
        Resources resources = getResources();
        String[] photoNames = resources.getStringArray(photoArrayId);
     
        public PhotoGridAdapter(Context context) {
      	    this.context = context;
            inflater = LayoutInflater.from(context);
            // Takes the cache instance that BitmapCache.getInstance provides for the context.
            bitmapCache = BitmapCache.getInstance(context);
        }
        
        @Override
        public int getItemCount() {
      	    return photoNames.length;
        }
		
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        	ImageView thumbnail = null;
      
    	    public ThumbnailHolder(View view) {
    		    super(view);
    		    view.setOnClickListener(this);
    		    // The context menu listener is only attached while at least one of its actions is
    		    // enabled.
    		    if (wallpaperEnabled || shareEnabled){
    		    	view.setOnCreateContextMenuListener(this);
    		    }
    		    thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
    		    if (thumbnail != null){
    			    // Makes the thumbnail square at thumbnailSize; onCreate computes that size
    			    // before it sets the adapter, so holders never see the default 0.
    			    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
    		    }
    	    }
      
    	    public final void onClick(View v) {
    	    	int index = getAdapterPosition();
    	    	try {
    		    	// The detail activity is looked up by name; if the class is absent, the tap
    		    	// does nothing.
    		    	Class c = Class.forName("landator.green.homes.Gallery84559_Content");
    				Intent intent = new Intent(Gallery84559.this, c);
    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	            // The detail screen gets the tapped position under "index_position", and
    	            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of
    	            // it.
    	            intent.putExtra("index_position", index);
    	            ContentLauncher.launch(Gallery84559.this, intent);
    	    	} catch (ClassNotFoundException ex) {
    	    	}
    	    }
    	    
    	    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	    	int itemId = getAdapterPosition();
    			// Setup the menu header
    			menu.setHeaderTitle(R.string.photo_context_menu_title);
    			if (wallpaperEnabled){
    				// Group ids 1 and 3 match the cases in onContextItemSelected, and the item id
    				// carries the position to act on.
    				menu.add(1, itemId, 0, R.string.photo_context_menu_wallpaper);
    			}
    			if (shareEnabled){
    				menu.add(3, itemId, 0, R.string.photo_context_menu_share);
    			}
    	    }
			
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        	ThumbnailHolder thumbnailHolder = ((ThumbnailHolder)holder);
       	    if (thumbnailHolder != null && thumbnailHolder.thumbnail != null){
           	    String file = "Gallery84559/gallery_582124_182190_84559/" + photoNames[pos];
           	    
           	    //Set the Bitmap
					ThumbnailLoadTask loadTask = new ThumbnailLoadTask(thumbnailHolder.thumbnail, file);
					// The view is tagged with the asset path before the cache lookup. When
					// getDrawable returns a drawable it is shown at once and the tag is cleared;
					// otherwise the tag keeps the path and the image is left to loadTask, which
					// the cache was given.
					thumbnailHolder.thumbnail.setTag(file);
					BitmapDrawable cachedBitmap = this.bitmapCache.getDrawable(file, loadTask);
					if (cachedBitmap != null) {
						thumbnailHolder.thumbnail.setImageDrawable(cachedBitmap);
						thumbnailHolder.thumbnail.setTag(null);
					}
       	    }
       }
      
       @Override
       public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int index) {
    	   View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
    	   return new ThumbnailHolder(view);
       }

    }
	
	/**
	 * Both stay 0 until onCreate finds the recycler and computes them from the display.
	 */
	private int thumbnailSize = 0;
	private int spanCount = 0;
	
	//Broadcast receiver used to display toast message once wallpaper change is complete
	
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Shows the success toast only when wallpaperSetPending is true, which only the direct
     * setStream route sets, and then clears the flag so later wallpaper changes stay silent.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
	     @Override
	     public void onReceive(Context context, Intent intent) {
	          if (wallpaperSetPending){
					Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
					wallpaperSetPending = false;
	          }
	     }
    }

}
