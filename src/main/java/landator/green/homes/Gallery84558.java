package landator.green.homes;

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
import android.provider.BaseColumns;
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

public class Gallery84558 extends AndromoActivity
{
	ThumbnailAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	// Theme color, resolved on first creation
	int themeColor = -1;

    // Permission request code and the item waiting for the storage permission
    int permissionRequestCode;
    private int pendingItemId;

	private int lastPosition = -1;

	// Track wallpaper and share configuration settings
	private boolean wallpaperEnabled = !AppConfig.isWallpaperDisabled();
	private boolean shareEnabled = true;

    // Marks if setting a wallpaper is still pending
    private boolean wallpaperPending = false;

    // Broadcast receiver to detect when setting a wallpaper has completed.
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	// Control output layout properties
	private int thumbnailSize = 0;
	private int columnCount = 0;
	private int layoutType = 1;

	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();


	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

        // Listen for when the wallpaper has been changed in order to display a success toast
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver( wallpaperReceiver, filter );

		// Get theme color
		if ( themeColor == -1 ) { themeColor = ThemeHelper.getThemeColor( this ); }

        setToolbarTitle( R.string.Gallery84558_activity_title );

		recyclerView = (RecyclerView) this.findViewById( R.id.recycler );

		if ( this.recyclerView != null ) {
			Display display = ( (WindowManager) this.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
			// Base thumbnail dimension: a third of the smaller screen side
			thumbnailSize = Math.min( ( display.getWidth() / 3 ), ( display.getHeight() / 3 ) );
			// Calculate column count
			columnCount = display.getWidth() / thumbnailSize;
			// Refine column count
			if ( columnCount < ( display.getWidth() / (double) thumbnailSize ) ) { columnCount += 1; }
			// Recalculate optimal thumbnail size for given column count
			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize( true );

			// Set the layout type and assign it to the RecyclerView
		    switch ( layoutType ) {
                case 0:	{ layoutManager = new LinearLayoutManager( this ); break; }
                // The span count comes from the computed columnCount, so it matches the thumbnail
                // size set in each holder.
                case 1:	{ layoutManager = new GridLayoutManager( this, columnCount ); break; }
                default: { layoutManager = new LinearLayoutManager( this ); }
			}
			recyclerView.setLayoutManager( layoutManager );

			// create an Object for Adapter
			adapter = new ThumbnailAdapter( this );

			// Add display decoration per layout type
			switch ( layoutType ) {
				case 1: { recyclerView.addItemDecoration( new GridSpacingDecoration( this ) ); break; }
			}

			// set the adapter object to the Recyclerview
			recyclerView.setAdapter( adapter );
		}

		// Load an ad into the banner layout.
		AdLoader.loadAd( this, (LinearLayout) findViewById( R.id.contentAdLayout ) );

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray( R.array.activity_000_classes );
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return themeHelper.isThemeActive( this, "material" );
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		return super.onOptionsItemSelected( item );
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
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
        unregisterReceiver( wallpaperReceiver );
	}

	/**
	 * This Adapter populates a RecyclerView with items by tying a View Holder to an
	 * individual photo. The output display consists of a series of thumbnails which the
	 * user can click on, in order to go to the full featured view.
	 *
	 * Each thumbnail gets an onClick listener and, when enabled, a context
	 * menu for set as wallpaper and share photo operations.
	 */
	public final class ThumbnailAdapter extends RecyclerView.Adapter {
		// Pointer to the current application context
		private Context context;
		// Layout renderer
		private final LayoutInflater inflater;
		// Cached image loader
		private BitmapCache imageLoader = null;
		// Load photo filenames from resource arrays
		int photoFilesArrayId = R.array.Gallery84558_photo_index_files;
		// Load static resources
		Resources resources = Gallery84558.this.getResources();
		// Store photo thumbnail filenames
		String[] photoFiles = resources.getStringArray( photoFilesArrayId );

		public ThumbnailAdapter( Context context ) {
			this.context = context;
			this.inflater = LayoutInflater.from( context );
			this.imageLoader = BitmapCache.getInstance(context); // get the defult image cache
		}

		@Override
		public int getItemCount() {
			// set the size of the array lists
			return photoFiles.length;
		}

