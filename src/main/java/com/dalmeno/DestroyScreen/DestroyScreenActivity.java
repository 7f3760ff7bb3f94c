/*
 * Runs a full-screen toy in which touches apply damage effects (flames, slaps, shots, knife cuts,
 * freehand lines, falling eggs, paint splashes, footprints and glass cracks) to an optional
 * picture from the gallery or the camera. Touch handlers in the inner view only record a pending
 * position or fill an effect slot. The view's onDraw then bakes each pending effect into a
 * persistent off-screen bitmap through canvas2 and resets that position to -1. An inner countdown
 * timer ticks about every 10 ms, moving flames and eggs with the accelerometer values it stores in
 * shared fields and invalidating the view when anything moved. A six-icon menu strip, paged in two
 * halves, selects the weapon, and that choice and the sound and vibration flags persist in shared
 * preferences.
 */
package com.dalmeno.DestroyScreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Also acts as the AdListener for the interstitial, whose arrival decides whether it can be shown
 * after menu taps.
 */
public class DestroyScreenActivity extends Activity implements AdListener {

	/**
	 * Preference file name; the three keys below all hold their values as strings, including the
	 * menu index and the two booleans.
	 */
	private final static String PREF = "DALMENO_DESTROYSCREEN";
	private final static String PREF_MENUIND = "DESTROYSCREEN_MENUIND";
	private final static String PREF_SOUND = "DESTROYSCREEN_SOUND";
	private final static String PREF_VIBRATE = "DESTROYSCREEN_VIBRATE";

	/**
	 * Options menu item ids; they only need to be distinct within the menu and are matched in
	 * onOptionsItemSelected.
	 */
	private final static int MENU_FILE = 5;
	private final static int MENU_CAMERA = 6;
	private final static int MENU_CLEAR = 1;
	private final static int MENU_SOUND = 2;
	private final static int MENU_VIBRATE = 3;
	private final static int MENU_SAVE = 4;

	/**
	 * Paint alphas: 255 is opaque and 21 is used for egg stains.
	 */
	private final static int NORMAL_ALPHA = 255;
	private final static int WATER_ALPHA = 5;
	private final static int EGG_ALPHA = 21;

	/**
	 * Twelve menu entries shown six per page; entry i matches eWEAPON ordinal i and bitmapMenu[i].
	 */
	private final static int MENU_NUM = 12;
	private final static int MENU_BMP_NUM = 14;
	private final static int WATER_BMP_NUM = 5;
	/**
	 * Slot counts for eggs and, below, flames that can be active at once; a new effect takes the
	 * first free slot and is dropped when all are busy.
	 */
	private final static int EGG_MAX = 10;
	/**
	 * Egg sprites: index 0 is the whole egg and 1 to 3 are splats, so the black stain array holds
	 * one fewer.
	 */
	private final static int EGG_BMP_MAX = 4;
	private final static int FIRE_BMP_NUM = 9;
	private final static int FIRE_MAX = 29;
	private final static int WATER_MAX = 7;
	private final static int PAINT_MAX = 7;
	/**
	 * Paint splash: seven circles per touch, each offset up to 29 px per axis with a radius up to
	 * 28.
	 */
	private final static int PAINT_RADIUS_MAX = 29;
	/**
	 * Glass cracks end up to 240 px from the touch per axis, and each joint is jittered by up to
	 * 20 px.
	 */
	private final static int GLASS_SHIFT_MAX = 20;
	private final static int GLASS_SIZE_MAX = 240;
	private final static int BGColor = 0;

	private final static float WATER_SIZE_COEF = 0.8f;
	private final static float GUN_RADIUS = 10.0f;
	/**
	 * Vibration length in milliseconds.
	 */
	private final static int VIBRATE_TIME = 100;
	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult.
	 */
	private static final int SELECT_IMAGE = 100;
	private static final int SELECT_CAMERA = 101;

	private int screenWidth;
	private int screenHeight;
	private int contentX;
	private int contentY;
	private int centerX;
	private int centerY;

	private int boundaryX; // boundary of view
	private int boundaryY;

	/**
	 * Latest raw accelerometer values, written by the sensor callback and read on each timer tick
	 * to drift flames and splatted eggs.
	 */
	private float realAccX;
	private float realAccY;
	private float realAccZ;
	private float accX;
	private float accY;
	private float accZ;
	private int accCoefX;
	private int accCoefY;

	/**
	 * Menu icon geometry: square icons menuW wide at x positions menuX[0..5] with a common top
	 * menuY, computed in calParameters.
	 */
	private int menuW;
	private int menuH;
	private int menuX[];
	private int menuY;

	private LinearLayout layoutDemo;
	private DemoView demoView;

	private MediaPlayer mpFire = null;
	private MediaPlayer mpGun = null;

	private boolean bSound;
	private boolean bVibrate;
	private Vibrator vibrator;

	/**
	 * Target of the view canvas during a save frame; compressed to JPEG at the end of that onDraw.
	 */
	private Bitmap saveBitmap = null;
	/**
	 * Persistent damage layer: every effect is drawn into it through canvas2, and onDraw copies it
	 * to the screen; it is only wiped when bClear is set.
	 */
	private Bitmap bitmap;
	private Canvas canvas2;
	private int drawColor;
	/**
	 * When true, the next onDraw erases the damage layer and repaints the background; reset sets
	 * it.
	 */
	private boolean bClear = true;

	private Bitmap[] bitmapMenu = new Bitmap[MENU_BMP_NUM];
	private Bitmap bitmapMenuFoot;
	private Bitmap bitmapMenuShoePrint;
	private Bitmap[] bitmapWater = new Bitmap[WATER_BMP_NUM];
	private Bitmap[] bitmapWaterBlack = new Bitmap[WATER_BMP_NUM];
	private Bitmap[] bitmapFire = new Bitmap[FIRE_BMP_NUM];
	private Bitmap[] bitmapFireBlack = new Bitmap[FIRE_BMP_NUM];
	private Bitmap[] bitmapEgg = new Bitmap[EGG_BMP_MAX];
	private Bitmap[] bitmapEggBlack = new Bitmap[EGG_BMP_MAX - 1];
	private Bitmap[] bitmapFoot = new Bitmap[2];
	private Bitmap[] bitmapShoe = new Bitmap[2];
	private Bitmap[] bitmapShoePrint = new Bitmap[2];
	private Bitmap[] bitmapHand = new Bitmap[2];
	private Bitmap bitmapGun;
	private Bitmap bitmapSmallGun;

	private Bitmap bitmapBG = null;
	private Random rnd = new Random();

	private boolean bMachineGun;
	private int machineGunCount;

