/*
 * Shows a swipeable gallery of photos bundled as app assets, with captions that can be toggled,
 * sharing through a content URI, and setting a photo as the wallpaper. Three parallel string
 * arrays of file names, titles and captions drive the pager: PhotoPagerAdapter builds one
 * PhotoViewerFragment per index and keeps weak references to them so caption changes can reach
 * pages that are alive. Setting a wallpaper first checks the storage permission. It then either
 * writes the asset straight to WallpaperManager, or copies it to the public Pictures folder,
 * registers it in the media store and offers an attach-data chooser. The wallpaperPending flag is
 * shared between those paths and the broadcast receiver, so only changes this screen started
 * produce a toast.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ListView;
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
 * The activity is its own page-change listener, so every scroll and selection reapplies the global
 * caption setting to the fragments involved.
 */
public class Gallery84557_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Shared by all instances and only queried in isParentReachable for the material feature.
	 */
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
	PhotoPagerAdapter adapter;
	PhotoViewPager photoPager;

	/**
	 * Clears the pager's activeView, then reapplies captionsVisible to the page at position without
	 * animation, so a newly reached page matches the global toggle.
	 */
	@Override
	public void onPageSelected(int position) {
		photoPager.activeView = null;
		setFragmentCaptions(position, captionsVisible, false);

	}

	int lastSelectedIndex = -1;

	/**
	 * Receives a page index and a float offset and refreshes captions on that page and the next,
	 * so a neighbour that comes into view already matches. When position is the last page,
	 * position + 1 equals getCount and setFragmentCaptions ignores it.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		setFragmentCaptions(position, captionsVisible, false);
		setFragmentCaptions(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Pages are indexed by the same position as the three resource arrays, so the title and
	 * caption arrays need at least as many entries as the file array, because getItem reads all
	 * three at one index.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		// Weak references to the instantiated fragments, by position
		Map<Integer, WeakReference<Fragment>> fragmentRefs;

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);

			fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		}

		/**
		 * After the base class drops the fragment, its weak reference is cleared but the map entry
		 * is kept, so the caption loop in onOptionsItemSelected sees null for destroyed pages and
		 * skips them.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			WeakReference<Fragment> wr = fragmentRefs.get(position);
			if (wr != null) {
				wr.clear();
			}
		}

		@Override
		public int getCount() {
			// The page count is the length of the file array, read again on every call.
			return getResources().getStringArray(
					R.array.Gallery84557_photo_files).length;
		}

		/**
		 * Builds a page from the parallel arrays, adding the asset folder in front of the file
		 * name, and returns null if the resources or any array are missing. The fragment takes the
		 * captionsVisible value that holds when it is created, and the shared imageCache.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment returnFragment = null;

			Resources res = getResources();
			if (res != null) {
				String[] filePaths = res
						.getStringArray(R.array.Gallery84557_photo_files);
				String[] titles = res
						.getStringArray(R.array.Gallery84557_photo_titles);
				String[] captions = res
						.getStringArray(R.array.Gallery84557_photo_captions);
				if (filePaths != null && titles != null && captions != null) {
					returnFragment = PhotoViewerFragment.newInstance(
							"Gallery84557/gallery_582124_182190_84557/"
									+ filePaths[position],
							titles[position], captions[position],
							captionsVisible, imageCache);
				}
			}

			return returnFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base adapter returns the fragment it already holds for this position, or one it
			// creates through getItem. Either way it is recorded in fragmentRefs, and any older
			// reference for the position is cleared first. The cast assumes every page is a
			// PhotoViewerFragment.
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment fragmentObj = (PhotoViewerFragment) obj;
				WeakReference<Fragment> wr = fragmentRefs.get(position);
				if (wr != null) {
					wr.clear();
				}
				fragmentRefs.put(position,
						new WeakReference<Fragment>(fragmentObj));
			}
			return obj;
		}

	}

	/**
	 * Receiver which listens for wallpaper set intents and shows a toast
	 * message when wallpaper is set
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The toast appears only while wallpaperPending is set, and the flag is then reset, so
			// wallpaper changes made by other apps pass silently.
			if (wallpaperPending) {
				Toast.makeText(context,
						R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/*
	 * Given index, copies the photo from assets to user pictures directory,
	 * and returns the URI of the copied file, or null if the copy failed.
	 */
	private Uri exportPhotoToPictures(int idx, boolean forWallpaper) {
		String src = getPhotoPath(idx);
		String dstFilename = "";
		String dstPath = "";
		File pictureFile = null;
		Uri imageUri = null;

		if (src != "") {
			Uri srcUri = Uri.parse(src);
			if (srcUri != null) {
				// The exported name starts from the last segment of the asset path, and the
				// extension is the text from its last dot onward.
				dstFilename = srcUri.getLastPathSegment();
				String fileExt = dstFilename.substring(dstFilename
						.lastIndexOf("."));
				String filePrefix;
				String scanUrl = "";

				// For a wallpaper the name is always wallpaper plus the extension, so asset
				// sea.jpg becomes wallpaper.jpg. Otherwise the whole segment is the prefix and the
				// extension is appended again, so sea.jpg becomes sea.jpg.jpg before numbering.
				if (forWallpaper) {
					if (dstFilename != null && !"".equals(dstFilename)) {
						fileExt = dstFilename
								.substring(dstFilename.lastIndexOf("."));
						filePrefix = "wallpaper";
					} else {
						filePrefix = "wallpaper";
						fileExt = ".jpg";
					}
				} else {
					if (dstFilename != null && !"".equals(dstFilename)) {
						filePrefix = dstFilename;
					} else {
						filePrefix = "image";
						fileExt = ".jpg";
					}
				}

				File dstFolder;
				// API 8 and later use the platform's public Pictures directory. Older versions
				// build the same Pictures/Green Homes path under the external storage root by
				// hand.
				if (Build.VERSION.SDK_INT >= 8) {
					dstFolder = new File(
							android.os.Environment
									.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
							File.separator + "Green Homes");
				} else {
					dstFolder = new File(
							android.os.Environment
									.getExternalStorageDirectory()
									+ File.separator
									+ "Pictures"
									+ File.separator
									+ "Green Homes");
				}

				// mkdirs also creates missing parent folders. Its result is not checked, so a
				// failed create only surfaces later as an IOException during the copy.
				if (!dstFolder.exists()) {
					dstFolder.mkdirs();
				}

				if (dstFolder != null) {
					dstPath = dstFolder.getAbsolutePath();
				}

				if (dstPath != null) {
					// uniqueFileUrl returns a file URI. Its path becomes the target File, and the
					// URI itself is what this method returns.
					scanUrl = uniqueFileUrl(dstPath, filePrefix, fileExt);
					Uri scanUri;
					if (scanUrl != null) {
						scanUri = Uri.parse(scanUrl);
						if (scanUri != null) {
							pictureFile = new File(scanUri.getPath());
						}
						imageUri = scanUri;
					}
				}

				if (pictureFile != null) {
					AssetManager assetManager = getResources().getAssets();

					try {
						// An IOException from opening or copying the asset is printed and null is
						// returned.
						AssetFileDescriptor afd = assetManager.openFd(src);
						copyAssetToFile(afd, pictureFile);

						// The media-scanner broadcast asks the system to index the new file, so
						// the media store and gallery apps can find it.
						Intent mediaScan = new Intent(
								"android.intent.action.MEDIA_SCANNER_SCAN_FILE",
								imageUri);
						sendBroadcast(mediaScan);

					} catch (IOException e) {
						e.printStackTrace();
						imageUri = null;
					}
				}

			}
		}
		return imageUri;
	}

	// Helper method just to make unique file path - provides unique file url
	// given file name and folder.
	private static String uniqueFileUrl(String folder, String prefix,
			String extension) {
		String uniqueUrl = "";
		String uniqueName = "";
		uniqueName = prefix + extension;

		File file = new File(folder, uniqueName);

		int sequence = 0;
		while (file.exists())
		{
			sequence++;
			uniqueName = prefix + sequence + extension;
			file = new File(folder, uniqueName);
		}

		uniqueUrl = "file://" + folder + File.separator + uniqueName;

		return uniqueUrl;
	}

	/**
	 * Check if external storage permission has been granted. If so, just
	 * proceed to set wallpaper action. Otherwise ask for the permission.
	 */
	private final static int WRITE_EXTERNAL_STORAGE_WALLPAPER_RESULT = 2;
	/**
	 * Request code read by the rationale dialog's listener. requestStoragePermission always sets
	 * it to 2 before the dialog can fire.
	 */
	private int storagePermissionRequestCode;

	/**
	 * If write permission is already granted, the current page becomes the wallpaper at once.
	 * Otherwise the answer arrives later in onRequestPermissionsResult under code 2, which applies
	 * whatever page is current at that moment.
	 */
	private void requestStoragePermission() {
		storagePermissionRequestCode = WRITE_EXTERNAL_STORAGE_WALLPAPER_RESULT;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Only the positive button sends the permission request; any other button
						// value does nothing.
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery84557_Content.this,new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, storagePermissionRequestCode);
							break;
						}
					}
				};
				new android.support.v7.app.AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			} else {
				ActivityCompat.requestPermissions(this,new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_EXTERNAL_STORAGE_WALLPAPER_RESULT);
			}
		} else {
			applyPhotoAsWallpaper(photoPager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Only code 2 is handled here. A denied or cancelled request, where grantResults is empty,
		// does nothing, and all other codes go to the superclass.
		switch (requestCode) {
		case WRITE_EXTERNAL_STORAGE_WALLPAPER_RESULT: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				applyPhotoAsWallpaper(photoPager.getCurrentItem());
			}
			break;
		}
		default: {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
		}
	}

	/**
	 * Private method to set captions in fragment, animated if appropriate
	 * 
	 * @param fragmentIndex
	 *            record that needs its captions updated
	 * @param setEnabled
	 *            whether captions are enabled
	 */
	private void setFragmentCaptions(int fragmentIndex, boolean setEnabled,
			boolean animate) {
		// Out-of-range indices such as -1 or getCount are ignored. Going through instantiateItem
		// returns the held fragment or builds one, and also records it in fragmentRefs.
		if (fragmentIndex >= 0 && fragmentIndex < adapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) adapter
					.instantiateItem(photoPager, fragmentIndex);
			if (fragment != null) {
				fragment.setCaptionVisible(setEnabled, animate);
			}
		}
	}

	/*
	 * Copies an asset to a file through buffered streams
	 */
	private static void copyAssetToFile(AssetFileDescriptor input, File output)
			throws IOException {
		InputStream fis = null;
		OutputStream fos = null;

		try {
			// Copies in 8 KB chunks until read returns -1. Both streams are closed in finally,
			// input first, and any failure is printed and then rethrown to the caller.
			byte[] buffer = new byte[8192];
			fis = new BufferedInputStream(input.createInputStream());
			fos = new BufferedOutputStream(new FileOutputStream(output));
			int count;

			while ((count = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/*
	 * Constructs share intent for the photo at the given position.
	 */
	private Intent createShareIntent(int position) {
		Intent imageShareIntent = null;
		// Returns null when sharing is off or the index has no file. The stream URI is the
		// FileAssetProvider authority followed by the asset path, and the type is always
		// image/jpeg whatever the file's extension.
		if (shareEnabled) {
			if (shareEnabled) {
				imageShareIntent = new Intent(Intent.ACTION_SEND);
				imageShareIntent.setType("image/jpeg");
				String idPath = getPhotoPath(position);
				if (idPath != "") {
					String idPathFull = "content://landator.green.homes.provider.FileAssetProvider/" + idPath;
					Uri id = Uri.parse(idPathFull);
					imageShareIntent.putExtra(Intent.EXTRA_STREAM, id);
				} else
				{
					imageShareIntent = null;
				}
			}

			if (imageShareIntent != null) {
				// The chooser makes the system ask for a target every time, using share_using as
				// its title.
				imageShareIntent = Intent.createChooser(imageShareIntent,
						getString(R.string.share_using));
			}

		}
		return imageShareIntent;
	}

	/*
	 * Gets image path for given image at index in the array of images.
	 */
	private String getPhotoPath(int i) {
		// Returns the folder-prefixed asset path for a valid index, and an empty string for a
		// negative or too-large index; callers check for that empty value to skip the work.
		String[] filePaths = getResources().getStringArray(
				R.array.Gallery84557_photo_files);
		String idPath = "";
		if (i >= 0 && i < filePaths.length && !"".equals(filePaths[i])) {
			idPath = "Gallery84557/gallery_582124_182190_84557/"
					+ filePaths[i];
		}
		return idPath;
	}

	/**
	 * Sets photo at the given position as Android's wallpaper
	 * 
	 * @param position
	 *            position of photo to be set as wallpaper
	 */
	private void applyPhotoAsWallpaper(int position) {
		if (wallpaperEnabled) {
			int currentAPIVersion = android.os.Build.VERSION.SDK_INT;

			// Below API 9, when ManufacturerHelper reports no attach-data support, the asset
			// stream goes straight to WallpaperManager. wallpaperPending is raised first so that
			// the broadcast that follows produces the success toast.
			if (currentAPIVersion < android.os.Build.VERSION_CODES.GINGERBREAD && !ManufacturerHelper.supportsSetAsChooser()) {
				try {
					String idPath = getPhotoPath(position);

					if (idPath != "") {
						wallpaperPending = true;
						// Set wallpaper
						InputStream is = getResources().getAssets().open(idPath);
						try {
							WallpaperManager.getInstance(this).setStream(is);
						} finally {
							is.close();
						}
					}
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG).show();
				}
			} else {

				if (wallpaperEnabled) {

					Uri imageUri = null;

					// Copy to external storage to allow Set as wallpaper
					// activity and export to other apps.
					String idPath = getPhotoPath(position);

					if (idPath != "") {

						Uri exportedUri = exportPhotoToPictures(position,
								wallpaperEnabled);
						if (exportedUri == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper,
									Toast.LENGTH_LONG).show();
							return;
						}

						// Look up the copied file in the media store
						File imageFile = new File(exportedUri.getPath());
						String imageFilePath = imageFile.getAbsolutePath();

						// Finds the media store row whose DATA column equals the exported path.
						// Scanning happens asynchronously, so when no row exists yet but the file
						// does, a row is inserted by hand instead.
						Cursor cursor = getContentResolver()
								.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										new String[] { MediaStore.Images.Media._ID },
										MediaStore.Images.Media.DATA + "=? ",
										new String[] { imageFilePath }, null);
						if (cursor != null && cursor.moveToFirst()) {
							// Appending the row id to the images collection URI gives that image's
							// content URI; for id 42 it ends in /42.
							int id = cursor
									.getInt(cursor
											.getColumnIndex(MediaStore.MediaColumns._ID));
							imageUri = Uri
									.withAppendedPath(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											String.valueOf(id));
						} else if (imageFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA,
									imageFilePath);

							imageUri = getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											values);
						}
						if (cursor != null) {
							cursor.close();
						}

						if (imageUri != null) {
							final String imageType = "image/*";
							// The attach-data chooser lets the user pick an app to use the image,
							// such as a wallpaper setter. This path never raises wallpaperPending,
							// so it shows no success toast.
							Intent setAs = new Intent(
									Intent.ACTION_ATTACH_DATA);
							setAs.setDataAndType(imageUri, imageType);
							setAs.putExtra("mimeType", imageType);

							Intent wrapper = Intent
									.createChooser(
											setAs,
											getString(R.string.set_as_chooser_title));
							wrapper.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							try {
								startActivity(wrapper);
							} catch (ActivityNotFoundException anfe) {
								// No activity can handle the intent: show a
								// device specific message or set the wallpaper directly
								if (ManufacturerHelper.hasWallpaperFallback()) {
									ManufacturerHelper
											.openWallpaperFallback(this);
								} else {
									try {
										String idPathFallback = getPhotoPath(position);

										if (idPathFallback != "") {
											try {
												wallpaperPending = true;
												// Set wallpaper
												InputStream is = getResources()
														.getAssets()
														.open(idPathFallback);
												try {
													WallpaperManager.getInstance(
															Gallery84557_Content.this)
															.setStream(is);
												} finally {
													is.close();
												}
											} catch (IOException e) {
												wallpaperPending = false;
												Toast.makeText(
														Gallery84557_Content.this,
														R.string.failed_to_set_wallpaper,
														Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException npe) {
										// Nothing to do if the fallback fails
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
	 * Set in onCreate before the adapter exists, so getItem passes the real cache to each
	 * fragment.
	 */
	private BitmapCache imageCache = null;

	/**
	 * Receiver which listens for wallpaper set intents and shows a toast
	 * message when wallpaper is set
	 */
	private final BroadcastReceiver wallpaperSetReceiver = new WallpaperSetReceiver();

	// Wallpaper related variables
	/**
	 * Raised just before this screen changes the wallpaper directly, and lowered by the receiver
	 * or when setting fails.
	 */
	private boolean wallpaperPending = false;

	private boolean restorePositionFromIntent = true;
	/**
	 * Read once per instance from AppConfig. It gates the context menu entry, the options menu
	 * entry and applyPhotoAsWallpaper.
	 */
	private boolean wallpaperEnabled = !AppConfig.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsByDefault = true;

	/**
	 * The global caption setting applied to every page. It is saved under CAPTION_STATE and read
	 * back in onCreate and onRestoreInstanceState, with true as the default when the key is
	 * missing.
	 */
	private boolean captionsVisible = captionsByDefault;

	private static final String CAPTION_STATE = "CaptionState";

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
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

	@Override
	protected boolean isParentReachable()
	{
		// Reports the parent as reachable only when themeHelper says the material feature is
		// enabled for this context.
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

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group ids mirror onCreateContextMenu: 1 is wallpaper, 2 is accepted but does nothing,
		// and 3 is share. The action always applies to the page currently shown.
		boolean returnValue = false;

		final int position = photoPager.getCurrentItem();

		if (position != ListView.INVALID_POSITION) {
			returnValue = true;
			switch (item.getGroupId()) {
			case 1: // WALLPAPER
				if (wallpaperEnabled) {
					requestStoragePermission();
				}
				break;
			case 2: // COPY TO CLIPBOARD Disabled
				break;
			case 3: // SHARE
				if (shareEnabled) {
					Intent intent = createShareIntent(position);
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			default:
				returnValue = super.onContextItemSelected(item);
				break;
			}
		} else {
			returnValue = super.onContextItemSelected(item);
		}
		return returnValue;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery84557_activity_title);

		if (savedInstanceState != null) {
			// After recreation the saved caption state wins over captionsByDefault.
			captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE,
					true);
		} else {
			captionsVisible = captionsByDefault;
		}

		imageCache = BitmapCache.getInstance(this);

		// Create intent filter for the wallpaper used, and register receiver
		IntentFilter wallpaperFilter = new IntentFilter(
				Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperSetReceiver, wallpaperFilter);

		// Initialize a new instance of PhotoPagerAdapter
		adapter = new PhotoPagerAdapter(getSupportFragmentManager());

		photoPager = (PhotoViewPager) findViewById(R.id.pager);

		// The 20 dp gap between pages is converted to pixels for the current density, for example
		// 40 px at density 2.0.
		float pageMarginDp = 20;

		int pageMarginPx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, pageMarginDp, getResources()
						.getDisplayMetrics());

		photoPager.setPageMargin(pageMarginPx);

		photoPager.setAdapter(adapter);

		photoPager.setOnPageChangeListener(this);

		// The launching intent may carry index_position. A missing extra or -1 (INVALID_POSITION)
		// leaves the first page, and passing false to setCurrentItem jumps there without
		// animation.
		if (restorePositionFromIntent) {
			Bundle bundle = getIntent().getExtras();
			int fragmentIndex = -1;

			if (bundle != null) {
				fragmentIndex = bundle.getInt("index_position",
						ListView.INVALID_POSITION);
			}

			if (fragmentIndex != ListView.INVALID_POSITION) {
				photoPager.setCurrentItem(fragmentIndex, false);
			}
		}

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout,
				AdConfig.Placement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Every entry has item id 0, so onContextItemSelected can tell them apart only by group
		// id.
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		// Add the Share button
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The captions and wallpaper entries from the inflated menu are removed when those
		// features are off. Share is added in code, always shown as an action, and given the share
		// icon.
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (captionsByDefault == false) {
				menu.removeItem(R.id.captions);
			}

			if (wallpaperEnabled == false) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			MenuItem item = menu.add(0, R.id.share, 0,
					R.string.options_menu_share);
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
		// Balances the registerReceiver in onCreate; skipping it would leak the receiver.
		unregisterReceiver(wallpaperSetReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemHandled = true;
		switch (item.getItemId()) {
		case R.id.share: // SHARE
		{
			Intent intent = createShareIntent(photoPager.getCurrentItem());
			startActivity(intent);
		}
			break;
		case R.id.captions:

			// The visible page gets the new setting with animate true, so only one fragment
			// animates. Other live pages in fragmentRefs just update their display, and
			// cleared references are skipped.
			captionsVisible = !captionsVisible;

			int visibleItemPosition = photoPager.getCurrentItem();

			setFragmentCaptions(visibleItemPosition, captionsVisible, true);

			for (int i = 0; i < adapter.getCount(); i++) {
				WeakReference<Fragment> wr = adapter.fragmentRefs.get(i);
				PhotoViewerFragment fragment = null;
				if (wr != null) {
					fragment = (PhotoViewerFragment) wr.get();
				}
				if (i != visibleItemPosition && fragment != null) {
					fragment.setCaptionVisible(captionsVisible, false);
				}
			}
			break;
		case R.id.set_as_wallpaper:
			// Unlike the context menu, this path does not check wallpaperEnabled. It relies on the
			// item having been removed from the menu when the feature is off.
			requestStoragePermission();
			break;
		default:
			itemHandled = super.onOptionsItemSelected(item);
			break;
		}
		return itemHandled;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore UI state using savedInstanceState bundle
		if (savedInstanceState != null) {
			// captionsVisible is read before the superclass restores the fragments, with the same
			// default of true as onCreate.
			captionsVisible = savedInstanceState
					.getBoolean(CAPTION_STATE, true);
		}
		// Call superclass to restore the fragment UI state and the
		// children's UI state
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);

		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		if (savedInstanceState != null) {
			savedInstanceState.putBoolean(CAPTION_STATE, captionsVisible);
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
		// The photo_main layout must contain the PhotoViewPager with id pager and the LinearLayout
		// contentAdLayout, both cast in onCreate.
		setContentView(R.layout.photo_main);
	}

}