		/**
		 * Generate a view holder for subsequent RecyclerView rows
		 * @param viewGroup The root view group of the new content
		 * @param i Row index
		 * @return RecyclerView.ViewHolder
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i ) {
			View itemView = LayoutInflater.
					from(viewGroup.getContext()).
					inflate(R.layout.index_grid_entry, viewGroup, false);
			return new ThumbnailHolder(itemView);
		}

		/**
		 * Load the thumbnail view for the given row of the RecyclerView
		 * @param holder View holder reference
		 * @param i Row index
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

			if ( thumbnailHolder != null ) {

				if ( thumbnailHolder.thumbnail != null ) {

					// The same prefixed path is used as the cache key and as the view tag. A tag
					// left set marks the view as still waiting for the asynchronous load.
					String thumbnailUri = "Gallery84558/gallery_582124_182190_84558/" + photoFiles[i];

					// load the thumbnail and cache it as well
					ThumbnailLoadTask thumbnailTask = new ThumbnailLoadTask( thumbnailHolder.thumbnail, thumbnailUri );
					thumbnailHolder.thumbnail.setTag( thumbnailUri );
					BitmapDrawable drawable = imageLoader.getDrawable( thumbnailUri, thumbnailTask );
					if ( drawable != null ) {
						thumbnailHolder.thumbnail.setImageDrawable( drawable );
						// If the drawable was already cached it is shown at once, and the tag is
						// cleared so that no pending load is linked to this view.
						thumbnailHolder.thumbnail.setTag( null );
					}

				}

			}

		}

		/**
		 * Implements a RecyclerView view holder for a single thumbnail per element in the list
		 */
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener,
				View.OnCreateContextMenuListener {

			ImageView thumbnail = null;

			public ThumbnailHolder( View itemView ) {
				super( itemView );

				itemView.setOnClickListener( this );
				// The context menu is attached only when at least one of its actions is enabled,
				// so a long press does nothing otherwise.
				if ( Gallery84558.this.wallpaperEnabled || Gallery84558.this.shareEnabled ) {
					itemView.setOnCreateContextMenuListener( this );
				}

				thumbnail = (ImageView) itemView.findViewById( R.id.thumbnail );
				if ( thumbnail != null ) {
					// Every thumbnail gets the square size computed in onCreate, which matches the
					// grid's column width.
					thumbnail.setLayoutParams( new LinearLayout.LayoutParams( Gallery84558.this.thumbnailSize, Gallery84558.this.thumbnailSize ) );
				}
			}

			@Override
			public void onClick( View view ) {
				int position = getAdapterPosition();
				Class activityClass = null;
				try {
					// The content activity is resolved by name at runtime. If the class is absent,
					// the click does nothing.
					activityClass = Class.forName( "landator.green.homes.Gallery84558_Content" );
					ContentLauncher.launch(
							Gallery84558.this,
							new Intent( Gallery84558.this, activityClass )
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
							.putExtra( "index_position", position )
					);
				} catch ( ClassNotFoundException e ) {
					// Do nothing: Content class cannot be found
				}
			}

			@Override
			public void onCreateContextMenu( ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo ) {
				int position = getAdapterPosition();
				// Add context menu
				menu.setHeaderTitle( R.string.photo_context_menu_title );
				if ( Gallery84558.this.wallpaperEnabled ) {
					// The item id carries the photo position. onContextItemSelected reads it back
					// to pick the photo.
					menu.add( 1, position, 0, R.string.photo_context_menu_wallpaper );
				}
				if ( Gallery84558.this.shareEnabled ) {
					menu.add( 3, position, 0, R.string.photo_context_menu_share );
				}
			}

		}

	}

