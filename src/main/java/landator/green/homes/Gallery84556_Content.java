/*
 * Shows a swipeable pager of photos bundled as app assets, whose file names, titles and captions
 * come from three parallel string-array resources read by position. The inner adapter builds one
 * fragment per page and keeps weak references to live fragments, so a caption toggle can reach
 * pages other than the visible one. Context and options menu choices lead to sharing through a
 * content URI, or to setting a wallpaper: first the storage write permission is checked, then the
 * asset is copied to the public pictures folder, its media store entry is found or inserted, and
 * an attach-data chooser is offered, with a WallpaperManager fallback. The caption flag survives
 * recreation through the saved-state bundle. A receiver registered in onCreate and unregistered in
 * onDestroy shows a toast on a wallpaper change while a direct set is pending.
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
import android.os.Bundle;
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

public class Gallery84556_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Created in onCreate. Its fragments map is also read directly by the caption toggle in
	 * onOptionsItemSelected.
	 */
	PhotoPagerAdapter pagerAdapter;

	PhotoViewPager pager;

	int selectedIndex = -1;

	/**
	 * When true, onCreate reads the "index_position" intent extra to choose the first page shown.
	 */
	private boolean useIntentIndex = true;

	/**
	 * Evaluated once when the activity is constructed. It controls the wallpaper menu entries and
	 * gates every path in setAsWallpaper.
	 */
	private boolean wallpaperEnabled = !AppConfig.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsAvailable = true;

	/**
	 * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy, so it
	 * listens only while the activity exists.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set true just before a direct WallpaperManager.setStream call. It is cleared on IOException
	 * or by the receiver once it has shown the success toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Overwritten in onCreate from the saved state or captionsAvailable. Each fragment built by
	 * the adapter receives the value current at that moment.
	 */
	private boolean captionsVisible = captionsAvailable;

	/**
	 * Obtained in onCreate and handed to every PhotoViewerFragment that the adapter creates.
	 */
	private BitmapCache imageCache = null;

	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

	/************************************************************************************************************
	 * * UTILITY METHODS ** UTILITY METHODS ** UTILITY METHODS ** UTILITY METHODS ** UTILITY METHODS ** UTILITY
	 * METHODS ** UTILITY METHODS **
	 ***********************************************************************************************************/

	/**
	 * Copies the specified asset to the specified file.
	 * 
	 * @param asset
	 *            the asset file descriptor
	 * @param file
	 *            the target file
	 * @throws IOException
	 */
	private static void copyAssetToFile(AssetFileDescriptor asset, File file) throws IOException {
		// Both streams start as null so the finally block can close only those that were actually
		// opened before a failure.
		InputStream in = null;
		OutputStream out = null;
		try {
			// Copies in 8192-byte chunks; read returns -1 at end of stream, and only the bytes
			// actually read are written each pass.
			byte[] buff = new byte[8192];

			in = new BufferedInputStream(asset.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(file));

			int read;
			while ((read = in.read(buff)) != -1) {
				out.write(buff, 0, read);
			}
		} catch (IOException e) {
			// The exception is logged and rethrown, so exportPhoto still sees the failure and
			// returns null.
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private static String uniqueFilePath(String path, String fileNameBase, String fileExtension) {
		String result;
		String fileName = fileNameBase + fileExtension;
		File file = new File(path, fileName);
		int currentIdx = 0;
		while (file.exists()) {
			currentIdx++;
			fileName = fileNameBase + currentIdx + fileExtension;
			file = new File(path, fileName);
		}
		result = "file://" + path + File.separator + fileName;
		return result;
	}

	/**
	 * Copies the asset at index into a "Green Homes" folder under the public pictures directory,
	 * using a name that does not collide, and asks the media scanner to index it. It returns the
	 * new file's URI, or null when the index has no asset or the copy throws. With wallpaperPrep
	 * the base name becomes "wallpaper" but the extension is kept, so beach.png becomes
	 * wallpaper.png, while without it the name stays beach.png.
	 */
	private Uri exportPhoto(int index, boolean wallpaperPrep) {
		String currentPhotoAssetPath = getPhotoAssetPath(index);
		Uri assetFileUri, newFileUri = null;
		if (currentPhotoAssetPath != "") {
			assetFileUri = Uri.parse(currentPhotoAssetPath);
			if (assetFileUri != null) {
				String fileName = assetFileUri.getLastPathSegment();
				// The extension includes the dot, e.g. ".jpg" from "p1.jpg".
				String extension = fileName.substring(fileName.lastIndexOf("."));
				if (wallpaperPrep) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						extension = ".jpg";
					} else {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						extension = ".jpg";
					}
				}

				File extPicturesDir;
				// From API 8 the public pictures directory is used; older devices get a Pictures
				// folder built from the external storage root.
				if (android.os.Build.VERSION.SDK_INT >= 8) {
					extPicturesDir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), File.separator + "Green Homes");
				} else {
					extPicturesDir = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Green Homes");
				}

				// Creates any missing folders so the FileOutputStream in copyAssetToFile can open
				// its target.
				if (!extPicturesDir.exists()) {
					extPicturesDir.mkdirs();
				}

				String newFilePath = extPicturesDir.getAbsolutePath();
				if (newFilePath != null) {
					newFilePath = uniqueFilePath(newFilePath, fileName, extension);
				}
				File newFile = null;
				if (newFilePath != null) {
					newFileUri = Uri.parse(newFilePath);
					if (newFileUri != null) {
						newFile = new File(newFileUri.getPath());
					}
				}

				// The copy and the scan broadcast run only when a target file was resolved; on an
				// IOException null is returned.
				if (newFile != null) {
					try {
						copyAssetToFile(getResources().getAssets().openFd(currentPhotoAssetPath), newFile);
						// forcing media scanner scan to reveal image in gallery
						this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri));
					} catch (IOException e) {
						e.printStackTrace();
						newFileUri = null;
					}
				}
			}
		}
		return newFileUri;
	}

	/**
	 * If the write permission is already granted, the wallpaper is set at once for the current
	 * page. Otherwise a request with code 2 is issued, possibly after a rationale dialog, and
	 * onRequestPermissionsResult resumes the flow with that same code. permissionRequestCode is
	 * assigned first because the dialog listener reads it later.
	 */
	private void ensureStoragePermission() {
		permissionRequestCode = 2;
		int permissionCheck = ContextCompat.checkSelfPermission(Gallery84556_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// retest to see if further instruction is needed. Refusing to
			// accept this permission (just deny, not the 'never ask again')
			// will make this evaluate to true
			if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery84556_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button triggers the request. Cancel just closes the
						// dialog, and no wallpaper is set.
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery84556_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								break;
						}
					}
				};

				// show a dialog that triggers the request (in its onclick
				// listener)
				new android.support.v7.app.AlertDialog.Builder(Gallery84556_Content.this).setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
			} else {
				ActivityCompat.requestPermissions(Gallery84556_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else {
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * instantiateItem hands back the adapter's existing fragment for that position or creates one.
	 * The bounds check absorbs position + 1 past the last page, which onPageScrolled can pass.
	 */
	private void setCaptionVisibility(int index, boolean visible, boolean animated) {
		if (index >= 0 && index < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			if (fragment != null) {
				fragment.setCaptionVisible(visible, animated);
			}
		}
	}

	/**
	 * Builds an ACTION_SEND intent of type image/jpeg whose stream extra is the asset path placed
	 * under the app's FileAssetProvider authority, then wraps it in a chooser. The result is null
	 * when sharing is off or the index has no file name.
	 */
	private Intent createShareIntent(int index) {
		Intent shareIntent = null;
		Intent fileIntent = null;
		if (shareEnabled) {
			if (shareEnabled) {
				fileIntent = new Intent(Intent.ACTION_SEND);
				fileIntent.setType("image/jpeg");

				String currentPhotoAssetPath = getPhotoAssetPath(index);
				if (currentPhotoAssetPath != "") {
					// Example: for file p1.jpg the URI ends in
					// /Gallery84556/gallery_582124_182190_84556/p1.jpg after the provider
					// authority.
					Uri uri = Uri.parse("content://landator.green.homes.provider.FileAssetProvider/" + currentPhotoAssetPath);
					fileIntent.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					fileIntent = null;
				}
			} else {
				fileIntent = null;
			}
			if (fileIntent != null) {
				shareIntent = Intent.createChooser(fileIntent, getString(R.string.share_using));
			}
		}
		return shareIntent;
	}

	/**
	 * Maps a page index to its asset path by prefixing the folder to the file-name resource entry.
	 * Example: entry "p1.jpg" gives "Gallery84556/gallery_582124_182190_84556/p1.jpg". An index
	 * out of range or an empty entry gives an empty string, which callers treat as "no photo".
	 */
	private String getPhotoAssetPath(int index) {
		String path = "";
		String[] fileNames = getResources().getStringArray(R.array.Gallery84556_photo_files);
		if (index >= 0 && index < fileNames.length && !"".equals(fileNames[index])) {
			path = "Gallery84556/" + "gallery_582124_182190_84556/" + fileNames[index];
		}
		return path;
	}

	/**
	 * Picks one of two routes. From API 9, or when ManufacturerHelper reports set-as chooser
	 * support, the photo is exported and offered to other apps through an attach-data chooser.
	 * Otherwise the asset stream is written straight into WallpaperManager.
	 */
	private void setAsWallpaper(int index) {
		if (wallpaperEnabled) {
			if (android.os.Build.VERSION.SDK_INT >= 9 || ManufacturerHelper.supportsSetAsChooser()) {
				if (wallpaperEnabled) {
					String currentPhotoAssetPath = getPhotoAssetPath(index);
					if (currentPhotoAssetPath != "") {
						Uri contentUri = null;
						// wallpaperEnabled is necessarily true here, so the exported copy is named
						// "wallpaper" plus the asset's extension.
						Uri file = exportPhoto(index, wallpaperEnabled);
						if (file == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						File photo = new File(file.getPath());
						String photoPath = photo.getAbsolutePath();
						final String[] projection = {MediaStore.Images.ImageColumns._ID};
						// Looks up the media store row whose DATA column equals the exported path,
						// to obtain a content URI that other apps can open.
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{photoPath}, null);
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else {
							// if the media doesn't find th eimage, usually
							// because it hasn't been indexed yet, the file is
							// inserted manually
							if (photo.exists()) {
								ContentValues mediaValues = new ContentValues();
								mediaValues.put(MediaStore.MediaColumns.DATA, photoPath);
								contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaValues);
							}
						}
						if (cursor != null) {
							cursor.close();
						}
						if (contentUri != null) {
							final String containerType = "image/*";
							Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							wallpaperIntent.setDataAndType(contentUri, containerType);
							wallpaperIntent.putExtra("mimeType", containerType);
							Intent dataChooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
							// NEW_TASK lets the chooser's target start in its own task.
							dataChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(dataChooser);
							} catch (ActivityNotFoundException anfex) {
								if (ManufacturerHelper.hasWallpaperFallback()) {
									ManufacturerHelper.openWallpaperFallback(this);
								} else {
									try {
										if (currentPhotoAssetPath != "") {
											try {
												// The pending flag is raised before setStream so the
												// resulting wallpaper-changed broadcast produces the
												// success toast.
												wallpaperPending = true;
												InputStream ins = getResources().getAssets().open(currentPhotoAssetPath);
												WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
												try {
													wallpaperManager.setStream(ins);
												} finally {
													ins.close();
												}
											} catch (IOException ioex) {
												wallpaperPending = false;

												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException npe) {
										// ignored
									}
								}
							}
						}
					}
				}
			} else {
				// Direct route for devices below API 9 without chooser support. No exported file
				// or media store entry is involved.
				String currentPhotoAssetPath = getPhotoAssetPath(index);
				if (currentPhotoAssetPath != "") {
					try {
						wallpaperPending = true;
						InputStream ins = getResources().getAssets().open(currentPhotoAssetPath);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						try {
							wallpaperManager.setStream(ins);
						} finally {
							ins.close();
						}
					} catch (IOException ex) {
						wallpaperPending = false;

						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/************************************************************************************************************
	 * * PAGER ADAPTER CLASS ** PAGER ADAPTER CLASS ** PAGER ADAPTER CLASS ** PAGER ADAPTER CLASS ** PAGER ADAPTER
	 * CLASS ** PAGER ADAPTER CLASS ** PAGER ADAPTER CLASS **
	 ***********************************************************************************************************/

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Maps a page position to the fragment last instantiated there. The references are weak so
		 * the map does not keep discarded fragments alive, and entries may hold cleared
		 * references.
		 */
		Map<Integer, WeakReference<Fragment>> fragments;

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments = new HashMap<Integer, WeakReference<Fragment>>();
		}

		/**
		 * Clears the weak reference but keeps the key, so readers must check get() for null.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = fragments.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		/**
		 * Reads the resource array on every call, so the page count always equals the number of
		 * file names.
		 */
		@Override
		public int getCount() {
			final Resources photoResources = getResources();
			final String[] photoFiles = photoResources.getStringArray(R.array.Gallery84556_photo_files);
			return photoFiles.length;
		}

		/**
		 * Builds a fresh fragment from the three arrays at the same position. The titles and
		 * captions arrays each need at least as many entries as the files array, or the lookup
		 * throws.
		 */
		@Override
		public Fragment getItem(int position) {
			PhotoViewerFragment result = null;
			final Resources photoResources = getResources();
			if (photoResources != null) {
				final String[] photoFiles = photoResources.getStringArray(R.array.Gallery84556_photo_files);
				final String[] photoTitles = photoResources.getStringArray(R.array.Gallery84556_photo_titles);
				final String[] photoCaptions = photoResources.getStringArray(R.array.Gallery84556_photo_captions);

				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					result = PhotoViewerFragment.newInstance("Gallery84556/" + "gallery_582124_182190_84556/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
				}
			}
			return result;
		}

		/**
		 * super returns either a restored or a new fragment. Either way the map entry for the
		 * position is replaced, so caption updates reach the instance actually shown.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment pvf = (PhotoViewerFragment) obj;
				WeakReference<Fragment> ref = fragments.get(position);
				if (ref != null) {
					ref.clear();
				}
				fragments.put(position, new WeakReference<Fragment>(pvf));
			}
			return obj;
		}
	}

	/************************************************************************************************************
	 * * ACTIVITY LIFECYCLE METHODS ** ACTIVITY LIFECYCLE METHODS ** ACTIVITY LIFECYCLE METHODS ** ACTIVITY LIFECYCLE
	 * METHODS ** ACTIVITY LIFECYCLE METHODS ** ACTIVITY LIFECYCLE METHODS **
	 ***********************************************************************************************************/

	private int permissionRequestCode;

	/**
	 * Code 2 matches the request from ensureStoragePermission. A grant resumes the wallpaper flow
	 * for the current page, and a denial does nothing. Other codes go to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pager.getCurrentItem());
				}
			}
			break;
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
			break;
		}
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	/**
	 * Reports the parent as reachable only while themeHelper says the "material" theme is active.
	 */
	@Override
	protected boolean isParentReachable() {
		if (themeHelper.isThemeActive(this, "material")) {
			return true;
		}
		return false;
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
	 * Dispatches on the group ids assigned in onCreateContextMenu: 1 is wallpaper and 3 is share.
	 * Group 2 is consumed without action, and other groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		int currentItem = pager.getCurrentItem();
		if (currentItem != -1) {
			result = true;
			switch (item.getGroupId()) {
				case 1:
					if (wallpaperEnabled) {
						ensureStoragePermission();
					}
					break;
				case 3:
					if (shareEnabled) {
						Intent shareIntent = createShareIntent(currentItem);
						if (shareIntent != null) startActivity(shareIntent);
					}
					break;
				case 2:
					break;
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * The adapter must be attached before setCurrentItem, or the requested page could not be
	 * selected. The receiver registered here is paired with the unregister in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery84556_activity_title);

		if (savedInstanceState != null) {
			// Falls back to true when the bundle lacks the "CaptionState" key.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsAvailable;
		}

		imageCache = BitmapCache.getInstance(this);

		// listens for any wallpaper OS changes
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, intentFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts 20 dp to pixels for the display's density. Example: at density 2.0 the margin
		// is 40 px.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));

		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		
		int position = -1;
		
		if (useIntentIndex) {
			Bundle data = getIntent().getExtras();
			if (data != null) {
				position = data.getInt("index_position", -1);
			}
		}

		// -1 means the extra was absent or intent indexing is off, so the pager stays on page 0.
		if (position != -1) {
			pager.setCurrentItem(position, false);
		}
		
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// The group ids used here are the values onContextItemSelected switches on.
		if (wallpaperEnabled) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if (shareEnabled) menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	/**
	 * Items for disabled features are removed from the inflated menu. The share action is then
	 * added in code with id R.id.share and shown in the action bar when there is room.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsAvailable) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
		}

		if (shareEnabled) {
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.captions:
				result = true;
				// The flag is global. The current page animates the change, and other live pages
				// update instantly through the weak references. Pages created later pick up the
				// flag in getItem.
				captionsVisible = !captionsVisible;
				int index = pager.getCurrentItem();
				setCaptionVisibility(index, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					WeakReference<Fragment> f = pagerAdapter.fragments.get(i);
					PhotoViewerFragment pvf = null;
					if (f != null) pvf = (PhotoViewerFragment) f.get();
					if (i != index && pvf != null) {
						pvf.setCaptionVisible(captionsVisible, false);
					}
				}
				break;

			case R.id.set_as_wallpaper:
				result = true;
				ensureStoragePermission();
				break;

			case R.id.share:
				result = true;
				Intent shareIntent = createShareIntent(pager.getCurrentItem());
				startActivity(shareIntent);
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Re-reads the caption flag before the superclass restores state, giving the same value
	 * onCreate already read from the bundle.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The "CaptionState" key written here is read back by onCreate and onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			outState.putBoolean("CaptionState", captionsVisible);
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

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * During a swipe the page at position and the one after it are both visible, so both are kept
	 * in step with the caption flag, without animation.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		setCaptionVisibility(position, captionsVisible, false);
		setCaptionVisibility(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		// Resets the pager's activeView field before the new page's caption is synced.
		pager.activeView = null;
		setCaptionVisibility(position, captionsVisible, false);
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/************************************************************************************************************
	 * * ETC CLASSES ** ETC CLASSES ** ETC CLASSES ** ETC CLASSES ** ETC CLASSES ** ETC CLASSES ** ETC CLASSES **
	 ***********************************************************************************************************/

	/**
	 * Receiver for ACTIONS that will be triggered when the default wallpaper has been set.
	 * 
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		/**
		 * Wallpaper changes from other sources are ignored unless a direct set from this activity
		 * raised the pending flag. Clearing the flag limits the toast to one per set.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
