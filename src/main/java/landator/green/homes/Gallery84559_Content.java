package landator.green.homes;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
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
 * Display Photos in Full View
 */
public class Gallery84559_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	// Declare an instance of the Adapter
	PhotoPagerAdapter pagerAdapter;
	// Define if the index extra from the caller is used
	private boolean useIndexExtra = true;
	// Define custom view pager
	PhotoViewPager pager;
	// Define last position of viewpager which is page caret
	int lastPosition = -1;
	// Define caption visibility
	private boolean captionsEnabled = true;
		// Define if wallpaper feature enabled
	private boolean wallpaperEnabled = ! AppConfig.isWallpaperDisabled();
	// Define if share feature enabled
	private boolean shareEnabled = true;
	// Define a broadcast receiver to filter for wallpaper set event in the system
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
		// Define a boolean to indicate if wallpaper is pending to be set, by the time the wallpaper is set successfully
		private boolean wallpaperPending = false;
	// Define if captions are displayed in fragments
	private boolean captionsShown = captionsEnabled;
	// Define a request code for covering a pending read/write permission request
	private int permissionRequestCode;
	// Define a cache for providing bitmap assets
	private BitmapCache imageCache = null;
	// Define theme checker
	private static ThemeHelper themeChecker = new ThemeHelper();

	/** Returns Uri for the image to be added in the public image storage, null if the file couldn't be prepared */
	private Uri prepareImageFile(int index, boolean forWallpaper)
	{
		String fileName = getPhotoAssetPath(index);
			Uri asset = null;
			// Check if path is valid
			if (fileName != "")
				// Parse the path
				asset = Uri.parse(fileName);
		if (asset != null) {
			// Generate a filename
			String baseName = asset.getLastPathSegment();
			// The extension runs from the last dot, so "photo.png" gives ".png"; a name without a
			// dot makes lastIndexOf return -1 and substring throws, and a null last segment throws
			// here before the null checks below are reached.
			String extName = baseName.substring(baseName.lastIndexOf("."));
			if (forWallpaper)
			{
				// For wallpaper copies the stored name is always "wallpaper" plus the asset's
				// extension, so repeated saves become wallpaper.jpg, wallpaper1.jpg and so on
				// through uniqueFileUrl.
				if (baseName != null && ! "".equals(baseName))
				{
					extName = baseName.substring(baseName.lastIndexOf("."));
					baseName = "wallpaper";
				}
				else
				{
					baseName = "wallpaper";
					extName = ".jpg";
				}
			}
			else
			{
				// Generate a filename if basename turned out to be empty
				if (baseName == null || "".equals(baseName)) {
					baseName = "image";
					extName = ".jpg";
				}
			}
			// Determine destination directory
			File destDir;
			// API level 8 is where getExternalStoragePublicDirectory is available; older devices
			// build the same Pictures path by hand.
			if (Build.VERSION.SDK_INT >= 8)
				// Proceed with redirection from deprecated method
				destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Green Homes");
			else
				// Fall back to old method
				destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Green Homes");
			// Check if directory doesn't exist
			if (! destDir.exists())
				// Create it
				destDir.mkdirs();
			// Generate a filename
			String destUrl = destDir.getAbsolutePath();
			// getAbsolutePath does not return null, so the unique name is always computed here.
			if (destUrl != null)
				destUrl = uniqueFileUrl(destUrl, baseName, extName);
			// Extract target uri and file path from output url, if available
			Uri destUri = null;
			File portraitFile = null;
			if (destUrl != null) {
				destUri = Uri.parse(destUrl);
				if (destUri != null)
					portraitFile = new File(destUri.getPath());
			}
			if (portraitFile != null) {
				// A failed copy is logged and null is returned.
				try {
					// Receive asset descriptor
					AssetFileDescriptor descriptor = getResources().getAssets().openFd(fileName);
					// Copy file from asset package
					copyAssetToFile(descriptor, portraitFile);
					// Notify system file has been added to public storage
					Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
					// The media scanner broadcast lets the gallery and MediaStore learn about the
					// new file, which the wallpaper lookup depends on.
					sendBroadcast(i);
				} catch (IOException e) {
					e.printStackTrace();
					destUri = null;
				}
			}
			return destUri;
		}
		return null;
	}

	private static String uniqueFileUrl(String basePath, String baseName, String baseExt)
	{
		// Combine name and extension pieces
		String name = baseName + baseExt;
		// Combine the pieces and check if filename is available
		File file = new File(basePath, name);
		int index = 0;
		while (file.exists())
		{
			// Increment index
			index++;
			// Combine piece with name and extension strings and check again
			name = baseName + index + baseExt;
			file = new File(basePath, name);
		}
		return "file://" + basePath + File.separator + name;
	}

	/** Makes sure that WRITE_EXTERNAL_STORAGE permission was granted by the user */
	@TargetApi(23)
	private void ensureStoragePermission()
	{
		// Give identifier to the permission request and save it to persist
		int permissionId = 2;
		// The code is stored in a field so the rationale dialog's click listener can reuse it;
		// onRequestPermissionsResult matches the value 2.
		permissionRequestCode = permissionId;
		// Check if permission is not granted
		String permissionName = "android.permission.WRITE_EXTERNAL_STORAGE";
		// If the permission is already granted, the wallpaper action runs at once; otherwise it
		// runs only after a grant arrives in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, permissionName) != PackageManager.PERMISSION_GRANTED) {
			// Check if it's required to display rationale for permission
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionName)) {
				// Define permission rationale for user
				String message = getString(R.string.file_save_permission_request);
				// Define on click listener
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						// Only the positive button starts the request; the negative button falls
						// through and just dismisses the dialog.
						switch (which)
						{
							case Dialog.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery84559_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
								break;
						}
					}
				};
				// Create an alert dialog to request user for permission
				new android.support.v7.app.AlertDialog.Builder(this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, clickListener)
						.setNegativeButton(android.R.string.cancel, clickListener)
						.create().show();
			} else {
				// Request permission for the first time
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionId);
			}
		} else
			// Continue with the action
			setPhotoAsWallpaper(pager.getCurrentItem());
	}

	/**
	 * Change visibility of caption container in the fragment at the given position
	 */
	private void refreshFragmentCaptions(int position, boolean isVisible, boolean animate)
	{
		// Check if parameters don't make sense
		if (position < 0 || position >= pagerAdapter.getCount())
			return;
		// Call instantiate method of fragment factory
		PhotoViewerFragment fragmentObj = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
		// instantiateItem returns the fragment the FragmentManager already holds for this position
		// or creates one, so the caption state reaches the page even before it is shown.
		if (fragmentObj != null)
			// Refresh visibility state of the fragment
			fragmentObj.setCaptionVisible(isVisible, animate);
	}

	/** Copy content of an asset file to another file */
	private static void copyAssetToFile(AssetFileDescriptor descriptor, File targetFile) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			// Prepare a buffer for data transfer
			byte[] buffer = new byte[8192];
			// Receive input and output streams
			in = new BufferedInputStream(descriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(targetFile));
			// Transfer data from descriptor into our buffer
			int recvSize;
			// read returns -1 only at end of stream; any other count, including a short read, is
			// written out in full before the next read.
			while ((recvSize = in.read(buffer)) != -1) {
				out.write(buffer, 0, recvSize);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		} finally
		{
			// Both streams are closed before the method returns. If closing in throws, out is not
			// closed, and an exception thrown here replaces one already thrown from the try block.
			try
			{
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/** Creates and returns a share intent with the given parameters */
	private Intent createShareIntent(int position)
	{
		Intent shareIntent = null;
		// Check if share mode is off
		if (! shareEnabled)
			// Don't do anything
			shareIntent = null;
		else {
			Intent sendIntent;
			// Check if share mode is on
			if (shareEnabled)
			{
				// Create a share intent
				sendIntent = new Intent(Intent.ACTION_SEND);
				// The MIME type is fixed to JPEG whatever the asset's real format.
				sendIntent.setType("image/jpeg");
				// Define path of the image file
				String filePath = getPhotoAssetPath(position);
				// Check if path is valid
				if (filePath != "")
				{
					// Parse the image file as a resource
					Uri fileResUri = Uri.parse("content://landator.green.homes.provider.FileAssetProvider/" + filePath);
					// Put it as extra
					sendIntent.putExtra(Intent.EXTRA_STREAM, fileResUri);
				}
				// Cancel operation if path is wrong
				else sendIntent = null;
			}
			else
				sendIntent = null;

			if (sendIntent != null)
				shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
		}
		return shareIntent;
	}

	/**
	 * Returns the asset path for a page, or an empty string when the position is out of range or
	 * its entry is empty; callers test for this empty-string marker.
	 */
	private String getPhotoAssetPath(int position)
	{
		String[] photoFiles = getResources().getStringArray(R.array.Gallery84559_photo_files);
		if (position < 0 || position >= photoFiles.length || "".equals(photoFiles[position]))
			return "";
		else
			return "Gallery84559/gallery_582124_182190_84559/" + photoFiles[position];
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	// Callback for page caret
	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}

	// Callback for page caret
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// During a drag both the current page and the next one are visible, so both have their
		// caption state synced.
		refreshFragmentCaptions(position, captionsShown, false);
		refreshFragmentCaptions(position + 1, captionsShown, false);
	}

	// Callback for page caret
	@Override
	public final void onPageSelected(int position)
	{
		// Clear the pager's active view
		pager.activeView = null;
		refreshFragmentCaptions(position, captionsShown, false);
	}
	
	/**
	 * Supplies one PhotoViewerFragment per entry of the photo files array, and keeps weak
	 * references per position so the caption toggle can reach pages that are alive without keeping
	 * destroyed ones in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int position) {
			// Get resources object
			Resources res = getResources();
			if (res == null)
				return null;
			// Prepare string arguments
			String photoFile;
			String photoTitle;
			String photoCaption;
			// Get array arguments
			String[] photoFiles = res.getStringArray(R.array.Gallery84559_photo_files);
			String[] photoTitles = res.getStringArray(R.array.Gallery84559_photo_titles);
			String[] photoCaptions = res.getStringArray(R.array.Gallery84559_photo_captions);
			// Verify resource load states
			if (photoFiles == null || photoTitles == null || photoCaptions == null)
				return null;

			// The files, titles and captions arrays are indexed together, so they must have the
			// same length; a shorter titles or captions array throws here.
			photoFile = "Gallery84559/gallery_582124_182190_84559/" + photoFiles[position];
			photoTitle = photoTitles[position];
			photoCaption = photoCaptions[position];
			return PhotoViewerFragment.newInstance(photoFile, photoTitle, photoCaption, captionsShown, imageCache);
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// Call super
			Object obj = super.instantiateItem(container, position);
			// Add fragment instance to map
			if (obj != null) {
				PhotoViewerFragment fragmentObj = (PhotoViewerFragment)obj;
				// Check if map already has fragment instance
				WeakReference<Fragment> prevWeakFragment = pageFragments.get(position);
				// Clearing the old reference first means a stale entry never points to a fragment
				// that has been replaced.
				if (prevWeakFragment != null)
					// Clear the reference beforehand
					prevWeakFragment.clear();
				// Replace it with the fragment instance passed as a param
				pageFragments.put(position, new WeakReference<Fragment>(fragmentObj));
			}
			return obj;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Reset the weak reference
			WeakReference<Fragment> prevWeakFragment = pageFragments.get(position);
			// The map entry remains but its referent is cleared, so lookups for this position
			// return null until the page is instantiated again.
			if (prevWeakFragment != null)
				// Clear the reference
				prevWeakFragment.clear();
		}

		@Override
		public final int getCount() {
			// The page count follows the photo files array, re-read from resources on each call.
			return getResources().getStringArray(R.array.Gallery84559_photo_files).length;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set activity title for manual set up period
		setToolbarTitle(R.string.Gallery84559_activity_title);
		// Restore from the bundle
		if (savedInstanceState != null)
		{
			// A restored caption state takes precedence over the default; a missing key counts as
			// shown.
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
			else captionsShown = captionsEnabled;
		// Create image cache
		imageCache = BitmapCache.getInstance(this);
		// Listen for wallpaper changed events
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered in onCreate and unregistered in onDestroy, so the two calls stay paired over
		// the whole lifetime of the activity.
		registerReceiver(wallpaperReceiver, filter);
		
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = ((PhotoViewPager)findViewById(R.id.pager));
		// Set margin between pages
		pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, getResources().getDisplayMetrics()));
		// Attach the adapter to the pager
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		// Set current item
		if (useIndexExtra)
		{
			// Define int extras
			int photoIndex = -1;
			// Receive extras from caller intent
			Bundle extras = getIntent().getExtras();
			// Without an index_position extra, or with -1, the pager stays on the first page.
			if (extras != null) {
				// Receive index position
				photoIndex = extras.getInt("index_position", -1);
			}
			// Check index position validity
			if (photoIndex != -1)
				pager.setCurrentItem(photoIndex, false);
		}

		// Load banner ad
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@TargetApi(11)
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Define a header title concerning the context menu
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// Add set as wallpaper menu
		if (wallpaperEnabled)
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		// Add share menu
		if (shareEnabled)
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		// Inflate the menu; this adds items to the action bar if it is present.
		menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
		
		if (menu != null)
		{
			if (! captionsEnabled)
			menu.removeItem(R.id.captions);
			if (! wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		}

		if (shareEnabled)
		{
			MenuItem item;
			// Share is added in code rather than taken from the menu resource, so it appears only
			// when sharing is enabled.
			item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (item != null)
			{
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
	public void onDestroy()
	{
		super.onDestroy();
		// Unregister from wallpaper changed event
		unregisterReceiver(wallpaperReceiver);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		switch (item.getItemId())
		{
			case R.id.captions:
				// Change caption states for all of the fragments
				captionsShown = ! captionsShown;
				// The current page is refreshed first with animation; the loop then skips it so it
				// is not refreshed a second time.
				int currentItem = pager.getCurrentItem();
				// Refresh current fragment first with animation
				refreshFragmentCaptions(currentItem, captionsShown, true);
				// Refresh other fragments without animation
				for (int i = 0; i < pagerAdapter.getCount(); ++i)
				{
					// Pages that were never instantiated or have been collected have no live
					// fragment; they pick up captionsShown from getItem when they are created.
					WeakReference<Fragment> weakFragment = pagerAdapter.pageFragments.get(i);
					Fragment obj = weakFragment != null ? weakFragment.get() : null;
					// Current fragment is already refreshed, pass it
					if (i == currentItem)
						continue;
					// Refresh fragment reference
					PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
					if (fragment != null)
						fragment.setCaptionVisible(captionsShown, false);
				}
				handled = true;
				break;
			case R.id.share:
				// Create a share intent
				Intent shareIntent = createShareIntent(pager.getCurrentItem());
				// createShareIntent returns null when sharing is off or the path is empty; unlike
				// the context menu path, this call does not test for null.
				startActivity(shareIntent);
				break;
			case R.id.set_as_wallpaper:
				// Ask for file access permission
				ensureStoragePermission();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			// Permission for file writing access
			case 2: {
				// If request was cancelled result arrays are empty
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setPhotoAsWallpaper(pager.getCurrentItem());
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Restore from the bundle
		if (savedInstanceState != null)
		{
			// The same key and default are used as in onCreate, so both restore paths agree.
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Save to the bundle
		if (outState != null)
		{
			outState.putBoolean("CaptionState", captionsShown);
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Call the method in superclass
		super.onBackPressed();
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		return themeChecker.isThemeActive(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		// Return true if toolbar have to be set up
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Handle context menu click events
		boolean handled;
		// Get page index
		int pageIndex = pager.getCurrentItem();
		// Group 2 has no menu item added here and is consumed without action.
		if (pageIndex != -1) {
			switch (item.getGroupId()) {
				case 1:
					// Check if wallpaper feature is enabled
					if (wallpaperEnabled) {
						// Ask for file access permission
						ensureStoragePermission();
					}
					handled = true;
					break;
				case 2:
					handled = true;
					break;
				case 3:
					// Create a share intent
					if (shareEnabled) {
						Intent shareIntent = createShareIntent(pageIndex);
						if (shareIntent != null)
							startActivity(shareIntent);
					}
					handled = true;
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		} else
			handled = super.onContextItemSelected(item);
		return handled;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/** Tries to set image as wallpaper, displays warnings if it fails to do that */
	private void setPhotoAsWallpaper(int position) {
		Uri resUri = null;
		if (!wallpaperEnabled) {
			// We're in restricted mode, not allowed to set wallpaper
		} else {
			// Check if setting as wallpaper is not allowed
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && ! ManufacturerHelper.supportsSetAsChooser()) {
				// Get image file path
				String filePath = getPhotoAssetPath(position);
				// Check if path is valid
				if (filePath != "") {
					try {
						// Mark wallpaper as pending, by the time we will wait for a wallpaper set event
						wallpaperPending = true;
						// Open the photo
						InputStream photoStream = getResources().getAssets().open(filePath);
						// Set in as wallpaper
						try {
							WallpaperManager.getInstance(this).setStream(photoStream);
						} finally {
							photoStream.close();
						}
					} catch (IOException ex) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (wallpaperEnabled) {
					// Get image file path
					String filePath = getPhotoAssetPath(position);
					// Check if path is valid
					if (filePath != "") {
						// Prepare an image file for external use
						Uri photoUri = prepareImageFile(position, wallpaperEnabled);
						if (photoUri == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						// Try to locate the file in external storage
						File imageFile = new File(photoUri.getPath());
						String imagePath = imageFile.getAbsolutePath();
						String[] projections = new String[]{MediaStore.Images.Media._ID};
						// The MediaStore row is matched by absolute file path; if the scanner has
						// not yet indexed the new file, a row is inserted by hand so a content Uri
						// exists to hand to other apps.
						Cursor photoCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, MediaStore.Images.Media.DATA + "=? ", new String[]{imagePath}, null);
						if (photoCursor != null && photoCursor.moveToFirst()) {
							// Extract a valid uri pointing the path
							int photoId = photoCursor.getInt(photoCursor.getColumnIndex(MediaStore.Images.Media._ID));
							resUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId));
						} else if (imageFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, imagePath);
							// Extract a valid uri pointing the path
							resUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (photoCursor != null) {
							photoCursor.close();
						}
						if (resUri != null) {
							// Setup set as wallpaper intent
							Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							wallpaperIntent.setDataAndType(resUri, "image/*");
							wallpaperIntent.putExtra("mimeType", "image/*");
							Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
							// NEW_TASK lets the chosen app open in its own task.
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								// Open in the chooser
								startActivity(chooserIntent);
							} catch (ActivityNotFoundException e) {
								// Check if manufacturer supports system set as option
								if (ManufacturerHelper.hasWallpaperFallback()) {
									// Open up the special set as wallpaper screen
									ManufacturerHelper.openWallpaperFallback(this);
								} else {
									try {
										// Check if image file path passed in didn't turn out to be valid
										if (filePath != "") {
											try {
												// Mark wallpaper as pending, by the time we will wait for a wallpaper set event
												wallpaperPending = true;
												// Open the photo
												InputStream photoStream = getResources().getAssets().open(filePath);
												// Set it as wallpaper
												try {
													WallpaperManager.getInstance(this).setStream(photoStream);
												} finally {
													photoStream.close();
												}
											} catch (IOException ex) {
												// Mark wallpaper as not pending since we're going to display an error
												wallpaperPending = false;
												// Display failure message
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException npe) {
										// Do nothing
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Toasts success only for a change this activity started and marked pending; wallpaper changes
	 * made elsewhere are ignored.
	 */
	private final class WallpaperSetReceiver extends	BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Check if an earlier wallpaper set event was waited
			if (wallpaperPending) {
				// Notify user of success
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				// Mark wallpaper as not pending
				wallpaperPending = false;
			}
		}
	}
}