	/**
	 * Egg slots: eggInd is -1 when free, 0 while falling towards eggDestY, and 1 to 3 once
	 * splatted, naming the splat sprite.
	 */
	private float[] eggX = new float[EGG_MAX];
	private float[] eggY = new float[EGG_MAX];
	private float[] eggDestY = new float[EGG_MAX];
	private int[] eggInd = new int[EGG_MAX];

	private float[] waterX = new float[WATER_MAX];
	private float[] waterY = new float[WATER_MAX];
	private int[] waterInd = new int[WATER_MAX];

	/**
	 * Flame slots: fireLife counts remaining ticks, with 0 meaning free; lastFire* keep the
	 * previous position and sprite so onDraw can cover the old flame with its scorch mark.
	 */
	private float fireX[] = new float[FIRE_MAX];
	private float fireY[] = new float[FIRE_MAX];
	private float lastFireX[] = new float[FIRE_MAX];
	private float lastFireY[] = new float[FIRE_MAX];
	private int lastFireInd[] = new int[FIRE_MAX];
	private int fireLife[] = new int[FIRE_MAX];

	/**
	 * Knife stroke: lineFrom is the start of the next segment, and lineTo is the pending end, or
	 * -1 when none is pending.
	 */
	private int lineCount;
	private float lineFromX;
	private float lineFromY;
	private float lineToX;
	private float lineToY;

	/**
	 * Pending effect positions, -1 meaning none; touch handlers set them and onDraw consumes each
	 * once, then resets it to -1.
	 */
	private float gunX;
	private float gunY;
	private float machineGunX;
	private float machineGunY;
	private float paintX; // x and y of painter's tip
	private float paintY;
	private float footX;
	private float footY;
	/**
	 * footInd and handInd alternate between 0 and 1 to pick the left and right images on
	 * successive stamps.
	 */
	private int footInd;
	private float handX;
	private float handY;
	private int handInd;
	private float glassX;
	private float glassY;

	/**
	 * Freehand stroke for DRAW, handled like the knife stroke but using every move event.
	 */
	private float drawFromX;
	private float drawFromY;
	private float drawToX;
	private float drawToY;

	private Menu myMenu;
	/**
	 * menuInd is the highlighted entry (0 to 11), lastMenuInd the previous tap, used to detect
	 * repeated taps, and menuBase is 0 or 6 for the shown page.
	 */
	private int menuInd = 0;
	private int lastMenuInd = -1;
	private int menuBase = 0;
	private eWEAPON weaponInd = eWEAPON.FIRE;

	/**
	 * Set when the current gesture began on the menu strip, so its move and up events do not act
	 * as a weapon.
	 */
	private boolean bMenuDown;
	private String cameraFile;
	private boolean bSave = false;
	private boolean bFromFile;
	private boolean bShoe = true;
	private boolean bHand = true;

	private AdView adView;
	private InterstitialAd interstitial;
	private boolean bAdReceived = false;
	/**
	 * Counts released menu taps; the interstitial is shown on the 3rd, 8th, 13th tap and so on,
	 * once one has loaded.
	 */
	private int adCnt = 0;

