/*
 * Checks that StatisticsAgent.flush posts the events collected since the last flush to
 * StandInServer's /event path and then starts again with an empty set. Each run uses its own wares
 * id, which lets the test pick its own posts out of everything the server has received. The second
 * flush must carry only the event added after the first one.
 */
package com.pelsanex.statistics;

import static org.junit.Assert.*;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsAgentTest {

	/** bodies posted to /event for the given wares id, waiting until there are `count` */
	private static List<JSONObject> posted(String waresId, int count) throws Exception {
		ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
		List<JSONObject> mine = new ArrayList<JSONObject>();
		// Each round waits up to 200 ms on the main looper and rebuilds the match list from
		// scratch, because received returns every body so far; after 50 rounds a short list is
		// returned, and the caller's get then fails.
		for (int n = 0; n < 50 && mine.size() < count; n++) {
			main.poll(200);
			mine.clear();
			for (String body : StandInServer.received("/event")) {
				JSONObject json = new JSONObject(body);
				if (waresId.equals(json.optString("waresid")))
					mine.add(json);
			}
		}
		return mine;
	}

	@Test
	public void flushPostsTheCollectedEventsAndClearsThem() throws Exception {
		StandInServer.start();
		StatisticsAgent agent = StatisticsAgent.getInstance(RuntimeEnvironment.getApplication());
		agent.flush(); // whatever earlier tests left
		// nanoTime keeps the id from matching posts that earlier runs or tests left on the same
		// server.
		String waresId = "w" + System.nanoTime();
		agent.setWaresId(waresId);
		agent.onEvent(1101, "dev_1.0");
		agent.onClickEvent(1401);
		agent.flush();
		JSONArray events = posted(waresId, 1).get(0).getJSONArray("events");
		assertEquals(2, events.length());
		assertEquals(1101, events.getJSONObject(0).getInt("id"));
		assertEquals("dev_1.0", events.getJSONObject(0).getString("value"));
		assertEquals(1401, events.getJSONObject(1).getInt("id"));

		agent.onEvent(1404, "0");
		agent.flush();
		// The second post for this id holds only 1404, which shows that the first flush removed
		// 1101 and 1401; get(1) relies on the server listing bodies in the order they arrived.
		events = posted(waresId, 2).get(1).getJSONArray("events");
		assertEquals(1, events.length());
		assertEquals(1404, events.getJSONObject(0).getInt("id"));
	}
}
