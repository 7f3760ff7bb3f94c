package com.dalmeno.DestroyScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DestroyScreenActivityTest {

	@Test
	public void launchShowsDrawingViewAdAndKeepsScreenOn() {
		DestroyScreenActivity activity = Robolectric.buildActivity(DestroyScreenActivity.class).setup().get();
		LinearLayout draw = activity.findViewById(R.id.DrawLayout);
		LinearLayout ads = activity.findViewById(R.id.AdLayout);
		View demo = draw.getChildAt(0);
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, demo.getWidth());
		assertTrue(demo.getHeight() > 0);
		assertTrue(ads.getChildAt(0) instanceof AdView);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}
}