	/**
	 * Each channel is rnd.nextInt(255), so 0 to 254; Color.rgb makes the colour opaque.
	 */
	private void generateDrawColor() {
		drawColor = Color.rgb(rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255));
	}

	/**
	 * Frees all flame and egg slots, clears every pending position and the machine-gun flag, picks
	 * a new draw colour and schedules a full wipe; demoView must already exist because it is
	 * invalidated here.
	 */
	private void reset() {
		// start screen
		for (int i = 0; i < WATER_MAX; i++) {
			waterInd[i] = -1;
		}
		for (int i = 0; i < FIRE_MAX; i++) {
			fireLife[i] = 0;
		}
		for (int i = 0; i < EGG_MAX; i++) {
			eggInd[i] = -1;
		}

		lineToX = -1;
		lineToY = -1;

		drawToY = -1;
		drawToX = -1;

		gunX = -1;
		gunY = -1;
		machineGunX = -1;
		machineGunY = -1;
		paintX = -1;
		paintY = -1;
		footX = -1;
		footY = -1;
		handX = -1;
		handY = -1;
		glassX = -1;
		glassY = -1;
		bMachineGun = false;
		generateDrawColor();
		bClear = true;
		demoView.invalidate();
	}

	/**
	 * Both players are released and set to null; playSound and playFireSound create new ones on
	 * demand after resume.
	 */
	@Override
	public void onPause() {
		if (mpGun != null) {
			mpGun.stop();
			mpGun.release();
			mpGun = null;
		}
		if (mpFire != null) {
			mpFire.stop();
			mpFire.release();
			mpFire = null;
		}
		super.onPause();
	}

	/**
	 * Sound and vibrate titles reflect the current flags; the menu is kept in myMenu so dialog
	 * callbacks can retitle those items later.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_FILE, 0, getString(R.string.menu_file));
		menu.add(0, MENU_CAMERA, 0, getString(R.string.menu_camera));
		menu.add(0, MENU_CLEAR, 0, getString(R.string.menu_clear));
		if (bSound) {
			menu.add(0, MENU_SOUND, 0, getString(R.string.menu_sound_on));
		} else {
			menu.add(0, MENU_SOUND, 0, getString(R.string.menu_sound_off));
		}
		if (bVibrate) {
			menu.add(0, MENU_VIBRATE, 0, getString(R.string.menu_vibrate_on));
		} else {
			menu.add(0, MENU_VIBRATE, 0, getString(R.string.menu_vibrate_off));
		}
		menu.add(0, MENU_SAVE, 0, getString(R.string.menu_save));

		myMenu = menu;
		return true;
	}

	/**
	 * One builder serves whichever confirmation dialog the chosen item needs. The sound and
	 * vibrate dialogs use their two buttons as on and off: each updates the flag, retitles the
	 * item through myMenu and stores the choice as the string true or false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		switch (item.getItemId()) {
		case MENU_FILE:
			bFromFile = true;
			setBGBitmap();
			break;
		case MENU_CAMERA:
			bFromFile = false;
			setBGBitmap();
			break;
		case MENU_SAVE:
			dialog.setMessage(getString(R.string.menu_save_msg));
			dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only a flag is set here; onDraw sees it on the next frame, redirects the
					// view canvas into saveBitmap and writes the file.
					bSave = true;
					demoView.invalidate();
				}
			});
			dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.show();
			break;
		case MENU_CLEAR:
			reset();
			break;
		case MENU_VIBRATE:
			dialog.setMessage(getString(R.string.menu_vibrate_msg));
			dialog.setPositiveButton(getString(R.string.menu_vibrate_on), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					bVibrate = true;
					myMenu.findItem(MENU_VIBRATE).setTitle(getString(R.string.menu_vibrate_on));
					SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
					settings.edit().putString(PREF_VIBRATE, "true").commit();
				}
			});
			dialog.setNegativeButton(getString(R.string.menu_vibrate_off), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					bVibrate = false;
					myMenu.findItem(MENU_VIBRATE).setTitle(getString(R.string.menu_vibrate_off));
					SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
					settings.edit().putString(PREF_VIBRATE, "false").commit();
				}
			});
			dialog.show();
			break;
		case MENU_SOUND:
			dialog.setMessage(getString(R.string.menu_sound_msg));
			dialog.setPositiveButton(getString(R.string.menu_sound_on), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					bSound = true;
					myMenu.findItem(MENU_SOUND).setTitle(getString(R.string.menu_sound_on));
					SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
					settings.edit().putString(PREF_SOUND, "true").commit();
				}
			});
			dialog.setNegativeButton(getString(R.string.menu_sound_off), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					bSound = false;
					myMenu.findItem(MENU_SOUND).setTitle(getString(R.string.menu_sound_off));
					SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
					settings.edit().putString(PREF_SOUND, "false").commit();
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
		return true;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_destroy_screen);

		// made screen always on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Create an ad
		adView = new AdView(this, AdSize.SMART_BANNER, "ca-app-pub-0000000000000000/0000000000");

		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		LinearLayout layout = findViewById(R.id.AdLayout);
		layout.addView(adView);

		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());

		// Create an ad
		interstitial = new InterstitialAd(this, "ca-app-pub-0000000000000000/0000000000");
		// Create ad request.
		AdRequest adRequest = new AdRequest();
		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(this);

		// Order matters: loadPref sets the weapon and flags, calParameters needs the display and
		// builds the bitmaps, findViews creates demoView, and only then can reset invalidate it.
		loadPref();
		calParameters();
		findViews();

		vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		reset();

		// 86,400,000 ms at 10 ms intervals, so onTick runs about every 10 ms for a day; the
		// constructor also registers the accelerometer listener.
		mt = new MyTimer(60 * 60 * 24 * 1000, 10);
		mt.start();
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// Only the interstitial's arrival is recorded, and the flag stays set; whether to show it
		// is decided when a menu tap is released.
		if (ad == interstitial) {
			bAdReceived = true;
		}
	}

	@Override
	public void onDismissScreen(Ad ad) {
		// Reload the interstitial ad, so a fresh one is ready after each one is closed.
		interstitial.loadAd(new AdRequest());
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	/**
	 * Restores the selected entry, its page and weapon, and the sound and vibrate flags. A missing
	 * menu index gives entry 0, and a stored index of 6 or more selects the second page. Flags
	 * default to on when absent, and any stored value other than true reads as off.
	 */
	private void loadPref() {
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		String tempStr = settings.getString(PREF_MENUIND, "");
		if ("".equals(tempStr)) {
			menuInd = 0;
		} else {
			menuInd = Integer.valueOf(tempStr);
			if (menuInd >= MENU_NUM / 2) {
				menuBase = MENU_NUM / 2;
			} else {
				menuBase = 0;
			}
		}
		// The stored index may be 5 or 6 after paging, which makes NEXT or PREV the weapon.
		weaponInd = eWEAPON.values()[menuInd];

		tempStr = settings.getString(PREF_SOUND, "true");
		if ("true".equals(tempStr)) {
			bSound = true;
		} else {
			bSound = false;
		}
		tempStr = settings.getString(PREF_VIBRATE, "true");
		if ("true".equals(tempStr)) {
			bVibrate = true;
		} else {
			bVibrate = false;
		}
	}

	private void findViews() {
		layoutDemo = findViewById(R.id.DrawLayout);
		demoView = new DemoView(this);
		layoutDemo.addView(demoView);
	}

	/**
	 * Reads the display size, decodes all effect sprites, creates the screen-sized damage layer
	 * with its canvas, and lays out the menu strip.
	 */
	private void calParameters() {
		// get device size
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		contentX = screenWidth - boundaryX * 2;
		contentY = screenHeight * 3 / 4 - boundaryY;
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

		bitmapFire[0] = BitmapFactory.decodeResource(getResources(), R.drawable.fire1, opt);
		bitmapFire[1] = BitmapFactory.decodeResource(getResources(), R.drawable.fire2, opt);
		bitmapFire[2] = BitmapFactory.decodeResource(getResources(), R.drawable.fire3, opt);
		bitmapFire[3] = BitmapFactory.decodeResource(getResources(), R.drawable.fire4, opt);
		bitmapFire[4] = BitmapFactory.decodeResource(getResources(), R.drawable.fire5, opt);
		bitmapFire[5] = BitmapFactory.decodeResource(getResources(), R.drawable.fire6, opt);
		bitmapFire[6] = BitmapFactory.decodeResource(getResources(), R.drawable.fire7, opt);
		bitmapFire[7] = BitmapFactory.decodeResource(getResources(), R.drawable.fire8, opt);
		bitmapFire[8] = BitmapFactory.decodeResource(getResources(), R.drawable.fire9, opt);
		bitmapFireBlack[0] = BitmapFactory.decodeResource(getResources(), R.drawable.fireblack1, opt);
		bitmapFireBlack[1] = BitmapFactory.decodeResource(getResources(), R.drawable.fireblack2, opt);
		bitmapFireBlack[2] = BitmapFactory.decodeResource(getResources(), R.drawable.fireblack3, opt);
		bitmapFireBlack[3] = BitmapFactory.decodeResource(getResources(), R.drawable.fireblack4, opt);
		bitmapFireBlack[4] = BitmapFactory.decodeResource(getResources(), R.drawable.fireblack5, opt);
		bitmapFireBlack[5] = BitmapFactory.decodeResource(getResources(), R.drawable.fireblack6, opt);
		bitmapFireBlack[6] = BitmapFactory.decodeResource(getResources(), R.drawable.fireblack7, opt);
		bitmapFireBlack[7] = BitmapFactory.decodeResource(getResources(), R.drawable.fireblack8, opt);
		bitmapFireBlack[8] = BitmapFactory.decodeResource(getResources(), R.drawable.fireblack9, opt);
		bitmapEgg[0] = BitmapFactory.decodeResource(getResources(), R.drawable.egg, opt);
		bitmapEgg[1] = BitmapFactory.decodeResource(getResources(), R.drawable.egg1, opt);
		bitmapEgg[2] = BitmapFactory.decodeResource(getResources(), R.drawable.egg2, opt);
		bitmapEgg[3] = BitmapFactory.decodeResource(getResources(), R.drawable.egg3, opt);
		bitmapEggBlack[0] = BitmapFactory.decodeResource(getResources(), R.drawable.eggblack1, opt);
		bitmapEggBlack[1] = BitmapFactory.decodeResource(getResources(), R.drawable.eggblack2, opt);
		bitmapEggBlack[2] = BitmapFactory.decodeResource(getResources(), R.drawable.eggblack3, opt);
		bitmapFoot[0] = BitmapFactory.decodeResource(getResources(), R.drawable.footl, opt);
		bitmapFoot[1] = BitmapFactory.decodeResource(getResources(), R.drawable.footr, opt);
		bitmapShoe[0] = BitmapFactory.decodeResource(getResources(), R.drawable.shose_left, opt);
		bitmapShoe[1] = BitmapFactory.decodeResource(getResources(), R.drawable.shose_right, opt);
		bitmapShoePrint[0] = BitmapFactory.decodeResource(getResources(), R.drawable.shoesl, opt);
		bitmapShoePrint[1] = BitmapFactory.decodeResource(getResources(), R.drawable.shoesr, opt);
		bitmapHand[0] = BitmapFactory.decodeResource(getResources(), R.drawable.handprintl, opt);
		bitmapHand[1] = BitmapFactory.decodeResource(getResources(), R.drawable.handprintr, opt);

		// Screen-sized ARGB layer that holds all damage; canvas2 draws into it.
		bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		canvas2 = new Canvas(bitmap);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		// BGColor 0 is fully transparent, so this fill leaves the layer clear.
		paint.setColor(BGColor);

		canvas2.drawPaint(paint);

		accCoefX = screenWidth / 10;
		accCoefY = screenHeight / 10;

		// find menu position according to screen size
		menuW = screenWidth / 7;
		menuH = menuW;
		menuX = new int[MENU_NUM];
		// The gap between icons is a seventh of an icon. On a 700 px wide screen, menuW is 100 and
		// the gap 14, so menuX runs 14, 128, 242, 356, 470, 584, the last icon ends at 684, and
		// menuY equals the gap.
		menuX[0] = menuW / 7;
		for (int i = 1; i < MENU_NUM / 2; i++) {
			menuX[i] = menuX[i - 1] + menuW + menuX[0];
		}
		menuY = menuX[0];

		// bitmapMenu index follows eWEAPON order; the foot and shoe-print icons are kept apart and
		// swapped in by onDraw when bHand or bShoe is false.
		bitmapMenu[0] = BitmapFactory.decodeResource(getResources(), R.drawable.menu_fire, opt);
		bitmapMenu[0] = Bitmap.createScaledBitmap(bitmapMenu[0], menuW, menuH, true);
		bitmapMenu[1] = BitmapFactory.decodeResource(getResources(), R.drawable.menu_hand, opt);
		bitmapMenu[1] = Bitmap.createScaledBitmap(bitmapMenu[1], menuW, menuH, true);
		bitmapMenu[2] = BitmapFactory.decodeResource(getResources(), R.drawable.menu_machinegun, opt);
		bitmapMenu[2] = Bitmap.createScaledBitmap(bitmapMenu[2], menuW, menuH, true);
		bitmapMenu[3] = BitmapFactory.decodeResource(getResources(), R.drawable.menu_knife, opt);
		bitmapMenu[3] = Bitmap.createScaledBitmap(bitmapMenu[3], menuW, menuH, true);
		bitmapMenu[4] = BitmapFactory.decodeResource(getResources(), R.drawable.menu_gun, opt);
		bitmapMenu[4] = Bitmap.createScaledBitmap(bitmapMenu[4], menuW, menuH, true);
		bitmapMenu[5] = BitmapFactory.decodeResource(getResources(), R.drawable.menu_next, opt);
		bitmapMenu[5] = Bitmap.createScaledBitmap(bitmapMenu[5], menuW, menuH, true);
		bitmapMenu[6] = BitmapFactory.decodeResource(getResources(), R.drawable.menu_prev, opt);
		bitmapMenu[6] = Bitmap.createScaledBitmap(bitmapMenu[6], menuW, menuH, true);
		bitmapMenu[7] = BitmapFactory.decodeResource(getResources(), R.drawable.menu_draw, opt);
		bitmapMenu[7] = Bitmap.createScaledBitmap(bitmapMenu[7], menuW, menuH, true);
		bitmapMenu[8] = BitmapFactory.decodeResource(getResources(), R.drawable.menu_egg, opt);
		bitmapMenu[8] = Bitmap.createScaledBitmap(bitmapMenu[8], menuW, menuH, true);
		bitmapMenu[9] = BitmapFactory.decodeResource(getResources(), R.drawable.menu_paint, opt);
		bitmapMenu[9] = Bitmap.createScaledBitmap(bitmapMenu[9], menuW, menuH, true);

		bitmapMenuFoot = BitmapFactory.decodeResource(getResources(), R.drawable.menu_foot, opt);
		bitmapMenuFoot = Bitmap.createScaledBitmap(bitmapMenuFoot, menuW, menuH, true);
		bitmapMenuShoePrint = BitmapFactory.decodeResource(getResources(), R.drawable.menu_shoesprint, opt);
		bitmapMenuShoePrint = Bitmap.createScaledBitmap(bitmapMenuShoePrint, menuW, menuH, true);

		bitmapMenu[10] = BitmapFactory.decodeResource(getResources(), R.drawable.menu_shose, opt);
		bitmapMenu[10] = Bitmap.createScaledBitmap(bitmapMenu[10], menuW, menuH, true);
		bitmapMenu[11] = BitmapFactory.decodeResource(getResources(), R.drawable.menu_glass, opt);
		bitmapMenu[11] = Bitmap.createScaledBitmap(bitmapMenu[11], menuW, menuH, true);

		// The same shot sprite is scaled to menuW for the pistol and to half that for the machine
		// gun; onDraw centres them with menuW >> 1 and menuW >> 2.
		bitmapGun = BitmapFactory.decodeResource(getResources(), R.drawable.shot_make, opt);
		bitmapGun = Bitmap.createScaledBitmap(bitmapGun, menuW, menuW, true);
		bitmapSmallGun = BitmapFactory.decodeResource(getResources(), R.drawable.shot_make, opt);
		bitmapSmallGun = Bitmap.createScaledBitmap(bitmapSmallGun, menuW / 2, menuW / 2, true);

	}

	/**
	 * Crops bmp to the screen's aspect ratio around its centre, then scales the crop to exactly
	 * screen size into bitmapBG.
	 */
	private void translateBG(Bitmap bmp) {
		int left;
		int top;
		int w;
		int h;

		// crop the image to the screen's aspect ratio, centered
		if (((float) bmp.getWidth() / bmp.getHeight()) < ((float) screenWidth / screenHeight)) {
			// Image narrower than the screen: full width is kept and top and bottom are cut; a
			// 600x2000 photo on a 480x800 screen gives w 600, h 1000, top 500.
			w = bmp.getWidth();
			h = screenHeight * bmp.getWidth() / screenWidth;
			left = 0;
			top = (bmp.getHeight() - h) / 2;
		} else {
			// Image as wide or wider: full height is kept and the sides are cut; a 1000x1000 photo
			// on 480x800 gives h 1000, w 600, left 200.
			h = bmp.getHeight();
			w = screenWidth * bmp.getHeight() / screenHeight;
			left = (bmp.getWidth() - w) / 2;
			top = 0;
		}
		Bitmap tempBitmap = Bitmap.createBitmap(bmp, left, top, w, h);
		bitmapBG = Bitmap.createScaledBitmap(tempBitmap, screenWidth, screenHeight, true);
	}

	/**
	 * Opens the content URI twice, once for the bounds pass and once to decode pixels, because a
	 * decode consumes the stream.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws IOException {
		// Decode image size
		BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
		boundsOptions.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(selectedImage);
		BitmapFactory.decodeStream(in, null, boundsOptions);
		in.close();

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
		// RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// inNativeAlloc is set by reflection only when Options exposes such a public field;
		// getField throws otherwise and the catch ignores it.
		try {
			Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
			f.setBoolean(decodeOptions, true);
		} catch (Exception e) {
		}

		in = getContentResolver().openInputStream(selectedImage);
		Bitmap bmp = BitmapFactory.decodeStream(in, null, decodeOptions);
		in.close();
		return bmp;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The old background is dropped before either branch, so a cancelled or failed pick leaves
		// bitmapBG null for the next wipe.
		bitmapBG = null;
		if (requestCode == SELECT_IMAGE) {
			if (resultCode == RESULT_OK) {

				Uri selectedImage = data.getData();
				try {
					Bitmap tempBitmap = decodeUri(selectedImage);

					// A null decode leaves the screen as it is; otherwise the picture becomes the
					// background and reset wipes the damage layer back onto it.
					if (tempBitmap != null) {
						translateBG(tempBitmap);
						reset();
					}

				} catch (Exception e) {
				}
			}
		} else if (requestCode == SELECT_CAMERA) {
			// cameraFile was set when the capture was launched; the same field is also written by
			// the save step in onDraw.
			File photo = new File(Environment.getExternalStorageDirectory(), cameraFile);
			try {
				// If no photo was written, decodeFile returns null and nothing is applied.
				Bitmap tempBitmap = BitmapFactory.decodeFile(photo.getPath());
				if (tempBitmap != null) {
					translateBG(tempBitmap);
					reset();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Asks for confirmation, then launches either the gallery picker or the camera; the result
	 * comes back to onActivityResult under SELECT_IMAGE or SELECT_CAMERA.
	 */
	private void setBGBitmap() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(DestroyScreenActivity.this);
		if (bFromFile) {
			dialog.setMessage(getString(R.string.openFile_msg));
		} else {
			dialog.setMessage(getString(R.string.openCamera_msg));
		}
		dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (bFromFile) {
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_IMAGE);
				} else {
					SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmssSS");
					// Time-stamped name, kept in cameraFile so onActivityResult can find the photo
					// the camera writes to external storage through EXTRA_OUTPUT.
					cameraFile = "DestroyScreen" + timeStampFormat.format(new Date()) + ".jpg";
					File photo = new File(Environment.getExternalStorageDirectory(), cameraFile);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
					startActivityForResult(intent, SELECT_CAMERA);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Drives the animation: each tick advances flames and eggs and invalidates the view when
	 * something moved, and it listens to the accelerometer for the tilt those steps use.
	 */
	private class MyTimer extends CountDownTimer implements SensorListener {
		private static final float ACC_X_THRESHOLD = 1.0f;
		private static final float ACC_Y_THRESHOLD = 1.0f;
		private static final float ACC_Z_THRESHOLD = 1.0f;

		private SensorManager sm;

		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			sm = (SensorManager) getSystemService(SENSOR_SERVICE);
			sm.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
		}

		@Override
		public void onAccuracyChanged(int sensor, int accuracy) {
		}

		/**
		 * Stores raw x, y and z; no filtering or threshold is applied here.
		 */
		@Override
		public void onSensorChanged(int sensor, float[] values) {
			if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
				realAccX = values[0];
				realAccY = values[1];
				realAccZ = values[2];
			}
		}

		@Override
		public void onFinish() {
			sm.unregisterListener(this);
		}

		/**
		 * Runs about every 10 ms; bChange records whether any flame, egg or machine-gun frame
		 * needs a redraw.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			boolean bChange = false;

			// Each live flame loses one tick, remembers its old position for the scorch mark,
			// drifts with tilt and jitters; realAccX 5 moves it -1 in x, plus a random -2 to +2.
			for (int i = 0; i < FIRE_MAX; i++) {
				if (fireLife[i] > 0) {
					fireLife[i]--;
					lastFireX[i] = fireX[i];
					lastFireY[i] = fireY[i];
					fireX[i] -= realAccX / 5;
					fireX[i] += rnd.nextInt(5);
					fireX[i] -= 2;
					fireY[i] += realAccY / 5;
					fireY[i] += rnd.nextInt(5);
					fireY[i] -= 2;
					bChange = true;
				}
			}
			// Checked before the egg loop, so the looping fire sound stops as soon as no flame is
			// alive, whatever the eggs do.
			if (!bChange) {
				stopFireSound();
			}
			for (int i = 0; i < EGG_MAX; i++) {
				// A falling egg's y grows by 1 and is then multiplied by 1.2 per tick, so from 0
				// it runs 1.2, 2.64, 4.37, 6.44 and keeps speeding up; once past the touched y it
				// becomes splat 1 to 3 with vibration and the crash sound.
				if (eggInd[i] == 0) {
					eggY[i] += 1;
					eggY[i] *= 1.2f;
					if (eggY[i] > eggDestY[i]) {
						eggInd[i] = rnd.nextInt(EGG_BMP_MAX - 1) + 1;
						vibrate();
						playSound(4);
					}
					bChange = true;
				} else if (eggInd[i] > 0) {
					// Splatted eggs slide with tilt and free their slot once fully off screen,
					// judged by the first splat sprite's size.
					eggX[i] += realAccX;
					eggY[i] -= realAccY;
					bChange = true;
					if (eggX[i] < -bitmapEgg[1].getWidth() || eggX[i] > screenWidth || eggY[i] < -bitmapEgg[1].getHeight() || eggY[i] > screenHeight) {
						eggInd[i] = -1;
					}
				}
			}
			// While the machine-gun finger is down, every fifth tick (about 50 ms) asks for a
			// redraw; onDraw fires only when a position is pending.
			if (bMachineGun) {
				if (machineGunCount % 5 == 0) {
					bChange = true;
				}
				machineGunCount++;
			}

			if (bChange) {
				demoView.invalidate();
			}
		}
	}

	private MyTimer mt;

	@Override
	public void onDestroy() {
		mt.cancel();
		// cancel() skips onFinish, which unregisters the accelerometer listener.
		mt.onFinish();
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * Weapon for each menu entry, in menu order; NEXT and PREV are page buttons and match no
	 * drawing branch.
	 */
	enum eWEAPON {
		FIRE, HAND, MACHINEGUN, KNIFE, GUN, NEXT, PREV, DRAW, EGG, PAINT, FOOT, GLASS
	};

	/**
	 * Takes the first free slot and gives it 30 to 59 ticks of life at the touch point; if all 29
	 * are busy no flame is added, but the fire sound is still started.
	 */
	private void generateFire(float x, float y) {
		for (int i = 0; i < FIRE_MAX; i++) {
			if (fireLife[i] <= 0) {
				lastFireX[i] = fireX[i] = x;
				lastFireY[i] = fireY[i] = y;
				fireLife[i] = rnd.nextInt(30) + 30;
				break;
			}
		}
		playFireSound();
	}

	/**
	 * Places a new egg at the top edge above x, falling towards y, in the first free slot; with
	 * all 10 in use the touch is ignored.
	 */
	private void generateEgg(float x, float y) {
		for (int i = 0; i < EGG_MAX; i++) {
			if (eggInd[i] < 0) {
				eggX[i] = x;
				eggY[i] = 0;
				eggDestY[i] = y;
				eggInd[i] = 0;
				break;
			}
		}
	}

	/**
	 * Plays one effect sound at a time, stopping and releasing any current one first. Codes map to
	 * raw resources: 1 gun, 2 click2, 3 droppingcut, 4 crashcut, 5 glassbreakcut, 6 slap, and 0 or
	 * anything else machinegun. Nothing plays when sound is off, and a null from
	 * MediaPlayer.create skips start.
	 */
	private void playSound(int resInd) {
		if (bSound) {
			if (mpGun != null) {
				mpGun.stop();
				mpGun.release();
				mpGun = null;
			}
			switch (resInd) {
			case 1:
				mpGun = MediaPlayer.create(DestroyScreenActivity.this, R.raw.gun);
				break;
			case 2:
				mpGun = MediaPlayer.create(DestroyScreenActivity.this, R.raw.click2);
				break;
			case 3:
				mpGun = MediaPlayer.create(DestroyScreenActivity.this, R.raw.droppingcut);
				break;
			case 4:
				mpGun = MediaPlayer.create(DestroyScreenActivity.this, R.raw.crashcut);
				break;
			case 5:
				mpGun = MediaPlayer.create(DestroyScreenActivity.this, R.raw.glassbreakcut);
				break;
			case 6:
				mpGun = MediaPlayer.create(DestroyScreenActivity.this, R.raw.slap);
				break;
			case 0:
			default:
				mpGun = MediaPlayer.create(DestroyScreenActivity.this, R.raw.machinegun);
				break;
			}

			if (mpGun != null) {
				mpGun.start();
			}
		}

	}

	/**
	 * Starts the looping fire sound once; later calls do nothing while it exists, and onTick stops
	 * it when no flame is alive.
	 */
	private void playFireSound() {
		if (bSound) {
			if (mpFire == null) {
				mpFire = MediaPlayer.create(DestroyScreenActivity.this, R.raw.firecut);
				if (mpFire != null) {
					mpFire.setLooping(true);
					mpFire.start();
				}
			}
		}
	}

	private void stopFireSound() {
		if (mpFire != null) {
			mpFire.stop();
			mpFire.release();
			mpFire = null;
		}
	}

	private void vibrate() {
		if (bVibrate) {
			vibrator.vibrate(VIBRATE_TIME);
		}
	}

	/**
	 * Pressing OK also invalidates, so the view is redrawn after the dialog.
	 */
	private void showMsg(String str) {
		new AlertDialog.Builder(this).setMessage(str).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				demoView.invalidate();
			}
		}).show();
	}

	/**
	 * Full-screen view: its touch events record effects, and onDraw applies them to the damage
	 * layer and composes the screen.
	 */
	private class DemoView extends View {
		public DemoView(Context context) {
			super(context);
		}

		/**
		 * ACTION_DOWN selects a menu entry when it falls inside the icon row, or else starts the
		 * current weapon; MOVE and UP continue the weapon unless the gesture began on the menu.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				bMenuDown = false;
				// A y inside the icon row but an x between icons matches no entry, so that touch
				// neither selects nor acts.
				if (event.getY() >= menuY && event.getY() <= menuY + menuH) {
					for (int i = 0; i < MENU_NUM / 2; i++) {
						if (event.getX() >= menuX[i] && event.getX() <= menuX[i] + menuW) {
							menuInd = menuBase + i;
							weaponInd = eWEAPON.values()[menuInd];
							// Repeat taps on the same entry toggle options: DRAW picks a new
							// colour, FOOT switches between shoe and print, and HAND between hand
							// and foot. NEXT moves to page 2 and highlights PREV, and PREV moves
							// back and highlights NEXT.
							if (menuInd == 7 && menuInd == lastMenuInd) {
								generateDrawColor();
							} else if (menuInd == 10 && lastMenuInd == menuInd) {
								// for shose
								bShoe = !bShoe;
							} else if (menuInd == 1 && lastMenuInd == menuInd) {
								// for hand
								bHand = !bHand;
							} else if (menuInd == 5) {
								menuInd = 6;
								menuBase = 6;
							} else if (menuInd == 6) {
								menuInd = 5;
								menuBase = 0;
							}

							// The adjusted index is both remembered for repeat detection and
							// stored, so a restart reopens the same page.
							lastMenuInd = menuInd;
							demoView.invalidate();
							SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
							settings.edit().putString(PREF_MENUIND, String.valueOf(menuInd)).commit();
							bMenuDown = true;
							break;
						}
					}
				} else if (weaponInd == eWEAPON.FIRE) {
					// Outside the menu row, pistol, hand, paint, foot and glass set a one-shot
					// position and redraw at once; fire and egg fill a slot, knife and draw record
					// a stroke start, and the machine gun starts repeating.
					generateFire(event.getX(), event.getY());
				} else if (weaponInd == eWEAPON.HAND) {
					handX = event.getX();
					handY = event.getY();
					demoView.invalidate();
				} else if (weaponInd == eWEAPON.EGG) {
					generateEgg(event.getX(), event.getY());
					playSound(3);
				} else if (weaponInd == eWEAPON.KNIFE) {
					lineFromX = event.getX();
					lineFromY = event.getY();
					lineCount = 0;
				} else if (weaponInd == eWEAPON.DRAW) {
					drawFromX = event.getX();
					drawFromY = event.getY();
				} else if (weaponInd == eWEAPON.GUN) {
					gunX = event.getX();
					gunY = event.getY();
					demoView.invalidate();
				} else if (weaponInd == eWEAPON.MACHINEGUN) {
					bMachineGun = true;
					machineGunCount = 0;
					machineGunX = event.getX();
					machineGunY = event.getY();
				} else if (weaponInd == eWEAPON.PAINT) {
					paintX = event.getX();
					paintY = event.getY();
					demoView.invalidate();
				} else if (weaponInd == eWEAPON.FOOT) {
					footX = event.getX();
					footY = event.getY();
					demoView.invalidate();
				} else if (weaponInd == eWEAPON.GLASS) {
					glassX = event.getX();
					glassY = event.getY();
					demoView.invalidate();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!bMenuDown) {
					if (weaponInd == eWEAPON.FIRE) {
						generateFire(event.getX(), event.getY());
					} else if (weaponInd == eWEAPON.PAINT) {
						paintX = event.getX();
						paintY = event.getY();
						demoView.invalidate();
					} else if (weaponInd == eWEAPON.KNIFE) {

						// Only every third move event ends a knife segment, so the cut is made of
						// longer straight pieces; UP draws the last one.
						if (lineCount % 3 == 0) {
							lineToX = event.getX();
							lineToY = event.getY();
							demoView.invalidate();
						}
						lineCount++;
					} else if (weaponInd == eWEAPON.DRAW) {

						drawToX = event.getX();
						drawToY = event.getY();
						demoView.invalidate();
					} else if (weaponInd == eWEAPON.MACHINEGUN) {
						machineGunX = event.getX();
						machineGunY = event.getY();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Menu taps count towards the interstitial, which is shown when adCnt is 3, 8, 13
				// and so on and an ad has loaded.
				if (bMenuDown) {
					adCnt++;
					if (bAdReceived && adCnt % 5 == 3) {
						interstitial.show();
					}
				} else if (weaponInd == eWEAPON.KNIFE) {
					lineToX = event.getX();
					lineToY = event.getY();
					demoView.invalidate();
				} else if (weaponInd == eWEAPON.DRAW) {
					drawToX = event.getX();
					drawToY = event.getY();
					demoView.invalidate();
				} else if (weaponInd == eWEAPON.MACHINEGUN) {
					// Lifting the finger stops the machine gun's periodic redraws.
					bMachineGun = false;
				}
				break;
			default:
				break;
			}
			return true;
		}

		/**
		 * Order of work: optional wipe, optional save redirect, each pending effect into canvas2,
		 * the layer onto the screen, transient eggs and menu on top, and finally the save write.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Paint paint = new Paint();

			// Wipes the layer to transparent and repaints the background, if any, onto it.
			if (bClear) {
				bClear = false;
				bitmap.eraseColor(Color.TRANSPARENT);
				paint.setColor(Color.BLACK);
				if (bitmapBG != null) {
					canvas2.drawBitmap(bitmapBG, 0, 0, paint);
				}
			}

			if (bSave) {
				// The view canvas is pointed at saveBitmap, so everything drawn on canvas below,
				// eggs and menu included, ends up in the saved image.
				saveBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
				canvas.setBitmap(saveBitmap);
			}

			paint.setColor(Color.BLACK);
			// Each live flame first covers its previous sprite with the matching black scorch
			// image at the previous position, so scorches build up; while more than one tick
			// remains, a new random flame frame is drawn at the current position.
			for (int i = 0; i < FIRE_MAX; i++) {
				if (fireLife[i] > 0) {
					canvas2.drawBitmap(bitmapFireBlack[lastFireInd[i]], lastFireX[i], lastFireY[i], paint);
					if (fireLife[i] > 1) {
						lastFireInd[i] = rnd.nextInt(FIRE_BMP_NUM);
						canvas2.drawBitmap(bitmapFire[lastFireInd[i]], fireX[i], fireY[i], paint);
					}
				}
			}

			paint.setAlpha(NORMAL_ALPHA);
			// Knife segment in black, 2 px wide; lineFrom advances to its end so the next segment
			// continues the cut.
			if (lineToX >= 0 && lineToY >= 0) {

				paint.setStrokeWidth(2);
				canvas2.drawLine(lineFromX, lineFromY, lineToX, lineToY, paint);
				lineFromX = lineToX;
				lineFromY = lineToY;

				lineToX = lineToY = -1;
			}

			if (drawToX >= 0 && drawToY >= 0) {

				paint.setColor(drawColor);
				paint.setStrokeWidth(10);
				canvas2.drawLine(drawFromX, drawFromY, drawToX, drawToY, paint);
				drawFromX = drawToX;
				drawFromY = drawToY;

				drawToX = drawToY = -1;
				paint.setColor(Color.BLACK);
			}

			if (gunX >= 0 && gunY >= 0) {
				// rnd.nextInt() % 360 spans -359 to 359, so the hole is spun either way around its
				// centre; rotating back restores canvas2 for later effects.
				float degree = rnd.nextInt() % 360;
				canvas2.rotate(degree, gunX, gunY);
				canvas2.drawBitmap(bitmapGun, gunX - (menuW >> 1), gunY - (menuW >> 1), paint);
				canvas2.rotate(-degree, gunX, gunY);

				playSound(1);
				vibrate();

				gunX = gunY = -1;
			}

			// Same as the pistol but with the half-size sprite; each pending position yields one
			// shot.
			if (machineGunX >= 0 && machineGunY >= 0) {
				float degree = rnd.nextInt() % 360;
				canvas2.rotate(degree, machineGunX, machineGunY);
				canvas2.drawBitmap(bitmapSmallGun, machineGunX - (menuW >> 2), machineGunY - (menuW >> 2), paint);
				canvas2.rotate(-degree, machineGunX, machineGunY);

				playSound(0);
				vibrate();

				machineGunX = machineGunY = -1;
			}

			// Splatted eggs stamp their black stain at alpha 21 on every frame, so a stain darkens
			// the longer the egg sits or slides.
			paint.setAlpha(EGG_ALPHA);
			for (int i = 0; i < EGG_MAX; i++) {
				if (eggInd[i] > 0) {
					canvas2.drawBitmap(bitmapEggBlack[eggInd[i] - 1], eggX[i], eggY[i], paint);
				}
			}

			paint.setAlpha(NORMAL_ALPHA);
			// A random int is a full ARGB value, so both colour and alpha are random for this
			// splash.
			paint.setColor(rnd.nextInt());
			if (paintX >= 0 && paintY >= 0) {

				for (int i = 0; i < PAINT_MAX; i++) {
					// Offsets of up to ±29 px on each axis and radii from 0 to 28.
					canvas2.drawCircle(paintX + (rnd.nextFloat() * PAINT_RADIUS_MAX) * (rnd.nextBoolean() ? 1 : -1), paintY + (rnd.nextFloat() * PAINT_RADIUS_MAX) * (rnd.nextBoolean() ? 1 : -1),
							rnd.nextInt(PAINT_RADIUS_MAX), paint);
				}

				paintX = paintY = -1;

			}
			paint.setColor(Color.BLACK);

			if (handX >= 0 && handY >= 0) {
				// Stamps a hand or foot scaled to 50–100% of the image width as a square, rotated
				// by -44 to 44 degrees about its top-left corner; save and restore undo the
				// rotation.
				canvas2.save();

				int size;
				Bitmap tempBitmap;
				if (bHand) {
					size = (int) (bitmapHand[handInd].getWidth() * ((rnd.nextFloat() / 2.0f) + 0.5));
					tempBitmap = Bitmap.createScaledBitmap(bitmapHand[handInd], size, size, true);
					playSound(6);
				} else {
					size = (int) (bitmapFoot[handInd].getWidth() * ((rnd.nextFloat() / 2.0f) + 0.5));
					tempBitmap = Bitmap.createScaledBitmap(bitmapFoot[handInd], size, size, true);
					playSound(2);
				}

				canvas2.rotate(rnd.nextInt(45) * (rnd.nextBoolean() ? 1 : -1), handX - size / 2, handY - size / 2);
				canvas2.drawBitmap(tempBitmap, handX - size / 2, handY - size / 2, paint);
				handInd = handInd == 0 ? 1 : 0;

				handX = handY = -1;
				vibrate();
				canvas2.restore();
			}

			// Same stamping for the foot weapon, choosing shoe or shoe print by bShoe; both play
			// sound 2.
			if (footX >= 0 && footY >= 0) {
				canvas2.save();

				int size;
				Bitmap tempBitmap;
				if (bShoe) {
					size = (int) (bitmapShoe[footInd].getWidth() * ((rnd.nextFloat() / 2.0f) + 0.5));
					tempBitmap = Bitmap.createScaledBitmap(bitmapShoe[footInd], size, size, true);
					playSound(2);
				} else {
					size = (int) (bitmapShoePrint[footInd].getWidth() * ((rnd.nextFloat() / 2.0f) + 0.5));
					tempBitmap = Bitmap.createScaledBitmap(bitmapShoePrint[footInd], size, size, true);
					playSound(2);
				}

				canvas2.rotate(rnd.nextInt(45) * (rnd.nextBoolean() ? 1 : -1), footX - size / 2, footY - size / 2);
				canvas2.drawBitmap(tempBitmap, footX - size / 2, footY - size / 2, paint);
				footInd = footInd == 0 ? 1 : 0;

				footX = footY = -1;
				vibrate();
				canvas2.restore();
			}

			// Draws 3 to 5 cracks from the touch point; each has 2 to 4 joints spaced evenly along
			// a random vector of up to 240 px per axis, each joint jittered by up to 20 px, and
			// the crack thins as it goes.
			if (glassX >= 0 && glassY >= 0) {
				float jointX[];
				float jointY[];
				float crackX;
				float crackY;
				int densityCount = rnd.nextInt(3) + 3;
				for (int i = 0; i < densityCount; i++) {
					int density = rnd.nextInt(3) + 2;
					int tempWidth = density + 1;
					jointX = new float[density];
					jointY = new float[density];
					crackX = GLASS_SIZE_MAX * rnd.nextFloat() * (rnd.nextBoolean() ? 1 : -1);
					crackY = GLASS_SIZE_MAX * rnd.nextFloat() * (rnd.nextBoolean() ? 1 : -1);
					for (int j = 0; j < density; j++) {
						jointX[j] = (crackX * (j + 1) / density) + glassX + GLASS_SHIFT_MAX * rnd.nextFloat() * (rnd.nextBoolean() ? 1 : -1);
						jointY[j] = (crackY * (j + 1) / density) + glassY + GLASS_SHIFT_MAX * rnd.nextFloat() * (rnd.nextBoolean() ? 1 : -1);
					}
					// Integer halving of a falling counter: with density 4 the widths are 2, 2, 1,
					// 1, and with density 2 they are 1, 1.
					paint.setStrokeWidth(tempWidth-- / 2);
					canvas2.drawLine(glassX, glassY, jointX[0], jointY[0], paint);
					for (int j = 1; j < density; j++) {
						paint.setStrokeWidth(tempWidth-- / 2);
						canvas2.drawLine(jointX[j - 1], jointY[j - 1], jointX[j], jointY[j], paint);
					}
				}
				playSound(5);

				vibrate();
				glassX = glassY = -1;
			}
			// Copies the persistent layer onto the screen; everything drawn after this is redrawn
			// every frame and never enters the layer.
			canvas.drawBitmap(bitmap, 0, 0, null);

			// Live eggs, falling or splatted, are drawn on top with their current sprite.
			for (int i = 0; i < EGG_MAX; i++) {
				if (eggInd[i] >= 0) {
					canvas.drawBitmap(bitmapEgg[eggInd[i]], eggX[i], eggY[i], paint);
				}
			}

			// Draws the current page of six icons, the selected one opaque and the others half
			// transparent; entries 10 and 1 show their alternate icons when bShoe or bHand is off.
			for (int i = 0; i < MENU_NUM / 2; i++) {
				if (menuInd == menuBase + i) {
					paint.setAlpha(NORMAL_ALPHA);
				} else {
					paint.setAlpha(NORMAL_ALPHA / 2);
				}
				if ((menuBase + i) == 10 && !bShoe) {
					canvas.drawBitmap(bitmapMenuShoePrint, menuX[i], menuY, paint);
				} else if ((menuBase + i) == 1 && !bHand) {
					canvas.drawBitmap(bitmapMenuFoot, menuX[i], menuY, paint);
				} else {
					canvas.drawBitmap(bitmapMenu[menuBase + i], menuX[i], menuY, paint);
				}
			}
			// On page 2 the DRAW icon sits at position 1, and a small swatch in the current draw
			// colour is painted on it.
			if (menuBase != 0) {
				paint.setColor(drawColor);
				canvas.drawRect(menuX[1] + menuW / 3, menuY + menuH / 2, menuX[1] +( menuW * 2 / 3), menuY + (menuH * 3 / 4), paint);
			}
			// Writes saveBitmap as a quality-100 JPEG to external storage under a time-stamped
			// name and reports success or failure in a dialog.
			if (bSave) {
				bSave = false;
				SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmssSS");
				cameraFile = "DestroyScreen" + timeStampFormat.format(new Date()) + ".jpg";
				File photo = new File(Environment.getExternalStorageDirectory(), cameraFile);
				try {
					OutputStream outStream = new FileOutputStream(photo);
					saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					outStream.flush();
					outStream.close();
					showMsg(getString(R.string.saveDone));
				} catch (Exception e) {
					showMsg(getString(R.string.saveError));
				}
			}
		}
	}

}