	/**
	 * Handles the result of the storage permission request made before
	 * setting a wallpaper.
	 *
	 * @param requestCode main permissions request code
	 * @param permissions list of permissions to request the user accept
	 * @param grantResults list of responses from the user responding the request
	 */
	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
		switch (requestCode) {
			case 2: {
				// Check if the permission was granted
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
					// Permission has been granted - set the media as a wallpaper.
					setWallpaper( pendingItemId );
				}
				break;
			}
			default:
				// The requestCode doesn't match any of the codes, let super handle it.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Handles the context menu actions for setting the selected photo as
	 * wallpaper or sharing it.
	 *
	 * @param item The selected context menu item; its id is the photo index.
	 */
	@Override
	public boolean onContextItemSelected( MenuItem item ) {
		boolean returnValue = true;
		int itemId = item.getItemId();
		// Menu item ids are the adapter positions added in onCreateContextMenu. A value of -1
		// means no position, so the item is left to the superclass.
		if ( itemId != -1 ) {
			Intent shareIntent = null;
			// Group ids match those used in onCreateContextMenu: 1 is wallpaper and 3 is share.
			switch ( item.getGroupId() ) {
				// Set as wallpaper
				case 1: {
					if ( Gallery84558.this.wallpaperEnabled ) {
						// The request code and the item are stored because the permission answer
						// arrives later, in onRequestPermissionsResult. That method only handles
						// code 2 and reads pendingItemId to know which photo to apply.
						permissionRequestCode = 2; pendingItemId = itemId;
                        // Check if user has permission to write to public storage
                        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(
                                        Gallery84558.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                );
                        // Processing by default, but halt if requesting user permission to write to storage
                        boolean doContinue = true;
                        // Without the permission, the wallpaper is not set here. It is set from
                        // onRequestPermissionsResult once the user grants access, or not at all if
                        // the user declines.
                        if ( hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED ) {
                            // Should we show an explanation?
                            if ( ActivityCompat.
                                    shouldShowRequestPermissionRationale(
                                            Gallery84558.this,
                                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    )
                            ) {
                                // Show an expanation to the user *asynchronously*
                                // After the user sees the explanation, try again to request the permission
                                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick( DialogInterface dialog, int which ) {
                                        switch ( which ) {
                                            // Only the positive button requests the permission.
                                            // Any other button leaves the wallpaper unset.
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Yes - prompt user to permit storage
                                                ActivityCompat.requestPermissions(
                                                        Gallery84558.this,
                                                        new String[] {
                                                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                        },
                                                        permissionRequestCode
                                                );
                                                break;
                                            default:
                                                // No: do nothing
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this).
                                        setMessage( getString( R.string.file_save_permission_request ) ).
                                        setPositiveButton( android.R.string.ok, okListener ).
                                        setNegativeButton( android.R.string.cancel, okListener ).
                                        create().show();
                                // Processing stopped pending user response
                                doContinue = false;
                            } else {
                                // Request the permission
                                ActivityCompat.requestPermissions(
                                        this,
                                        new String[] {
                                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        },
                                        permissionRequestCode
                                );
                                // Processing stopped pending user response
                                doContinue = false;
                            }
                        }
                        // This is reached with doContinue true only when the permission was
                        // already granted.
                        if ( doContinue ) {
                            // Permission is available, proceed with setting wallpaper.
                            setWallpaper( pendingItemId );
                        }
					}

					break;
				}
				// Nothing to do for this group
				case 2: {
					break;
				}
				// Set the share intent
				case 3: {
					if ( Gallery84558.this.shareEnabled ) {
						String photoUrl = "";
						// Share photo

							// Configure the sharing activity
							shareIntent = new Intent( Intent.ACTION_SEND );
							shareIntent.setType( "image/jpeg" );

							// Uses the same position-based path as the wallpaper flow. The stream
							// URI points at the app's asset provider rather than at a copied file.
							photoUrl = getAssetPath( itemId);

							if ( photoUrl != "" ) {
								shareIntent.putExtra(
										Intent.EXTRA_STREAM,
										Uri.parse(
												"content://landator.green.homes.provider.FileAssetProvider/" + photoUrl
										)
								);

								// Convert the sharing Intent into a viewable chooser Intent
								shareIntent = Intent.createChooser( shareIntent, getString( R.string.share_using ) );

							} else {
								shareIntent = null;
							}
					}

					// shareIntent stays null when sharing is disabled or the asset path is empty,
					// so no activity is started in those cases.
					if ( shareIntent != null ) {
						startActivity( shareIntent );
					}

					break;
				}
				// Let super handle anything else
				default: {
					returnValue = super.onContextItemSelected( item );
					break;
				}
			}
		} else { returnValue = super.onContextItemSelected( item ); }

		return returnValue;
	}

	/**
	 * Copies the selected photo to the Pictures/Green Homes/ directory on the device.
	 *
	 * @param position The position in the photo list
	 * @return URI to the file that was created, or null if the copy failed
	 */
	private Uri copyToPictures( int position , boolean forWallpaper ) {
		Uri uri = null;
		File destinationFile = null;
		// An empty path means the photo array has an empty entry at this position. In that case
		// nothing is copied and null is returned.
		String sourcePath = getAssetPath( position );
		if ( sourcePath != "" ) {
			uri = Uri.parse( sourcePath );
			if ( uri != null ) {
				// Get the source file name and extension
				String sourceFilename = uri.getLastPathSegment();
				String fileExt = sourceFilename.substring( sourceFilename.lastIndexOf( "." ) );
				// Use a default name if no file name was specified
				if ( forWallpaper ) {
					if ( sourceFilename != null && !"".equals( sourceFilename ) ) {
						fileExt = sourceFilename.substring( sourceFilename.lastIndexOf( "." ) );
						sourceFilename = "wallpaper";
					} else {
						sourceFilename = "wallpaper";
						fileExt = ".jpg";
					}
				} else {
					if ( sourceFilename == null || "".equals( sourceFilename ) ) {
						sourceFilename = "image";
						fileExt = ".jpg";
					}
				}
				// Get the Pictures\Green Homes folder on the device
				//    For Android SDKs 8+ (Android 2.2+), use the public pictures directory
				File pictures;
				if ( Build.VERSION.SDK_INT >= 8 ) {
					pictures = new File(
							Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ),
							File.separator + "Green Homes"
					);
				} else {
					pictures = new File(
							Environment.getExternalStorageDirectory() + File.separator +
									"Pictures" + File.separator + "Green Homes"
					);
				}
				// The folder is created on first use so that the unique-name check and the file
				// copy have a directory to work in.
				if ( ! pictures.exists() ) {
					pictures.mkdirs();
				}
				String tempUri = pictures.getAbsolutePath();
				if (tempUri != null) {
					tempUri = buildUniqueFileUri(tempUri, sourceFilename, fileExt);
				}
				if ( tempUri != null ) {
					uri = Uri.parse( tempUri );
					if ( uri != null ) {
						destinationFile = new File(uri.getPath());
					}
				} else {
					uri = null;
				}
				if ( destinationFile != null ) {
					try {
						// Open the photo from the assets
						AssetFileDescriptor descriptor =
								getResources().getAssets().openFd( sourcePath );
						// Copy the bytes from the asset to the new file
						copyAsset(descriptor, destinationFile);
						// Tell downstream services in media to index the newly-created asset
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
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
	 * Facilitates setting the selected asset as the device wallpaper.
	 *
	 * @param position The position in the photo list
	 */
	private void setWallpaper( int position ) {

		if ( Gallery84558.this.wallpaperEnabled ) {

			// On SDK levels below 9, unless the manufacturer helper asks for the set-as intent,
			// the asset stream goes straight to WallpaperManager with no copy and no chooser.
			if ( Build.VERSION.SDK_INT < 9 && !ManufacturerHelper.supportsSetAsChooser() ) {
				String wallpaperUrl = "";
				wallpaperUrl = getAssetPath( position );
				if ( wallpaperUrl != "" ) {
					try {
						// Set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast
						// finds it true and shows the success toast. It is cleared again on
						// failure so that an unrelated wallpaper change shows no toast.
						wallpaperPending = true;
						InputStream wallpaperStream = getResources().getAssets().open( wallpaperUrl );
						try {
							WallpaperManager.getInstance( this ).setStream( wallpaperStream );
						} finally {
							wallpaperStream.close();
						}
					} catch ( IOException e ) {
						wallpaperPending = false;
						Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
					}
				}
			} else {
				if ( Gallery84558.this.wallpaperEnabled ) {
					String wallpaperUrl = "";
					wallpaperUrl = getAssetPath( position );
					if ( wallpaperUrl != "" ) {
						// The asset is copied to Pictures first because the set-as chooser needs a
						// MediaStore content URI, not an asset path.
						Uri targetUri = copyToPictures( position, Gallery84558.this.wallpaperEnabled );
						if ( targetUri == null ) {
							Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
							return;
						}
						Uri wallpaperUri = null;
						String path = new File( targetUri.getPath() ).getAbsolutePath();
						ContentResolver contentResolver = Gallery84558.this.getContentResolver();
						// Looks for an existing MediaStore row with the same file path so that its
						// content URI can be reused.
						Cursor cursor = contentResolver.query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { BaseColumns._ID },
								MediaStore.Images.Media.DATA + "=? ",
								new String[] { path },
								null
						);
						if ( cursor != null && cursor.moveToFirst() ) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							wallpaperUri = Uri.withAppendedPath(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									String.valueOf(id)
							);
						} else {
							// If the scanner has not indexed the file yet, a row is inserted
							// directly. The file must already exist on disk for this to happen.
							File imageFile = new File(path);
							if (imageFile.exists()) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, path);
								wallpaperUri = contentResolver.insert(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
								);
							}
						}
						if ( cursor != null ) {
							cursor.close();
						}

                        if ( wallpaperUri != null ) {
                            // Set as wallpaper
                            Intent setAsIntent = new Intent( Intent.ACTION_ATTACH_DATA );
                            setAsIntent.setDataAndType( wallpaperUri, "image/*" );
                            setAsIntent.putExtra( "mimeType", "image/*" );
                            Intent chooser = Intent.createChooser( setAsIntent, getString( R.string.set_as_chooser_title ) );
                            // Started with a new task flag for the chooser. If no activity can
                            // handle it, the code falls through to the manufacturer fallback or to
                            // a direct stream set.
                            chooser.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                            try {
                                startActivity( chooser );
                            } catch ( ActivityNotFoundException anf ) {
                                // Device-specific handling of the wallpaper setting activity
                                if ( ManufacturerHelper.hasWallpaperFallback() ) {
                                    ManufacturerHelper.openWallpaperFallback( this );
                                } else {
                                    try {
                                        if ( wallpaperUrl != "" ) {
                                            try {
                                                wallpaperPending = true;
                                                InputStream wallpaperStream = getResources().getAssets().open( wallpaperUrl );
                                                try {
                                                    WallpaperManager.getInstance( this ).setStream( wallpaperStream );
                                                } finally {
                                                    wallpaperStream.close();
                                                }
                                            } catch ( IOException e ) {
                                                wallpaperPending = false;
                                                Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                                            }
                                        }
                                    } catch ( NullPointerException npe ) {
                                        // Ignored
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
	 * Implements a BroadcastReceiver that displays a toast once a pending wallpaper
	 * change action has completed.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a wallpaper change started from this screen produces a toast. The flag is reset
			// so that one change shows one toast.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

    /**
     * This method builds the asset path of a photo
     *
     * @param position the position of the photo in the list
     * @return the asset path of the photo, or an empty string
     */
    private String getAssetPath(int position) {

        Resources resources = this.getResources();
        // This reads the full photo array, which is a different resource from the thumbnail array
        // used by the adapter. Both are indexed by the same position.
        String[] photoFiles = resources.getStringArray(R.array.Gallery84558_photo_files);
        String sourcePath = "";
        if (!"".equals(photoFiles[position])) {
            sourcePath = "Gallery84558/gallery_582124_182190_84558/" + photoFiles[position];
        }
        return sourcePath;

    }

    /**
     * Builds a unique file path for an asset based on the base path specified, taking
     * into consideration base path, base filename, and extension
     *
     * @param basePath      The destination path
     * @param baseFilename  The base filename to append an index to, if there is a conflict
     * @param fileExtension The file extension to use
     * @return String path with a unique filename
     */
    private static String buildUniqueFileUri(String basePath, String baseFilename, String fileExtension) {
        String result = baseFilename + fileExtension;
        File destinationFile = new File(basePath, result);
        // Append an increasing index until the file name is unused
        int fileIndex = 0;
        // Worked example: if wallpaper.jpg and wallpaper1.jpg both exist, the loop settles on
        // wallpaper2.jpg.
        while (destinationFile.exists()) {
            fileIndex++;
            result = baseFilename + fileIndex + fileExtension;
            destinationFile = new File(basePath, result);
        }
        // Build the file absolute path from the calculated URI
        result = "file://" + basePath + File.separator + result;
        return result;
    }

    /**
     * Given a source file descriptor and a destination file, this routine will
     * pass the byte stream through the source and into the destination (i.e. copy
     * the file).
     *
     * @param source      The asset to read from
     * @param destination The file to write to
     * @throws IOException if reading, writing or closing fails
     */
    private static void copyAsset(AssetFileDescriptor source, File destination) throws IOException  {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            // The 8 KB buffer bounds the memory used per read, whatever the asset size.
            byte[] scratch = new byte[8192];
            int bytesRead;
            in = new BufferedInputStream( source.createInputStream() );
            out = new BufferedOutputStream( new FileOutputStream( destination ) );
            while ( ( bytesRead = ( in.read( scratch ) ) ) != -1 ) {
                out.write( scratch, 0, bytesRead );
            }
        } catch ( IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed here whether or not the copy succeeded. A close failure is
            // rethrown to the caller, like a copy failure.
            try {
                if ( in != null ) { in.close(); }
                if ( out != null ) { out.close(); }
            } catch ( IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

}
