/*
 * Runs the app's periodic refreshes as message chains on a static Handler. Each message type
 * starts its task and then reposts itself with a delay, so a chain keeps running until its
 * messages are removed. The start intent's lives action sets the live polling period: one minute
 * for LIVES_START, five minutes for LIVES_STOP. Any other start, including the null intent of a
 * sticky restart, restarts all four chains.
 */
package com.valberex.fm.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.valberex.fm.tasks.GetLivesTask;
import com.valberex.fm.tasks.GetNewsTask;
import com.valberex.fm.tasks.GetTopLivesTask;
import com.valberex.fm.tasks.GetVideosTask;

public class UpdaterService extends Service implements Constants {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && LIVES_START == intent.getIntExtra(EXTRA_LIVES_ACTION, -1)) {
			// Removing pending messages first keeps a single chain per type; without it, each
			// start would add another chain.
			mHandler.removeMessages(MESSAGE_WHAT_GET_LIVES);
			// arg1 carries the repost delay in milliseconds, here 60000 for one minute, and is
			// passed along on each repost.
			mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WHAT_GET_LIVES, 60000, 0, getApplicationContext()));
		}
		else if (intent != null && LIVES_STOP == intent.getIntExtra(EXTRA_LIVES_ACTION, -1)) {
			mHandler.removeMessages(MESSAGE_WHAT_GET_LIVES);
			mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WHAT_GET_LIVES, 5 * 60 * 1000, 0, getApplicationContext()));
		}
		else {
			mHandler.removeMessages(MESSAGE_WHAT_GET_TOP_LIVES);
			// A plain start runs top lives, news and videos right away; their repost delays are
			// fixed in handleMessage.
			mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WHAT_GET_TOP_LIVES, getApplicationContext()));
			
			mHandler.removeMessages(MESSAGE_WHAT_GET_NEWS);
			mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WHAT_GET_NEWS, getApplicationContext()));
			
			mHandler.removeMessages(MESSAGE_WHAT_GET_VIDEOS);
			mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WHAT_GET_VIDEOS, getApplicationContext()));
			
			mHandler.removeMessages(MESSAGE_WHAT_GET_LIVES);
			mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WHAT_GET_LIVES, 5 * 60 * 1000, 0, getApplicationContext()));
		}
    	
        // After the system kills the service it restarts it with a null intent, which goes to the
        // else branch and restarts every chain.
        return START_STICKY;
    }
	
    /**
     * Static, so queued messages do not depend on any one service instance; the Context each task
     * needs travels in msg.obj.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == MESSAGE_WHAT_GET_TOP_LIVES) {
        		new GetTopLivesTask((Context) msg.obj).executeOnExecutor(Utils.getExecutorForTask(GetTopLivesTask.class));
        		// Top lives repost every 5 minutes, news every 25 minutes and videos every 30
        		// minutes.
        		sendMessageDelayed(mHandler.obtainMessage(msg.what, msg.obj), 5*60*1000);
        	}
        	else if (msg.what == MESSAGE_WHAT_GET_NEWS) {
        		new GetNewsTask((Context) msg.obj, false, false).executeOnExecutor(Utils.getExecutorForTask(GetNewsTask.class));
        		sendMessageDelayed(mHandler.obtainMessage(msg.what, msg.obj), 25*60*1000);
        	}
        	else if (msg.what == MESSAGE_WHAT_GET_VIDEOS) {
        		new GetVideosTask((Context) msg.obj).executeOnExecutor(Utils.getExecutorForTask(GetVideosTask.class));
        		sendMessageDelayed(mHandler.obtainMessage(msg.what, msg.obj), 30*60*1000);
        	}
        	else if (msg.what == MESSAGE_WHAT_GET_LIVES) {
        		new GetLivesTask((Context) msg.obj).executeOnExecutor(Utils.getExecutorForTask(GetLivesTask.class));
        		// Lives reuse msg.arg1 as the delay, so the period from the last start command
        		// holds until another start command replaces the chain.
        		sendMessageDelayed(mHandler.obtainMessage(msg.what, msg.arg1, 0, msg.obj), msg.arg1);
        	}
        }
     };
}
