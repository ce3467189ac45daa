/*
 * Runs a jacket command and takes over any command the base task answers with the -2 result. A
 * playMovie command is forwarded to the movie handler with its json field and answered with the 0
 * result.
 */
package com.norratro.game;

import android.os.Handler;
import android.os.Message;

import com.norratro.game.utils.GameLog;
import com.norratro.sns.JacketCommandTask;

import org.json.JSONObject;

public class MovieTask extends JacketCommandTask {
	
	private Handler handler;

	@Override
	protected Object doInBackground(Object[] params) {
		return runCommand(params);
	}

	@Override
	protected String runCommand(Object... params) {

		String ret = null;

		GameLog.logInfo( "doInBackground" );
		try {
			ret = super.runCommand(params);
			if (ret != null && ret.equals(resultJson(-2))) {
				JSONObject data = new JSONObject(getCommandJson());
				if (data.getString("cmd").equals("playMovie")) {
					// Without a handler, the movie request is dropped but the reply is still the 0
					// result.
					if (handler != null) {
						Message msg = handler.obtainMessage(0, data.getString("json"));
						handler.sendMessage(msg);
					}
					ret = resultJson(0);
				}
			}
		}
		catch (Exception e) {
			// Any failure, including a missing cmd or json key, makes the task return null.
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	public MovieTask setHandler(Handler h) {
		handler = h;
		return this;
	}
}
