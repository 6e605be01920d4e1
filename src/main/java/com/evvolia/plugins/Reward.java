/*
 * Sends a user id and game id as a form-encoded POST to a fixed HTTPS endpoint on a new background
 * thread and passes the first line of the reply to a callback. The callback runs on that worker
 * thread, and any thrown exception is reported as "-1".
 */
package com.evvolia.plugins;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Reward {	
	
	
	/**
	 * Returns at once; the result arrives only through callback.rewarded.
	 */
	static public void checkReward(final String gameid, final String uuid, final RewardCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection connection = null;
				try {
		            // URL-encoding keeps an '&' or '=' inside either value from splitting the idx
		            // and gameid pairs.
		            String data = "idx=" + URLEncoder.encode(uuid, "UTF-8") + "&gameid=" + URLEncoder.encode(gameid, "UTF-8");
		            URL url = new URL("https://rewards.example:33364/GameData/GameReward.aspx");
					connection = (HttpURLConnection) url.openConnection();
					// With 5000 ms limits, a stalled connect or read fails after about five
					// seconds and yields "-1".
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setDoInput(true);
					connection.setUseCaches(false);
					connection.setDefaultUseCaches(false);

					// Send request
					DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
					wr.write(data.getBytes("UTF-8"));
					wr.flush();

					// Get Response
					InputStream is = connection.getInputStream();
					BufferedReader rd = new BufferedReader(new InputStreamReader(
							is, "UTF-8"));
					// Only the first line is read, and it is null when the body is empty.
					String result = rd.readLine();
					wr.close();
					rd.close();
					
					callback.rewarded(result);
					return;
					
				} catch (Exception e) {
					e.printStackTrace();
					callback.rewarded("-1");
				} finally {
					if (connection != null)
						connection.disconnect();
				}
			}
		}).start();
	}
}
