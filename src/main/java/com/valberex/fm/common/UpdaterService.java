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
		if (intent != null && 1 == intent.getIntExtra("com.valberex.fm.extra.LIVES_ACTION", -1)) {
			mHandler.removeMessages(3);
			mHandler.sendMessage(mHandler.obtainMessage(3, 60000, 0, getApplicationContext()));
		}
		else if (intent != null && 2 == intent.getIntExtra("com.valberex.fm.extra.LIVES_ACTION", -1)) {
			mHandler.removeMessages(3);
			mHandler.sendMessage(mHandler.obtainMessage(3, 5 * 60 * 1000, 0, getApplicationContext()));
		}
		else {
			mHandler.removeMessages(0);
			mHandler.sendMessage(mHandler.obtainMessage(0, getApplicationContext()));
			
			mHandler.removeMessages(1);
			mHandler.sendMessage(mHandler.obtainMessage(1, getApplicationContext()));
			
			mHandler.removeMessages(2);
			mHandler.sendMessage(mHandler.obtainMessage(2, getApplicationContext()));
			
			mHandler.removeMessages(3);
			mHandler.sendMessage(mHandler.obtainMessage(3, 5 * 60 * 1000, 0, getApplicationContext()));
		}
    	
        return START_STICKY;
    }
	
	// MESSAGE_ID = 0 = TOPS
	// MESSAGE_ID = 1 = NEWS
	// MESSAGE_ID = 2 = VIDEOS
	// MESSAGE_ID = 3 = LIVES
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == 0) {
        		new GetTopLivesTask((Context) msg.obj).executeOnExecutor(Utils.getExecutorForTask(GetTopLivesTask.class));
        		sendMessageDelayed(mHandler.obtainMessage(msg.what, msg.obj), 5*60*1000);
        	}
        	else if (msg.what == 1) {
        		new GetNewsTask((Context) msg.obj, false, false).executeOnExecutor(Utils.getExecutorForTask(GetNewsTask.class));
        		sendMessageDelayed(mHandler.obtainMessage(msg.what, msg.obj), 25*60*1000);
        	}
        	else if (msg.what == 2) {
        		new GetVideosTask((Context) msg.obj).executeOnExecutor(Utils.getExecutorForTask(GetVideosTask.class));
        		sendMessageDelayed(mHandler.obtainMessage(msg.what, msg.obj), 30*60*1000);
        	}
        	else if (msg.what == 3) {
        		new GetLivesTask((Context) msg.obj).executeOnExecutor(Utils.getExecutorForTask(GetLivesTask.class));
        		sendMessageDelayed(mHandler.obtainMessage(msg.what, msg.arg1, 0, msg.obj), msg.arg1);
        	}
        }
     };
}
