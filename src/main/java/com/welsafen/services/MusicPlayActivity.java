/*
 * Shows a small playback panel for the sound URL and title passed in the "soundUrl" and "spotName"
 * intent extras, and drives playback through MusicPlayService. On creation it binds to the
 * service, and the connection callback registers the activity as the service's delegate. Only then
 * does onService start playback and attach the button and seek bar listeners. The service reports
 * player events back through updateNotification, which adjusts the seek bar, time labels and play
 * button. A background DelayThread posts a message every 100 ms, and mHandle uses it to copy the
 * playback position to the seek bar while isFollowingPlayback is true.
 */
package com.welsafen.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.activitys.WTBaseActivity;
import com.welsafen.uikit.WTToolkit;

public class MusicPlayActivity extends WTBaseActivity implements MusicPlayService.IMusicPlayService {

	MusicPlayService mService = null;
	/**
	 * Passing this activity to getService makes it the delegate that receives the service's
	 * callbacks. onService runs only after the connection is made, so the buttons do nothing
	 * before then.
	 */
	private ServiceConnection mConnection = new ServiceConnection(){
		public void onServiceConnected(ComponentName className, IBinder service) {
			MusicPlayService.LocalBinder binder = (MusicPlayService.LocalBinder) service;
			
			mService = binder.getService(MusicPlayActivity.this);
			onService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	/**
	 * Cleared while the user drags the seek bar or after a seek-back or seek-forward request. It
	 * is set again on onSeekComplete or onPrepared, so the periodic refresh does not fight a
	 * pending seek or the user's finger.
	 */
	Boolean isFollowingPlayback = false;
	private Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			// A position of 0 is skipped, so the display keeps its last value until playback has
			// really moved.
			if(mService != null && 
			   seekBar != null && 
			   isFollowingPlayback == true && 
			   mService.getCurrentPosition() > 0){
				int minTime = mService.getCurrentPosition();
				seekBar.setProgress(minTime);
				// Converts milliseconds to whole seconds for the label: 75300 ms gives 75 s, shown
				// as "1:15".
				minTime /= 1000;
				minTimeView.setText(String.format("%d:%02d",
		                minTime / 60, minTime % 60));
				
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the panel pass to the windows behind it. The second flag also reports
        // them here as ACTION_OUTSIDE, which onTouchEvent uses to close the panel.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        
        View contenView = inflater.inflate(R.layout.sound_layout, null);
        // Stretches the panel to the full screen width.
        contenView.setMinimumWidth(WTToolkit.getScreenWidth(MusicPlayActivity.this));
        setContentView(contenView);
        
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        minTimeView = (TextView) findViewById(R.id.minTime);
        maxTimeView = (TextView) findViewById(R.id.maxTime);
        
        m_playBtn = (ImageButton) findViewById(R.id.playBtn);
        m_seekBackBtn = (ImageButton) findViewById(R.id.seekBackBtn);
        m_seekForwardBtn = (ImageButton) findViewById(R.id.seekForwordBtn);
		
		// setPackage limits the implicit action to this app's own service, and BIND_AUTO_CREATE
		// creates the service if it is not running.
		bindService(new Intent("start_music_service").setPackage(getPackageName()), mConnection, Context.BIND_AUTO_CREATE);
    }
    
    @Override
	public void onDestroy() {
		// Ends every DelayThread loop at its next wake-up. Unbinding lets the service's onUnbind
		// drop its delegate reference to this activity.
		stopRequested = true;
		mService = null;
		unbindService(mConnection);
		super.onDestroy();
	}
    
    private ImageButton m_playBtn;
	private ImageButton m_seekBackBtn;
	private ImageButton m_seekForwardBtn;
	
    private SeekBar seekBar;
    private TextView minTimeView;
    private TextView maxTimeView;
    
    private void onService() {
		// The service restarts the track if it already holds this URL; otherwise it loads the URL
		// from scratch.
		mService.onPlayEvent(getIntent().getStringExtra("soundUrl"), getIntent().getStringExtra("spotName"));
		
		m_playBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mService.onPauseEvent();
			}
		});
		
		m_seekBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap moves 10000 ms, that is 10 seconds.
				mService.onSeekBackEvent(10000);
			}
		});
		
		m_seekForwardBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mService.onSeekForwardEvent(10000);
			}
		});
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seek is sent only on release. Progress is in milliseconds because the bar's
				// max is set to the duration in onPrepared.
				mService.onSeekToEvent(seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the refresh from moving the thumb while it is dragged; onSeekComplete
				// turns following back on.
				isFollowingPlayback = false;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
		});
		
		// Starts one polling thread; onPrepared starts another, and both stop on the shared
		// stopRequested flag.
		startProgressUpdate();
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean result = false;
    	// ACTION_OUTSIDE arrives only because of FLAG_WATCH_OUTSIDE_TOUCH set in onCreate.
    	if(MotionEvent.ACTION_OUTSIDE == event.getAction()){
			finish();
    		result = true;
    	}else{
    		result = super.onTouchEvent(event);
    	}
        return result;
    }
	
	
	/*
	 * Play back state update
	 */
	@Override
	public void updateNotification(MediaPlayer mPlayer, NotificationType notifyType) {
        switch (notifyType) {
        // Resumes live position updates once the player has landed on the requested position.
        case NotificationType_onSeekComplete:
        	isFollowingPlayback = true;
        	break;
        case NotificationType_onCompletion:
    		// Resets the display to the start; the service has already rewound the player and
    		// marked it paused.
    		seekBar.setProgress(0);
    		minTimeView.setText(String.format("%d:%02d", 0, 0));
    		m_playBtn.setBackgroundResource(R.drawable.sound_playbutton);
        	break;
        case NotificationType_onPrepared:
        {
    		seekBar.setProgress(0);
    		// The max is the duration in milliseconds. For 185000 ms, the max label reads 185 s,
    		// shown as "3:05".
    		seekBar.setMax(mService.getDuration());
    		isFollowingPlayback = true;
    		int maxTime = mPlayer.getDuration() / 1000;
    		maxTimeView.setText(String.format("%d:%02d",
                    maxTime / 60, maxTime % 60));
    		
    		startProgressUpdate();
        }
        	break;
        case NotificationType_onPauseEventPause:
        {
        	m_playBtn.setBackgroundResource(R.drawable.sound_playbutton);
        }
        	break;
        case NotificationType_onPauseEventPlay:
        {
        	m_playBtn.setBackgroundResource(R.drawable.sound_pausebutton);
        }
        	break;
        case NotificationType_onSeekBackEvent:
        {
        	// Stops following until onSeekComplete, so an old position does not flash on the bar.
        	isFollowingPlayback = false;
        }
        	break;
        case NotificationType_onSeekForwardEvent:
        {
        	isFollowingPlayback = false;
        }
        	break;
            
        default:
        	break;
        }
        
	}
	
	/*
	 * Update progress to UI
	 */
	boolean stopRequested = false;
	/**
	 * Sleeps, then posts an empty message to mHandle, which was created on the UI thread. An
	 * interrupt is only logged, and the loop goes on until stopRequested is set.
	 */
	public class DelayThread extends Thread {
		int milliseconds;

		public DelayThread(int milliseconds) {
			this.milliseconds = milliseconds;
		}
		public void run() {

			while (!stopRequested) {
				try {
					sleep(milliseconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mHandle.sendEmptyMessage(0);
			}
		}
	}
	public void startProgressUpdate() {
		new DelayThread(100).start();
	}
}
