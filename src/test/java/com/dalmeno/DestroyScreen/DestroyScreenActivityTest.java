/*
 * Robolectric tests that start the real activity with a fake accelerometer and recorded media
 * players, then feed it touches, 10 ms timer ticks, tilts, menu picks and dialog clicks. Results
 * are judged by drawing the view into bitmaps and counting pixels of given colours. build() runs
 * before each test and must wire the sensor and the player listener before the activity exists.
 * start() sets the shared activity and view fields, so every touch or frame helper needs it first.
 * players collects every MediaPlayer in creation order, which lastPlayer() and the size checks
 * read.
 */
package com.dalmeno.DestroyScreen;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * Drives the real activity as a user and the display would: touches on the drawing view, menu
 * items, dialog buttons, timer ticks of 10 ms, and a frame drawn after input (Robolectric never
 * calls onDraw by itself). The default screen is 320x470 px, so a tool button is 45 px wide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DestroyScreenActivityTest {
	/**
	 * Expected button face colours. NEXT equals PREV, so the page-turn button is drawn the same on
	 * both pages; HOLE is the colour looked for at a bullet hole.
	 */
	private static final int FIRE = 0xFFE65100, HAND = 0xFF6D4C41, FOOT = 0xFFA1887F, PREV = 0xFF1565C0,
			NEXT = PREV, SHOE = 0xFF283593, SHOE_PRINT = 0xFF7986CB, HOLE = 0xFF202020;

	/**
	 * Kept so tests can drive pause, stop and destroy after setup.
	 */
	private ActivityController<DestroyScreenActivity> controller;
	private DestroyScreenActivity activity;
	/**
	 * The first child of DrawLayout; it stays null until start() runs.
	 */
	private View view;
	private SensorManager sensors;
	/**
	 * Filled by the create listener; a new list comes with each test instance, so its size counts
	 * the players of one test only.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void build() {
		controller = Robolectric.buildActivity(DestroyScreenActivity.class);
		sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		// Added before setup() so the activity can find and register on an accelerometer; tilt()
		// looks it up the same way.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Every source reports 200 ms of length and no preparation delay, so any raw sound can
		// prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private Bitmap start() {
		// setup() runs the activity through create, start, resume and visible, which lays the view
		// out at screen size.
		activity = controller.setup().get();
		view = ((LinearLayout) activity.findViewById(R.id.DrawLayout)).getChildAt(0);
		// The returned first frame serves as the untouched screen in several tests.
		return frame();
	}

	private Bitmap frame() {
		Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// draw() runs the view's onDraw, so calling frame() is itself a step: some tests draw
		// between inputs or ticks on purpose.
		view.draw(new Canvas(frame));
		return frame;
	}

	private void tick(int ticks, boolean draw) {
		for (int i = 0; i < ticks; i++) {
			// Runs whatever main-looper work falls due within 10 ms; 14 ticks advance 140 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (draw) {
				frame();
			}
		}
	}

	private void touch(int action, float x, float y) {
		// Down time, event time and meta state are all 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(float x, float y) {
		touch(ACTION_DOWN, x, y);
		touch(ACTION_UP, x, y);
	}

	/** Taps tool-bar button 0..5 of the page shown. */
	private void tapSlot(int slot) {
		// Buttons start at x = 6 with a 51 px stride and are 45 px wide, so +22 hits the middle;
		// slot 3 gives 6 + 153 + 22 = 181.
		tap(6 + 51 * slot + 22, 28);
	}

	/** Selects a tool by its menu index, turning to page two (NEXT) for 7..11. */
	private void select(int tool) {
		// Assumes page one is showing; slot 5 there turns to page two.
		if (tool > 6) {
			tapSlot(5);
		}
		// Tools 7..11 land on page-two slots 1..5 (7 % 6 = 1, 11 % 6 = 5).
		tapSlot(tool % 6);
	}

	private static int button(Bitmap frame, int slot) {
		// Samples 8 px in from the button's left edge and 14 px down, inside its face.
		return frame.getPixel(6 + 51 * slot + 8, 14);
	}

	private static int count(Bitmap frame, int x, int y, int r, IntPredicate pixel) {
		int n = 0;
		// The square is half-open and clipped to the frame: x = 10, r = 20 scans columns 0..29.
		for (int i = Math.max(0, x - r); i < Math.min(frame.getWidth(), x + r); i++) {
			for (int j = Math.max(0, y - r); j < Math.min(frame.getHeight(), y + r); j++) {
				n += pixel.test(frame.getPixel(i, j)) ? 1 : 0;
			}
		}
		return n;
	}

	private static IntPredicate is(int color) {
		return pixel -> pixel == color;
	}

	/**
	 * Opaque, full red and blue under 0x40; FIRE (red 0xE6) does not count, 0xFFFFA020 does.
	 */
	private static final IntPredicate FLAME = p -> Color.alpha(p) == 255 && Color.red(p) == 255 && Color.blue(p) < 0x40;

	private MediaPlayer lastPlayer(int raw) {
		// Throws when no player was created, since the index becomes -1.
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource("android.resource://com.dalmeno.DestroyScreen/" + raw), shadowOf(player).getDataSource());
		return player;
	}

	private long vibrated() {
		// Length in ms of the last vibration, 0 when none happened.
		return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	private Menu menu(DestroyScreenActivity host) {
		Menu menu = new RoboMenu(host);
		// Titles come from the activity's own menu code, so they show the sound and vibrate state
		// at this call.
		host.onCreateOptionsMenu(menu);
		return menu;
	}

	private void pick(Menu menu, int item, int dialogButton) {
		// The item must open an AlertDialog; otherwise the latest older dialog, or null, gets
		// clicked.
		activity.onOptionsItemSelected(menu.findItem(item));
		ShadowAlertDialog.getLatestAlertDialog().getButton(dialogButton).performClick();
		// Lets work posted by the dialog's click run before the test reads results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tilt(float x, float y) {
		// x and y go into the first two values and z is 0.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, 0 }).setTimestamp(1).build());
	}

	@Test
	public void launchShowsDrawingViewAdAndKeepsScreenOn() {
		start();
		LinearLayout ads = activity.findViewById(R.id.AdLayout);
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, view.getWidth());
		assertTrue(view.getHeight() > 0);
		// The banner is the first child of AdLayout.
		assertTrue(ads.getChildAt(0) instanceof AdView);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void launchRestoresSavedToolPageAndFlags() {
		// The flags are stored as strings; commit() makes them readable before onCreate.
		RuntimeEnvironment.getApplication().getSharedPreferences("DALMENO_DESTROYSCREEN", Context.MODE_PRIVATE).edit().putString("DESTROYSCREEN_MENUIND", "8")
				.putString("DESTROYSCREEN_SOUND", "false").putString("DESTROYSCREEN_VIBRATE", "false").commit();
		Bitmap frame = start();
		// Unselected buttons are drawn at alpha 127; slot 2 on page two is tool 8 (8 % 6 = 2),
		// drawn opaque as the selected one.
		assertEquals(127, Color.alpha(button(frame, 0)));
		assertEquals(0xFFFFF59D, button(frame, 2));
		Menu menu = menu(activity);
		assertEquals("Sound off", menu.findItem(2).getTitle());
		assertEquals("Vibrate off", menu.findItem(3).getTitle());
		tap(160, 300);
		// The same white patch the egg test finds after 140 ms proves tool 8 was restored.
		tick(14, false);
		assertTrue(count(frame(), 176, 91, 10, is(Color.WHITE)) > 0);
	}

	@Test
	public void toolBarSelectsSavesAndTurnsPagesWithoutDrawing() {
		Bitmap frame = start();
		assertEquals(FIRE, button(frame, 0));
		// A drag that starts on the tool bar selects only; no flames appear anywhere along it,
		// even after a tick.
		touch(ACTION_DOWN, 28, 28);
		touch(ACTION_MOVE, 160, 300);
		touch(ACTION_UP, 160, 300);
		tick(1, false);
		frame = frame();
		assertEquals(0, count(frame, 160, 260, 200, FLAME));
		tapSlot(3);
		frame = frame();
		assertEquals(0xFF9E9E9E, button(frame, 3));
		assertEquals(127, Color.alpha(button(frame, 0)));
		// The tool index is saved as soon as a button is tapped.
		assertEquals("3", savedTool());
		tapSlot(5);
		// NEXT saves index 6 and shows page two, whose slot 0 is PREV.
		assertEquals(PREV, button(frame(), 0));
		assertEquals("6", savedTool());
		tapSlot(0);
		// PREV saves 5 and brings back page one with NEXT in slot 5.
		assertEquals(NEXT, button(frame(), 5));
		assertEquals("5", savedTool());
	}

	private String savedTool() {
		return activity.getSharedPreferences("DALMENO_DESTROYSCREEN", Context.MODE_PRIVATE).getString("DESTROYSCREEN_MENUIND", "");
	}

	@Test
	public void secondTapTogglesHandFootShoeAndDrawColour() {
		start();
		tapSlot(1);
		assertEquals(HAND, button(frame(), 1));
		tapSlot(1);
		assertEquals(FOOT, button(frame(), 1));
		select(10);
		assertEquals(SHOE, button(frame(), 4));
		tapSlot(4);
		assertEquals(SHOE_PRINT, button(frame(), 4));
		// On page two slot 1 is tool 7; (79, 34) lies inside its button (57..102), where the
		// swatch colour shows.
		tapSlot(1);
		int colour = frame().getPixel(79, 34);
		tapSlot(1);
		assertNotEquals(colour, frame().getPixel(79, 34));
	}

	@Test
	public void fireSpreadsWhereDraggedLoopsSoundAndEndsAsScorch() {
		start();
		// The fire drag from x = 60 to 220 creates one looping player for the whole stroke.
		touch(ACTION_DOWN, 60, 300);
		touch(ACTION_MOVE, 220, 300);
		touch(ACTION_UP, 220, 300);
		MediaPlayer sound = lastPlayer(R.raw.firecut);
		assertTrue(sound.isPlaying() && sound.isLooping());
		tick(1, false);
		Bitmap frame = frame();
		// Flames are looked for 16 px right of and below each end of the drag.
		assertTrue(count(frame, 76, 316, 20, FLAME) > 0 && count(frame, 236, 316, 20, FLAME) > 0);
		// 60 drawn ticks cover 600 ms, longer than the 200 ms every sound reports.
		tick(60, true);
		frame = frame();
		assertEquals(0, count(frame, 160, 300, 160, FLAME));
		assertTrue(count(frame, 76, 316, 40, is(0xFF2B1A0E)) > 0 && count(frame, 236, 316, 40, is(0xFF2B1A0E)) > 0);
		assertEquals(State.END, shadowOf(sound).getState());
		// Still one player: the drag never started a second sound.
		assertEquals(1, players.size());
	}

	@Test
	public void handPrintsSlapAndTurnToFootPrints() {
		start();
		tapSlot(1);
		tap(160, 300);
		Bitmap frame = frame();
		// A hand print is left at the tap with the slap sound and a 100 ms vibration.
		assertTrue(count(frame, 160, 300, 60, is(0xFF5A1E1E)) > 0);
		assertTrue(lastPlayer(R.raw.slap).isPlaying());
		assertEquals(100, vibrated());
		// The second tap on the hand button turns it to the foot, whose print uses click2.
		tapSlot(1);
		tap(160, 300);
		assertTrue(count(frame(), 160, 300, 60, is(0xFF3B2F2F)) > 0);
		lastPlayer(R.raw.click2);
	}

	@Test
	public void machineGunShootsEveryFifthTickWhileHeld() {
		start();
		tapSlot(2);
		touch(ACTION_DOWN, 100, 300);
		// Clearing the flag makes the next check see only invalidations from the coming ticks.
		shadowOf(view).clearWasInvalidated();
		tick(1, false);
		assertTrue(shadowOf(view).wasInvalidated());
		assertTrue(count(frame(), 100, 300, 12, is(HOLE)) > 0);
		assertTrue(lastPlayer(R.raw.machinegun).isPlaying());
		touch(ACTION_MOVE, 200, 300);
		shadowOf(view).clearWasInvalidated();
		// After a move, four 10 ms ticks bring no redraw and the fifth does: one shot each 50 ms.
		tick(4, false);
		assertFalse(shadowOf(view).wasInvalidated());
		tick(1, false);
		assertTrue(shadowOf(view).wasInvalidated());
		assertTrue(count(frame(), 200, 300, 12, is(HOLE)) > 0);
		touch(ACTION_UP, 200, 300);
		shadowOf(view).clearWasInvalidated();
		// Once released, 100 ms pass with no redraw.
		tick(10, false);
		assertFalse(shadowOf(view).wasInvalidated());
	}

	@Test
	public void knifeCutsAlongTheDrag() {
		start();
		tapSlot(3);
		touch(ACTION_DOWN, 40, 200);
		touch(ACTION_MOVE, 160, 200);
		// A frame is drawn between move and up, splitting the cut into 40..160 and 160..280; the
		// checks at x = 100 and 220 hit each half.
		frame();
		touch(ACTION_UP, 280, 200);
		Bitmap frame = frame();
		assertTrue(count(frame, 100, 200, 3, is(Color.BLACK)) > 0 && count(frame, 220, 200, 3, is(Color.BLACK)) > 0);
		// Nothing black 60 px below the cut line.
		assertEquals(0, count(frame, 160, 260, 20, is(Color.BLACK)));
	}

	@Test
	public void gunLeavesOneHoleWithSoundAndVibration() {
		start();
		tapSlot(4);
		tap(160, 300);
		frame();
		Bitmap frame = frame();
		assertTrue(count(frame, 160, 300, 20, is(HOLE)) > 0);
		assertTrue(lastPlayer(R.raw.gun).isPlaying());
		// One tap makes exactly one player.
		assertEquals(1, players.size());
		assertEquals(100, vibrated());
	}

	@Test
	public void drawLinesInTheSwatchColour() {
		start();
		select(7);
		int colour = frame().getPixel(79, 34);
		touch(ACTION_DOWN, 40, 250);
		touch(ACTION_MOVE, 280, 250);
		// The line crosses x = 160 at y = 250 in the swatch colour.
		assertEquals(colour, frame().getPixel(160, 250));
	}

	@Test
	public void eggFallsBreaksStainsAndSlidesOffWithTilt() {
		start();
		select(8);
		tap(160, 300);
		lastPlayer(R.raw.droppingcut);
		// 14 ticks of falling reach the white patch; 10 drawn ticks later the egg has broken.
		tick(14, false);
		assertTrue(count(frame(), 176, 91, 10, is(Color.WHITE)) > 0);
		tick(10, true);
		assertTrue(count(frame(), 184, 345, 20, is(0xFFF2C200)) > 0);
		assertTrue(lastPlayer(R.raw.crashcut).isPlaying());
		assertEquals(100, vibrated());
		// A 30 push on y, then 10 drawn ticks, leaves no yellow anywhere: the square around (160,
		// 235) with r = 240 covers the whole 320x470 frame.
		tilt(0, 30);
		tick(10, true);
		Bitmap frame = frame();
		assertEquals(0, count(frame, 160, 235, 240, is(0xFFF2C200)));
		// Something not fully transparent stays where the stain was.
		assertTrue(count(frame, 184, 345, 20, pixel -> Color.alpha(pixel) > 0) > 0);
	}

	@Test
	public void tiltMovesFlames() {
		start();
		// The tilt comes before the tap, so the flames drift from the start.
		tilt(-50, 0);
		tap(160, 300);
		tick(10, true);
		Bitmap frame = frame();
		assertEquals(0, count(frame, 176, 316, 40, FLAME));
		assertTrue(count(frame, 160, 316, 160, FLAME) > 0);
	}

	@Test
	public void paintSplattersAtTheTap() {
		Bitmap before = start();
		select(9);
		tap(160, 300);
		frame();
		tap(160, 300);
		Bitmap frame = frame();
		// (0, 400) of the first frame gives the untouched background colour.
		assertTrue(count(frame, 160, 300, 60, pixel -> pixel != before.getPixel(0, 400)) > 0);
		// Nothing changes within 40 px of a point 120 px above the tap.
		assertEquals(0, count(frame, 160, 180, 40, pixel -> pixel != before.getPixel(0, 400)));
	}

	@Test
	public void footStampsShoesThenShoePrints() {
		start();
		select(10);
		tap(160, 300);
		assertTrue(count(frame(), 160, 300, 70, is(0xFF1E1E3C)) > 0);
		lastPlayer(R.raw.click2);
		// The second tap on the shoe button switches to shoe prints.
		tapSlot(4);
		tap(160, 300);
		assertTrue(count(frame(), 160, 300, 70, is(0xFF2F3B2F)) > 0);
	}

	@Test
	public void glassCracksFromTheTap() {
		start();
		select(11);
		tap(160, 250);
		Bitmap frame = frame();
		assertTrue(count(frame, 160, 250, 3, is(Color.BLACK)) > 0);
		// More than 40 black pixels across the whole frame, spreading from the tap.
		assertTrue(count(frame, 160, 250, 260, is(Color.BLACK)) > 40);
		assertTrue(lastPlayer(R.raw.glassbreakcut).isPlaying());
	}

	@Test
	public void clearWipesTheScreen() {
		Bitmap before = start();
		tap(160, 300);
		tick(5, true);
		assertFalse(before.sameAs(frame()));
		activity.onOptionsItemSelected(menu(activity).findItem(1));
		// Clearing returns the frame to exactly the first one.
		assertTrue(before.sameAs(frame()));
	}

	@Test
	public void soundAndVibrateSwitchesAreStoredAndObeyed() {
		start();
		Menu menu = menu(activity);
		// The negative button turns each switch off.
		pick(menu, 2, AlertDialog.BUTTON_NEGATIVE);
		pick(menu, 3, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Sound off", menu.findItem(2).getTitle());
		assertEquals("Vibrate off", menu.findItem(3).getTitle());
		tapSlot(4);
		tap(160, 300);
		frame();
		// With sound off the gun makes no player and no vibration.
		assertTrue(players.isEmpty());
		assertEquals(0, vibrated());
		// A fresh activity reads the stored switches back as off.
		Menu restarted = menu(Robolectric.buildActivity(DestroyScreenActivity.class).setup().get());
		assertEquals("Sound off", restarted.findItem(2).getTitle());
		assertEquals("Vibrate off", restarted.findItem(3).getTitle());
		// The positive button turns them on again and the gun plays and vibrates.
		pick(menu, 2, AlertDialog.BUTTON_POSITIVE);
		pick(menu, 3, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Sound on", menu.findItem(2).getTitle());
		assertEquals("Vibrate on", menu.findItem(3).getTitle());
		tap(160, 300);
		frame();
		lastPlayer(R.raw.gun);
		assertEquals(100, vibrated());
	}

	@Test
	public void saveWritesOneJpegOfTheScreenOnlyOnOk() {
		start();
		Menu menu = menu(activity);
		// Cancelling writes nothing to external storage.
		pick(menu, 4, AlertDialog.BUTTON_NEGATIVE);
		frame();
		assertEquals(0, Environment.getExternalStorageDirectory().list().length);
		pick(menu, 4, AlertDialog.BUTTON_POSITIVE);
		frame();
		File[] saved = Environment.getExternalStorageDirectory().listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("DestroyScreen\\d+\\.jpg"));
		Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
		// The saved picture has the full screen size, 320x470.
		assertEquals(320, picture.getWidth());
		assertEquals(470, picture.getHeight());
		assertEquals("The screen was saved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** The host's media provider, as far as starting the camera at target SDK 10 calls it: scan_file answers the file's Uri. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			// Every other operation answers null or 0.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A wide picture, red on the left half and blue on the right. */
	private static void writePicture(File file) throws IOException {
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(picture).drawRect(100, 0, 200, 100, blue);
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality 100 is ignored.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void assertBackgroundCroppedAndScaled() {
		Bitmap frame = frame();
		// 235 is half of 470, and 80 and 240 are the middles of each half, so both checks hold
		// only if the picture's red/blue edge lands at x = 160.
		assertEquals(Color.RED, frame.getPixel(80, 235));
		assertEquals(Color.BLUE, frame.getPixel(240, 235));
	}

	@Test
	public void fileAndCameraPicturesBecomeTheBackground() throws IOException {
		// Registered under authority "media" before the activity starts.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		start();
		Menu menu = menu(activity);
		// Item 5 with OK starts ACTION_PICK; a file Uri in the result becomes the background.
		pick(menu, 5, AlertDialog.BUTTON_POSITIVE);
		Intent pickIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		File file = new File(activity.getCacheDir(), "picked.png");
		writePicture(file);
		shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertBackgroundCroppedAndScaled();

		pick(menu, 5, AlertDialog.BUTTON_POSITIVE);
		// A cancelled pick with no data leaves the background as is.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		activity.onOptionsItemSelected(menu.findItem(1));
		// After clearing, the pixel is fully transparent: clear also removes the picked
		// background.
		assertEquals(0, frame().getPixel(80, 235));

		pick(menu, 6, AlertDialog.BUTTON_POSITIVE);
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera gets an output Uri; the picture is written to its path before the result
		// comes back with no data.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(new File(output.getPath()));
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		assertBackgroundCroppedAndScaled();
	}

	@Test
	public void interstitialShowsOnThirdAndEighthToolBarTapThenReloads() {
		start();
		for (int tap = 1; tap <= 8; tap++) {
			// Only slot 2 is tapped, so the count of tool-bar taps alone decides when the ad
			// shows.
			tapSlot(2);
			// Closing the shown ad asks for a new one, which arrives through the main looper.
			assertEquals("tap " + tap, tap != 3 && tap != 8, shadowOf(Looper.getMainLooper()).isIdle());
			// Drains the reload so each tap starts from an empty queue.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void pauseReleasesPlayersAndDestroyStopsTheTimer() {
		start();
		// Fire at one point, then the gun at another, make two players.
		tap(100, 300);
		tapSlot(4);
		tap(200, 300);
		frame();
		assertEquals(2, players.size());
		// Pausing ends both players.
		controller.pause();
		assertEquals(State.END, shadowOf(players.get(0)).getState());
		assertEquals(State.END, shadowOf(players.get(1)).getState());
		controller.stop().destroy();
		shadowOf(view).clearWasInvalidated();
		tick(5, false);
		// After destroy, 50 ms pass with no redraw and no sensor listener remains.
		assertFalse(shadowOf(view).wasInvalidated());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
