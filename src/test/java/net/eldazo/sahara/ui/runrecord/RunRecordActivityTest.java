/*
 * Checks that the run record screen pages a user's runs and opens the page of a run that is
 * tapped. One run is saved through the run screen. Its stored rows are then pushed to the server
 * eight more times, so the account holds nine runs. The test opens the records from the main
 * screen's mine tab. It checks that the first page holds eight runs plus one more item and that
 * scrolling loads the ninth. A further scroll toasts that nothing is left, and the top row opens
 * that run's page.
 */
package net.eldazo.sahara.ui.runrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.db.DaoSession;
import net.eldazo.sahara.ui.main.MainActivity;
import net.eldazo.sahara.ui.run.RunActivityTest;
import net.eldazo.sahara.ui.save.SaveActivity;
import net.eldazo.sahara.ui.save.model.RunData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunRecordActivityTest {

	@Rule
	public AppRule app = new AppRule();

	/**
	 * The index counts laid-out child views, so it means the i-th visible row rather than an
	 * adapter position.
	 */
	static String row(RecyclerView list, int i, int id) {
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void runsPagedBy8RowOpensRun() throws Exception {
		// Two legs of 0.6 km give the 1.2 km that the top row shows below.
		RunActivityTest.upload(2);
		// eight more runs stored on the server like the first
		DaoSession db = Sahara.getInstance().session;
		RunData data = new RunData(db.getRunDao().queryBuilder().unique(), db.getRunNumDao().loadAll(),
				db.getMusicDao().loadAll(), db.getGPSDao().loadAll());
		// A one-element array lets the anonymous receiver count, since a captured local must stay
		// effectively final.
		int[] pushed = {0};
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				pushed[0]++;
			}
		}, new IntentFilter("PUSH_RUN_DATA"));
		for (int i = 0; i < 8; i++) {
			Sahara.getInstance().api.pushRunData(data);
		}
		// Waiting for all eight broadcasts means every push is done before the list loads.
		AppRule.await(() -> pushed[0] == 8);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bt_main_mine).performClick();
		// Lets queued main-thread work show the mine tab before its record entry is tapped.
		AppRule.await(() -> true);
		main.findViewById(R.id.tv_run_record).performClick();
		RunRecordActivity records = Robolectric.buildActivity(RunRecordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		RecyclerView list = records.findViewById(R.id.rv_run_record_info);
		AppRule.await(() -> list.getAdapter() != null);
		// Nine runs are stored, but the first page holds eight of them plus one extra item.
		assertEquals(8 + 1, list.getAdapter().getItemCount());
		Date now = new Date();
		assertEquals(new SimpleDateFormat("M月d日").format(now), row(list, 0, R.id.tv_record_date));
		assertEquals(new SimpleDateFormat("M月").format(now), row(list, 0, R.id.tv_record_month));
		assertEquals("1.2", row(list, 0, R.id.tv_record_km));

		// Scrolling far past the end asks for the next page.
		list.scrollBy(0, 100000);
		AppRule.await(() -> list.getAdapter().getItemCount() == 9 + 1);
		list.scrollBy(0, 100000);
		assertEquals("没有更多了...", ShadowToast.getTextOfLatestToast());

		// Brings the first row back as child 0, because row() counts visible children.
		list.scrollToPosition(0);
		AppRule.await(() -> true);
		list.getChildAt(0).findViewById(R.id.tr_record_details).performClick();
		Intent run = shadowOf(records).getNextStartedActivity();
		assertEquals(SaveActivity.class.getName(), run.getComponent().getClassName());
		// With runs 1 to 9 stored, the top row opens run 9.
		assertEquals(9, run.getIntExtra("RunId", 0));
		assertTrue(run.getStringExtra("Date").matches(new SimpleDateFormat("yyyy-MM-dd").format(now) + " \\d\\d:\\d\\d"));
	}
}
