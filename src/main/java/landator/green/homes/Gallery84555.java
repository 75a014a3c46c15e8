/*
 * Shows a grid of photo thumbnails read from the app's bundled assets, and lets the user open a
 * photo, share it or set it as wallpaper. onCreate sizes the thumbnails from the display, builds
 * the RecyclerView with PhotoAdapter and registers a receiver for wallpaper changes. A tap starts
 * the detail activity with the tapped position. A long press builds a context menu whose item id
 * is that position and whose group id picks the action. Setting a wallpaper may first ask for
 * storage permission, keeping the position in pendingItemId until the answer arrives, and then
 * copies the asset to the public Pictures folder and offers it to other apps.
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

public class Gallery84555 extends AndromoActivity {

	/**
	 * Theme id, looked up in onCreate only while it still holds -1.
	 */
	int styleId = -1;

	// Parent activities in the navigation hierarchy
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	// This is an index activity, not a detail activity
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	// The parent is reachable through the toolbar only with the material theme
	@Override
	protected boolean isParentReachable() {
		return themeChecker.isThemeActive(this, "material");
	}

	// Page name reported to analytics
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView () {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	

	/**
	 * Static, so it is shared by all instances; here it is only asked whether the material theme
	 * is active.
	 */
	private static AndromoActivity.ThemeHelper themeChecker = new AndromoActivity.ThemeHelper();
	
	private int pendingPosition = -1;
	/**
	 * Read from AppConfig once per instance; when false, no wallpaper menu entry is added and both
	 * onContextItemSelected and setAsWallpaper skip their wallpaper work.
	 */
	private boolean wallpaperEnabled = !AppConfig.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * Set just before a direct WallpaperManager.setStream call and cleared by WallpaperSetReceiver
	 * or on an IOException, so only the first wallpaper-changed broadcast after such a call shows
	 * the toast.
	 */
	private boolean wallpaperChangePending = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperChangePending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperChangePending = false;
			}
		}
	}
		  
	/**
	 * Both are computed in onCreate from the display size, and thumbnailSize is read again by each
	 * ThumbnailHolder to size its ImageView.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;
	 
	/**
	 * 1 selects a GridLayoutManager with spacing decoration; 0 or any other value gives a vertical
	 * LinearLayoutManager.
	 */
	private int layoutType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, intentFilter);

		if (styleId == -1) styleId = ThemeHelper.getThemeId(this);

		setToolbarTitle(R.string.Gallery84555_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			// need to determine thumbnail sizing params in order to present an optimal grid
			Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// Worked example: a 1000x1800 display gives min(333, 600) = 333, columnCount 1000/333
			// = 3, which is less than 3.003, so it becomes 4, and thumbnailSize becomes 1000/4 =
			// 250. A 1080x1920 display gives 3 columns of 360.
			thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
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
			adapter = new PhotoAdapter(this);
			if (layoutType == 1) {
				// Spacing is added only when the grid layout is in use.
				recyclerView.addItemDecoration(new GridSpacingDecoration(Gallery84555.this));
			}
			recyclerView.setAdapter(adapter);
		}
		
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// Runs whether or not the recycler view was found.
		AdLoader.loadAd(this, contentAdLayout);
	}

	/**
	 * Binds one thumbnail per entry of R.array.Gallery84555_photo_index_files. The adapter
	 * position is also the index that getAssetPath and the detail activity use, so
	 * R.array.Gallery84555_photo_files is read by the same positions.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {
		private final LayoutInflater inflater;
		private Context context;

		private BitmapCache imageCache = null;
		int photoArrayId = R.array.Gallery84555_photo_index_files;
		Resources resources = Gallery84555.this.getResources();
		String[] photoFiles = resources.getStringArray(photoArrayId);

		public PhotoAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			imageCache = BitmapCache.getInstance(context);
		}

		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public ThumbnailHolder(View v) {
				super(v);

				v.setOnClickListener(this);
				// With neither feature enabled, no context menu listener is attached and a long
				// press opens nothing.
				if (wallpaperEnabled || shareEnabled) {
					v.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces a square of the thumbnailSize computed in onCreate, which is the
					// display width divided by columnCount.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(View v) {
				// Can be RecyclerView.NO_POSITION (-1) if the holder is no longer bound; it is
				// passed on unchanged.
				int position = getAdapterPosition();

				Class<?> galleryContent;
				Intent galleryContentIntent;
				try
				{
					// The detail class is loaded by name; if it can't be found, the tap does
					// nothing.
					galleryContent = Class.forName("landator.green.homes.Gallery84555_Content");
					galleryContentIntent = new Intent(Gallery84555.this, galleryContent);
					// If a detail activity already exists in the task, it is brought back and the
					// activities above it are closed, rather than a new one being stacked.
					galleryContentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					galleryContentIntent.putExtra("index_position", position);
					ContentLauncher.launch(Gallery84555.this, galleryContentIntent);
				}
				catch (ClassNotFoundException ignored) {}
			}

			@Override
			public final void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The item id added below carries this position, and the group id (1 for
				// wallpaper, 3 for share) carries the action; onContextItemSelected decodes both.
				int position = getAdapterPosition();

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
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
			                       .inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoAdapter.ThumbnailHolder(v);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoAdapter.ThumbnailHolder th = (PhotoAdapter.ThumbnailHolder) holder;

			if (th != null && th.thumbnail != null) {
				// Thumbnails sit in the same asset folder that getAssetPath uses, but their names
				// come from the index array.
				String filename = "Gallery84555/gallery_582124_182190_84555/" + photoFiles[position];
				ThumbnailLoadTask photoTask = new ThumbnailLoadTask(th.thumbnail, filename);
				// The tag records which file this view is waiting for.
				th.thumbnail.setTag(filename);

				BitmapDrawable imageFromCache = imageCache.getDrawable(filename, photoTask);
				// On a cache hit, the drawable is shown at once and the tag is cleared.
				if (imageFromCache != null) {
					th.thumbnail.setImageDrawable(imageFromCache);
					th.thumbnail.setTag(null);
				}
			}
		}

	}

	/**
	 * Position must be a valid index into R.array.Gallery84555_photo_files. Example: the entry
	 * "a.jpg" gives "Gallery84555/gallery_582124_182190_84555/a.jpg".
	 */
	private String getAssetPath(int position) {
		String result = "";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery84555_photo_files);
		// An empty entry yields an empty path, which callers treat as "no photo".
		if (!"".equals(photoFiles[position])) {
			result = "Gallery84555/" + "gallery_582124_182190_84555" + "/" + photoFiles[position];
		}
		return result;
	}
	
	/**
	 * Example: if wallpaper.jpg and wallpaper1.jpg exist in the directory, the loop stops at
	 * fileCount 2 and returns the URI for wallpaper2.jpg. Each try checks the file system, so the
	 * name is only free at the moment of the check.
	 */
	private static String uniqueFileUri(String directory, String baseName, String fileExtension) {
		int fileCount = 0;

		String nameAndExtension = baseName + fileExtension;
		File f = new File(directory, nameAndExtension);
		
		while (f.exists()) {
			fileCount++;
			// Append a counter until the name is free
			nameAndExtension = baseName + fileCount + fileExtension;
			f = new File(directory, nameAndExtension);
		}
		
		return "file://" + directory + File.separator + nameAndExtension;
	}
	
	// Copies the asset into outFile; errors are printed and rethrown
	private static void copyAssetToFile(AssetFileDescriptor fd, File outFile) throws IOException {
		
		BufferedInputStream inStream = null;
		BufferedOutputStream outStream = null;
		
		try {
			// Copies in 8 KB chunks; writing only the count returned by read keeps the last,
			// partial chunk exact.
			byte[] buffer = new byte[8192];
			int read; // Used as count and for checking EOF state

			inStream = new BufferedInputStream(fd.createInputStream());
			outStream = new BufferedOutputStream(new FileOutputStream(outFile));
			
			while ((read = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, read);
			}
		} catch (IOException ioe) {
			// Print the stack trace and rethrow
			ioe.printStackTrace();
			throw ioe;
		} finally {
			try {
				if (inStream != null) inStream.close();
				if (outStream != null) outStream.close();
			} catch (IOException closeExc) {
				// Print the stack trace and rethrow
				closeExc.printStackTrace();
				throw closeExc;
			}
		}
	}
	
	/**
	 * Copies a file out of the assets directory to the Pictures directory on an SDCard -
	 * intended for use as a preparatory step for creating a new wallpaper.
	 * @param position Index of the photo in the photo file list
	 * @param setWallpapers If TRUE the copy is named "wallpaper", otherwise after the asset
	 * @return The URI of the target image, or null if the photo has no asset path or the copy failed
	 */
	private Uri copyAssetToPictures(int position, boolean setWallpapers) {

		Uri imageUri;
		
		String leadingFilename;
		String trailingFilename = null;

		File imageFile = null;
		
		// An empty path means this position has no asset, and the method returns null.
		String assetPath = getAssetPath(position);
		if (assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);
		
			if (assetUri != null) {
				String assetStandardName = assetUri.getLastPathSegment();
				
				// lastIndexOf keeps the dot, so "photo.jpg" gives ".jpg".
				trailingFilename = assetStandardName.substring(assetStandardName.lastIndexOf("."));
				
				// setAsWallpaper passes wallpaperEnabled, which is true on that path, so its
				// copies are named wallpaper, wallpaper1, and so on, with the asset's extension.
				if (setWallpapers) {
					if (assetStandardName != null && !"".equals(assetStandardName)) {
						trailingFilename = assetStandardName.substring(assetStandardName.lastIndexOf("."));
						leadingFilename = "wallpaper";
					} else {
						leadingFilename = "wallpaper";
						trailingFilename = ".jpg";
					}
				} else {
					if (assetStandardName != null && !"".equals(assetStandardName)) {
						leadingFilename = assetStandardName;
					} else {
						leadingFilename = "image";
						trailingFilename = ".jpg";
					}
	
				}

				File folder;
				// getExternalStoragePublicDirectory exists from API 8; older releases build the
				// Pictures path by hand. Both paths end in a Green Homes subfolder.
				if (android.os.Build.VERSION.SDK_INT >= 8) {
					folder =
							new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Green Homes");
				} else {
					folder =
							new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
							+ File.separator + "Green Homes");
				}
				if (!folder.exists()) {
					folder.mkdirs();
				}
				
				String imagePath = folder.getAbsolutePath();
				
				if (imagePath != null) imagePath = uniqueFileUri(imagePath, leadingFilename, trailingFilename);
				if (imagePath != null) imageUri = Uri.parse(imagePath);
				else imageUri = null;
								
				if (imageUri != null) imageFile = new File(imageUri.getPath());
				
				if (imageFile != null) {
					try {
						AssetFileDescriptor fd = getResources().getAssets().openFd(assetPath);
						copyAssetToFile(fd, imageFile);			

						// Inform the media provider that there's a new Image
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
						return imageUri;
					} catch (IOException ex) {
						ex.printStackTrace();
						// A failed open or copy returns null, which setAsWallpaper reports with a
						// failure toast.
						return null;
					}
				}
				
				return imageUri;
			}
		}
		return null;
	}
	
	/**
	 * Photo position kept across the permission request, so that onRequestPermissionsResult can
	 * resume setAsWallpaper for the same photo.
	 */
	private int pendingItemId;
	/**
	 * Request code used by the rationale dialog; it is set to 2, the case handled in
	 * onRequestPermissionsResult.
	 */
	int permissionRequestCode;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		// -1 is the NO_POSITION value a holder can report; such items go to the superclass, as do
		// unknown groups.
		if (itemId != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (wallpaperEnabled) {
						permissionRequestCode = 2;
						pendingItemId = itemId;

						// Without the storage grant, the wallpaper is not set now. Either a
						// rationale dialog asks first or the system request starts directly, and
						// setAsWallpaper runs later from onRequestPermissionsResult if the grant
						// comes.
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
						    PackageManager.PERMISSION_GRANTED) {
							// Should we show an explanation?
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							                                                  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String permissionRationaleMessage =
										getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery84555.this,
														new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
														permissionRequestCode);
												break;
											default:
												break;
										}
									}
								};
								new android.support.v7.app.AlertDialog.Builder(this).setMessage(permissionRationaleMessage)
										.setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
								// Leaves the switch; the permission request waits for the OK
								// button.
								break;
							}
							// No explanation needed, we can request the permission.
							ActivityCompat.requestPermissions(this,
							                                  new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
							                                  2);
							break;
						}
						// Permission is already held, so the wallpaper flow runs at once.
						setAsWallpaper(pendingItemId);
					}
					break;
				case 2:
					break;
				case 3:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (shareEnabled) {
							shareIntent = new Intent(Intent.ACTION_SEND);
							// Shares by a content URI made of the app's FileAssetProvider
							// authority plus the asset path, with no copy made here; the MIME type
							// is always image/jpeg.
							shareIntent.setType("image/jpeg");

							String assetPath = getAssetPath(itemId);
							if (assetPath != "") {
								Uri assetUri = Uri.parse("content://landator.green.homes.provider.FileAssetProvider/"
										+ assetPath);
								shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							} else {
								shareIntent = null;
							}
						}
						if (shareIntent != null) startActivity(shareIntent);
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


	private void setAsWallpaper(int itemId) {
		// Copies the photo to Pictures, finds or creates its MediaStore row and offers that
		// content URI through an ACTION_ATTACH_DATA chooser. If no app takes it, a manufacturer
		// fallback is used or the asset is streamed straight into WallpaperManager. Other devices
		// take that direct stream path at once.
		if (Build.VERSION.SDK_INT >= 9 || ManufacturerHelper.supportsSetAsChooser()) {
			if (wallpaperEnabled) {

				// Copy the asset to Pictures and offer it to apps that can use it as wallpaper
				String assetPath = getAssetPath(itemId);
				if (assetPath != "") {
					// Null means the asset was missing or the copy failed; the user sees the
					// failure toast and nothing else happens.
					Uri assetUri = copyAssetToPictures(itemId, wallpaperEnabled);
					if (assetUri == null) {
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
					File assetFile = new File(assetUri.getPath());

					Uri imageUri = null;

					String absPath = assetFile.getAbsolutePath();

					// Find the _ID for the new maybe-created image
					String[] projection = new String[] {MediaStore.Images.ImageColumns._ID};
					String whereCriteria = MediaStore.Images.ImageColumns.DATA + "=? ";

					Cursor cursor =
							getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, whereCriteria, new String[] {absPath}, null);
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (assetFile.exists()) {
						// No result from query but the file actually exists, so insert
						ContentValues values = new ContentValues();
						values.put(MediaStore.MediaColumns.DATA, absPath);
						imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null) cursor.close();

					// If neither the query nor the insert produced a URI, the method ends without
					// a chooser or message.
					if (imageUri != null) {
						Intent attachIntent =
								new Intent(Intent.ACTION_ATTACH_DATA);
						attachIntent.setDataAndType(imageUri, "image/*");
						attachIntent.putExtra("mimeType", "image/*");
						attachIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
						attachIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(attachIntent);
						} catch(ActivityNotFoundException ex) {
              // When no app handles ACTION_ATTACH_DATA, a manufacturer wallpaper screen is
              // preferred over setting the stream directly.
              if (ManufacturerHelper.hasWallpaperFallback()) {
                ManufacturerHelper.openWallpaperFallback(this);
              } else {
                // No app can take the image, so set the wallpaper directly
                try {
                  if (assetPath != "") {
                    try {
                      // Raised before setStream so that the wallpaper-changed broadcast triggers
                      // the success toast; an IOException lowers it again.
                      wallpaperChangePending = true;
                      InputStream ims = getResources().getAssets().open(assetPath);
                      try {
                        WallpaperManager.getInstance(this).setStream(ims);
                      } finally {
                        // Closed in finally so that the asset stream is released even when
                        // setStream throws.
                        ims.close();
                      }
                    } catch (IOException ieo) {
                      wallpaperChangePending = false;
                      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                  }
                } catch (NullPointerException ignored) {}
              }
            }
					}
				}
			}

		} else {
			// Older devices: set the wallpaper directly from the asset
			if (wallpaperEnabled) {
				// Same direct stream path as the fallback above, with the flag and the failure
				// toast handled the same way.
				String assetPath = getAssetPath(itemId);
				if (assetPath != "") {
					try {
						wallpaperChangePending = true;
						InputStream ims = getResources().getAssets().open(assetPath);
						try {
							WallpaperManager.getInstance(this).setStream(ims);
						} finally {
							ims.close();
						}
					} catch (IOException ieo) {
						wallpaperChangePending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
				    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Resumes with the position saved in onContextItemSelected; a denial leaves
					// the wallpaper unset and shows no message.
					setAsWallpaper(pendingItemId);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

  @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
  
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		return super.onOptionsItemSelected(menuItem);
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
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(wallpaperReceiver);
	}

	  @Override
	  public void onBackPressed() {
	    super.onBackPressed();
	  }
	  
}
