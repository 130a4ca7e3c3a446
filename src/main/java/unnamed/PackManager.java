/*
 * Keeps the watch face's global state in static fields: the pack list and its selection, the
 * layout values, and the sprites for the face and hands. setPackNames must run before loadPacks,
 * which sorts those names into free, always-unlocked or paid packs and then appends the faces
 * found in installed plugins. Selection is persisted as one boolean preference per pack name. The
 * constructor creates the sprites, loadPackTextures fills their textures, updateLayout places
 * them, and draw turns the time fields into hand angles.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.lansavan.analogclocksbatterysavewallpaper.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PackManager {
	public static Vector<ClockPack> packs;
	/**
	 * Uniform scale that updateLayout applies to the face and hands; toWorldCoords divides by it,
	 * so it must not be zero.
	 */
	public static float scale;
	public static float offset;
	public static boolean highlight;
	public static ClockfaceRenderer face;
	public static SecondHandSprite secondHand;
	static MinuteHandSprite minuteHand;
	static ArrowSprite hourHand;
	static DateFace overlay;
	public static boolean initialized;
	
	/**
	 * Second-hand style read by draw: 0 hides the hand, 1 or any value below 2 steps in whole
	 * seconds, 2 sweeps with milliseconds, and 3 follows secondsCurve. Any value above 1 also
	 * makes the minute hand include milliseconds.
	 */
	public static byte displayMode = 1;
	
	public static boolean paused;
	
	private static String[] packNames;
	
	private static int packCount = 1;
	
	private static int selectedIndex = -1;
	
	private static boolean useDefaultPack = true;
	
	public static boolean showOverlay;
	
	public static int frameCount;
	
	public static float panX;
	public static float panY;
	public static float offsetX;
	public static float offsetY;
	
	private static int dialOffset;
	/**
	 * Rotation in radians that is added to every hand angle and given to the date overlay;
	 * updateLayout also turns it into dialOffset.
	 */
	public static float angle;
	
	public int hours = -1;
	public int minutes = 0;
	public int seconds = 0;
	public int milliseconds = 0;
	
	public static float worldX;
	public static float worldY;
	
	/**
	 * Evaluated at the millisecond field in display mode 3; the result is added to seconds to
	 * shape the second hand's motion within each second.
	 */
	public static KeyframeTrack< Float > secondsCurve;
	private static float smoothedSeconds;

	/**
	 * The default_pack preference, true when absent, first selects the pack named default_pack;
	 * after that, the first name whose own preference is true overrides it. Example: names [a,
	 * default_pack, b] with b stored true give selectedIndex 2. If nothing matches, the previous
	 * index stays.
	 */
	public static void setPackNames( String[] names ) {
		PackManager.packNames = names;
		packCount = PackManager.packNames.length;
		
		useDefaultPack = App.getInstance().preferences.getBoolean( "default_pack", true );
		
		if ( useDefaultPack ) {
			for ( int i = 0; i < packCount; ++i ) {
				if ( packNames[ i ].equals( "default_pack" ) ) {
					selectedIndex = i;
					break;
				}
			}
		}
		
		for ( int i = 0; i < packCount; ++i ) {
			if ( App.getInstance().preferences.getBoolean( PackManager.packNames[ i ], false ) == true ) {
				selectedIndex = i;
				break;
			}
		}
	}
	
	public static final int getPackCount() {
		return packCount;
	}
	
	/**
	 * Stores the index without checking it and persists one boolean per pack, true only at that
	 * index. An out-of-range index leaves every pack unselected until getSelectedPackInfo resets
	 * the index to 0.
	 */
	public static void selectPack( int index ) {
		PackManager.selectedIndex = index;
		
		int packCount = packs.size();
		for ( int i = 0; i < packCount; ++i ) {
			ClockPack item = packs.get( i );
			if ( i == PackManager.selectedIndex ) {
				item.selected = true;
			} else {
				item.selected = false;
			}
			App.getInstance().preferences.putBoolean( item.packName, item.selected );
		}
	}
	
	/**
	 * Every pack with a matching name is marked selected, and selectedIndex ends on the last
	 * match. With no match the index stays, while every pack is stored as unselected.
	 */
	public static void selectPackByName( String packName ) {
		int packCount = packs.size();
		for ( int i = 0; i < packCount; ++i ) {
			ClockPack item = packs.get( i );
			if ( item.packName.equals( packName ) ) {
				selectedIndex = i;
				item.selected = true;
			} else {
				item.selected = false;
			}
			App.getInstance().preferences.putBoolean( item.packName, item.selected );
		}
	}
	
	public static void selectPluginPack( String pluginPackage ) {
		int packCount = packs.size();
		// found makes only the first pack from the given plugin selected; later faces from the
		// same plugin are stored as false.
		boolean found = false;
		for ( int i = 0; i < packCount; ++i ) {
			ClockPack item = packs.get( i );
			
			if(found) {
				item.selected = false;
			} else if ( item.pluginPackage.equals( pluginPackage ) ) {
				selectedIndex = i;
				item.selected = true;
				found = true;
			} else {
				item.selected = false;
			}
			App.getInstance().preferences.putBoolean( item.packName, item.selected );
		}
	}
	
	public static final int getSelectedIndex() { 
		return selectedIndex; 
	}
	
	/**
	 * Returns null for an empty list and clamps a stale index, such as -1, to 0, writing it back
	 * so later reads agree.
	 */
	public static ClockPack getSelectedPackInfo() {
		if ( packs.size() == 0 ) { 
			return null; 
		}
		if ( selectedIndex >= packs.size() || selectedIndex < 0 ) {
			selectedIndex = 0;
		}
		return packs.get( selectedIndex );
	}
	
	/**
	 * Picks the asset source: a non-empty pluginPackage means the plugin's own assets. If that
	 * plugin's resources cannot be found, it warns, rebuilds the list, falls back to default_pack
	 * and uses the app's assets.
	 */
	public static void loadPackTextures() {
		ClockPack packInfo = getSelectedPackInfo();
		
		if ( packInfo == null ) {
			Log.e( "Pack", "PackItemInfo is null!" );
			return;
		}
		
		AssetManager manager;
		
		if ( !"".equals( packInfo.pluginPackage ) ) {
			Resources res = null;
			PackageManager packageManager = App.context.getPackageManager();
			try {
				res = packageManager.getResourcesForApplication( packInfo.pluginPackage );
			} catch ( PackageManager.NameNotFoundException e ) { 
				e.printStackTrace(); 
			}
			if ( res == null ) {
				App.logger.setContext( App.context );
				App.logger.showWarningIf( "Plugin has no resources!", true );
				
				// The list is rebuilt and the index then points at default_pack, so the paths
				// below use that pack's name.
				loadPacks( App.getInstance().preferences );
				selectPackByName( "default_pack" );
				
				manager = App.context.getAssets();
			} else {
				manager = res.getAssets();
			}
		} else {
			manager = App.context.getAssets();
		}
		
		if ( manager == null ) {
			Toast.makeText( App.context, "Assets is null!", Toast.LENGTH_LONG ).show();
			return;
		}
		
		ClockfaceRenderer.hasMask = false;
		
		if ( selectedIndex < 0 )
			selectedIndex = 0;
		
		// A clockface.jpg means an opaque face, with an optional clockface_mask.jpg beside it;
		// without the jpg, clockface.png is loaded with its last flag set to true. Example path:
		// textures/packs/default_pack/clockface.jpg.
		if ( AssetUtils.exists( manager, "textures/packs/" + packs.get( selectedIndex ).packName + "/clockface.jpg" ) ) {
			ClockfaceRenderer.enabled = false;
			ClockfaceRenderer.faceSprite.load( manager, "textures/packs/" + packs.get( selectedIndex ).packName + "/clockface.jpg", 0, false, false );
			
			if ( AssetUtils.exists( manager, "textures/packs/" + packs.get( selectedIndex ).packName + "/clockface_mask.jpg" ) ) {
				ClockfaceRenderer.maskSprite.load( manager, "textures/packs/" + packs.get( selectedIndex ).packName + "/clockface_mask.jpg", 0, false, false );
				ClockfaceRenderer.hasMask = true;
			}
		} else {
			ClockfaceRenderer.enabled = true;
			ClockfaceRenderer.faceSprite.load( manager, "textures/packs/" + packs.get( selectedIndex ).packName + "/clockface.png", 0, false, true );
		}		
		// arrows.png fills the one Model shared by all three hands, and each hand shows its own
		// slice through its texture offset and width.
		secondHand.texture.load( manager, "textures/packs/" + packs.get( selectedIndex ).packName + "/arrows.png", 0, false, true );
		
		if ( PackInfo.invertedPacks != null )
			DateFace.invert = packs.get( selectedIndex ).dateInverse;
		
		if ( PackInfo.dateOffsets != null ) {
			App.logger.showErrorIf( packs.get( selectedIndex ).packName, false );
			DateFace.scale = packs.get( selectedIndex ).dateOffset;
			DateFace.updateLayout();
		}
		
		DateFace.loadTexture();
	}	
	
	/**
	 * The null checks come before the getTextureId calls, so a missing texture leads to loading
	 * rather than an exception. A negative id also forces a reload; otherwise only the highlight
	 * flags are cleared.
	 */
	public static void refreshPack() {
		if ( secondHand.texture == null
			|| face.faceSprite == null
			|| secondHand.texture.getTextureId() < 0
			|| face.faceSprite.getTextureId() < 0
			|| secondHand.texture.texture == null
			|| face.faceSprite.texture == null ) {
			loadPackTextures();
		} else {
			disableHighlights();
		}
	}
	
	/**
	 * Each name is added exactly once, by the first rule that matches: the free list, then the
	 * always-unlocked list priced "full", and otherwise a paid pack that is unlocked only by the
	 * full purchase or a has_<name> preference. Example: a paid pack x with has_x true is unlocked
	 * and keeps the default price.
	 */
	public static void loadPacks( PreferenceStore preferences ) {
		packs = null;
		packs = new Vector< ClockPack >();
		
		for ( int i = 0; i < packNames.length; ++i ) {
			// Every name adds one entry in order, so list index i matches names index i and the
			// index from setPackNames still applies here.
			boolean selected = i == getSelectedIndex();
			ClockPack packInfo = new ClockPack();
			packInfo.packName = packNames[ i ];
			
			if ( PackInfo.dateOffsets != null ) {
				if ( PackInfo.dateOffsets.get( packInfo.packName ) != null ) {
					packInfo.dateOffset = PackInfo.dateOffsets.get( packInfo.packName );
				}
			}
			
			if ( PackInfo.invertedPacks != null ) {
				for ( String packName : PackInfo.invertedPacks ) {
					if ( packName.equals( packInfo.packName ) ) { 
						packInfo.dateInverse = true;
						break;
					}
				}
			}
			
			boolean addedPack = false;
			
			// Free packs
			for ( String packName : PackInfo.packNames ) {
				if ( packInfo.packName.equals( packName ) ) {
					packInfo.selected = selected;
					packInfo.unlocked = true;
					packInfo.price = "free";
					packs.add( packInfo );
					addedPack = true;
					break;
				}
			}
			
			if ( !addedPack ) {
			
				// Always unlocked packs, priced as "full"
				for ( String packName : PackInfo.pendingPacks ) {
					if ( packInfo.packName.equals( packName ) ) {
						packInfo.unlocked = true;
						packInfo.price = "full";
						packInfo.selected = App.getInstance().preferences.getBoolean( packInfo.packName, selected );
						packs.add( packInfo );
						addedPack = true;
						break;
					}
				}
			
				if ( !addedPack ) {
				
					// Paid packs
					boolean unlocked;
					if ( App.fullVersionPurchased || preferences.getBoolean( "has_" + packInfo.packName, false ) ) {
						unlocked = true;
					} else {
						unlocked = false;
					}
					packInfo.unlocked = unlocked;
					packInfo.selected = preferences.getBoolean( packInfo.packName, selected );
					packs.add( packInfo );
				}
			}
		}
		
		// Plugins!
		List< String > analogPluginPackageNames = new ArrayList< String >();
		PackageManager packageManager = BaseRenderer.context.getPackageManager();
		
		List< PackageInfo > packages = packageManager.getInstalledPackages( 0 );
		for ( PackageInfo packageInfo : packages ) {
			if ( packageInfo.packageName.startsWith( "com.lansavan.bsclocks.plugins.analog" ) ) {
				analogPluginPackageNames.add( packageInfo.packageName );
			}
		}
		
		for ( String pluginPackage : analogPluginPackageNames ) {
			loadPluginPack( packageManager, pluginPackage );
		}
		packCount = packs.size();
		
		if ( selectedIndex < 0 ) {
			selectPackByName( "default_pack" );
		}
	}
	
	/**
	 * Turns each directory under textures/packs in the plugin's assets into a free, unlocked pack
	 * tagged with the plugin package. Missing resources or a listing that throws only log a
	 * warning and add nothing.
	 */
	public static void loadPluginPack( PackageManager packageManager, String pluginPackage ) {
		Resources res = null;
		try {
			res = packageManager.getResourcesForApplication( pluginPackage );
		} catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace(); 
		}
		if ( res == null ) {
			App.logger.showWarningIf( App.context.getString( R.string.plugin_has_no_resources ), true );
		} else {
			String[] compatibleClockfaces = null;
			
			try {
				compatibleClockfaces = res.getAssets().list( "textures/packs" );
			} catch ( IOException e ) { 
				e.printStackTrace(); 
			}
			
			if ( compatibleClockfaces == null ) {
				App.logger.showWarningIf( App.getInstance().context.getString( R.string.plugin_has_no_clockfaces ), true );
			} else {
				int faceCount = compatibleClockfaces.length;
				for ( int i = 0; i < faceCount; ++i ) {
					String clockfacePackName = compatibleClockfaces[ i ];
					
					ClockPack packInfo = new ClockPack();
					packInfo.packName = clockfacePackName;
					
					// Loading compatibility scale value
					int stringid = res.getIdentifier( clockfacePackName + "_date_pos", "string", pluginPackage );
					// getIdentifier returns 0 when no such string exists; an unparsable value is
					// logged and the 0.5 default is kept.
					if ( stringid != 0 ) {
						try {
							packInfo.dateOffset = Float.parseFloat( res.getString( stringid ) );
						} catch ( Exception e ) {
							e.printStackTrace();
						}
					}
					
					// Loading compatibility invert value
					stringid = res.getIdentifier( clockfacePackName + "_date_inverse", "string", pluginPackage);
					if ( stringid != 0 ) {
						packInfo.dateInverse = true;
					} else {
						packInfo.dateInverse = false;
					}
					
					// Loading selection
					packInfo.selected = App.getInstance().preferences.getBoolean( packInfo.packName, false );	
					
					// Taken before add, packs.size() is the new pack's index; if several faces are
					// stored as selected, the last one wins.
					if ( packInfo.selected ) {
						selectedIndex = packs.size();
					}
					
					packInfo.unlocked = true;
					packInfo.price = "free";
					packInfo.pluginPackage = pluginPackage;
					packs.add( packInfo );
				}
				
				packCount = packs.size();
			}
		}
	}
	
	/**
	 * Creates the sprites into static fields, so constructing another instance replaces the
	 * sprites that every static method uses. The three hands share secondHand's Model, so one load
	 * of arrows.png textures all of them.
	 */
	public PackManager() {
		face = new ClockfaceRenderer();
		
		secondHand = new SecondHandSprite();
		minuteHand = new MinuteHandSprite();
		hourHand = new ArrowSprite();
		
		secondsCurve = new KeyframeTrack< Float >();
		// Each keyframe pairs a float with an integer from 0 to 999, the range of the millisecond
		// field that draw later evaluates it at.
		secondsCurve.addKeyframe( 0.0f, 0 ).addKeyframe( 0.0f, 880 ).addKeyframe( 1.4f, 940 ).addKeyframe( 0.7f, 975 ).addKeyframe( 1.0f, 999 ).start( 0, true );
		
		overlay = new DateFace();
		secondHand.texture = new Model();
		
		if ( App.reloadPending ) {
			face.faceSprite.needsReload = true;
			secondHand.texture.needsReload = true;
			overlay.model.needsReload = true;
		}
		
		minuteHand.texture = secondHand.texture;
		hourHand.texture = secondHand.texture;
		offset = 0.0f;
		highlight = false;
		initialized = true;
		scale = 0.85f;
		panX = 0;
		panY = 0;
		updateLayout();
	}
	
	/**
	 * Only in mode 3, with no curve value yet, does it evaluate the curve, here at currentTime,
	 * and report false while the result is zero. Every other case returns true.
	 */
	public static boolean isReady( long currentTime ) {
		if ( 3 == PackManager.displayMode
			&& 0 == PackManager.smoothedSeconds ) {
			
			PackManager.smoothedSeconds = PackManager.secondsCurve.evaluate( currentTime );
			if ( 0 == PackManager.smoothedSeconds ) {
				return false;
			}
		}
		return true;
	}
	
	public static void setScale( float value ) {
		scale = value;
	}
	
	public static void setOffset( float value ) {
		offset = value;
	}
	
	public static void setHighlight( boolean value ) {
		highlight = value;
	}
	
	public static void setDisplayMode( byte value ) {
		displayMode = value;
	}
	
	public static void setPan( float x, float y ) {
		panX = x;
		panY = y;
	}
	
	/**
	 * dialOffset counts quarter turns of -angle, truncated toward zero: an angle of -π gives 2,
	 * and 0.5 gives 0. Pan is scaled by the room left between the view extent and the face; for
	 * example scaleX 1.0, scale 0.85 and panX 1 give offsetX 0.15.
	 */
	public static void updateLayout() {
		
		dialOffset = (int)( -angle / MathUtil.HALF_PI );
		
		offsetX = ( panX * ( App.scaleX - scale ) );
		offsetY = ( panY * ( App.scaleY - scale ) );
		
		face.setScale( scale, scale );
		face.setScaleAndUpdate( scale, scale );
		face.setOffset( offsetX, offsetY );
		face.setTexFrame( dialOffset );
		face.updateVertices();
		
		overlay.setOffset( offsetX, offsetY );
		overlay.setRotation( angle );
		overlay.updateLayout();
		
		secondHand.setScale( AdGate.secondHandWidth / 1024.0f * scale, 1.0f * scale );
		secondHand.setAnchor( offsetX, offsetY );
		secondHand.updateVertices();
		
		minuteHand.setScale( AdGate.minuteHandWidth / 1024.0f * scale, 1.0f * scale );
		minuteHand.setAnchor( offsetX, offsetY );
		minuteHand.updateVertices();
		
		hourHand.setScale( AdGate.hourHandWidth / 1024.0f * scale, 1.0f * scale );
		hourHand.setAnchor( offsetX, offsetY );
		hourHand.updateVertices();
	}
	
	/**
	 * Each angle is minus the elapsed fraction of a full turn, plus angle, and the arrow shader
	 * applies it with a standard rotation matrix. Example: 3:30 gives the hour hand -(3.5)·2π/12 ≈
	 * -1.83 rad.
	 */
	public void draw( DrawContext context ) {
		ArrowSprite hourSprite = hourHand;
		hourSprite.originX = (float)( -( hours + (double)minutes / 60.0 ) * 2 * Math.PI / 12 + angle );
		
		if ( displayMode > 1 ) {
			minuteHand.originX = (float)( -( minutes + (double)( seconds + (double)milliseconds / 1000 ) / 60 ) * 2 * Math.PI / 60 + angle );
		} else {
			minuteHand.originX = (float)( -( minutes + (double)( seconds ) / 60 ) * 2 * Math.PI / 60 + angle );
		}
		
		face.setAttribPointers();
		face.draw( context );
		
		// Draw the date
		if ( showOverlay ) {
			overlay.draw( context );
		}
		
		hourSprite.setAttribPointers();
		hourSprite.draw( context );
		
		minuteHand.setAttribPointers();
		minuteHand.draw( context );
		
		// Drawing the seconds hand
		if ( displayMode != 0 ) {
			// Draw the second hand
			if ( displayMode < 2 ) {
				secondHand.originX = (float)( -seconds * 2 * Math.PI / 60 + angle );
			} else if ( 2 == displayMode ) {
				secondHand.originX = (float)( -( seconds + (double)milliseconds / 1000 ) * 2 * Math.PI / 60 + angle );
			} else if ( 3 == displayMode ) {
				smoothedSeconds = secondsCurve.evaluate( milliseconds );
				secondHand.originX = (float)( -( seconds + smoothedSeconds ) * 2 * Math.PI / 60 + angle );
			}
			
			secondHand.setAttribPointers();
			secondHand.draw( context );
		}
	}

	/**
	 * Each sprite is reset and the overlay relinks its shader before attribute arrays are enabled;
	 * for the hands, reset re-fetches the arrow program and its handles.
	 */
	public void reloadTextures() {
		face.reset();
		face.enableAttribArrays();
		
		secondHand.reset();
		secondHand.enableAttribArrays();
		
		minuteHand.reset();
		minuteHand.enableAttribArrays();

		hourHand.reset();
		hourHand.enableAttribArrays();
		
		overlay.linkShader();
		overlay.enableAttribArrays();
	}
	
	/**
	 * Inverts the face transform: pixels map to -1..1 with Y flipped, are scaled by the view
	 * extent, lose the pan offset and are divided by scale. Example: width 1000, x 750, scaleX 1,
	 * offsetX 0.15 and scale 0.85 give worldX ≈ 0.41.
	 */
	public static void toWorldCoords( float screenX, float screenY ) {
		
		worldX = ( ( ( 2.0f * screenX ) / App.surfaceWidth - 1.0f ) * App.scaleX - offsetX ) / scale;
		worldY = ( -( ( 2.0f * screenY ) / App.surfaceHeight - 1.0f ) * App.scaleY - offsetY ) / scale;
	}
	
	public static void disableHighlights() {
		ClockfaceRenderer.faceSprite.setFlag( false, false );
		secondHand.texture.setFlag( false, false );
		overlay.model.setFlag( false, false );
	}
}
