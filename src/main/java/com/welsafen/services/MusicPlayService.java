/*
 * Plays one audio track at a time with a single static MediaPlayer and reports player state to one
 * bound client. A client binds and calls LocalBinder.getService with itself, which stores it as
 * the delegate. onPlayEvent either replays the URL already loaded or resets the player through
 * initPlayer. In the second case it attaches listeners and prepares and starts the track on a new
 * thread, either streaming the URL or first copying it into a cache file. The pause and seek
 * methods act only once the static flags show a prepared, unreleased player. Each listener and
 * control method forwards a NotificationType to the delegate through updateNotification.
 */
package com.welsafen.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.norraria.services.BetterService;
import com.welsafen.R;
import com.welsafen.services.MusicPlayService.IMusicPlayService.NotificationType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class MusicPlayService extends BetterService
{		
	/**
	 * These fields are static, so a later service instance in the same process still sees the
	 * earlier player and URL, and onPlayEvent can resume that player.
	 */
	private static MediaPlayer m_player = null;
	private static String m_strFileURL = null;
	/**
	 * True only inside initPlayer. It blocks control calls and SetDataSource while the player is
	 * being reset.
	 */
	private static boolean m_bIsReleased = false;
	private static boolean m_bIsPaused = false;
	// False while a track loads: the player takes pause and seek only once it has started.
	private static volatile boolean m_bIsPrepared = false;
	/**
	 * Chooses between streaming the URL directly and downloading it to a temporary file first.
	 */
	private static boolean m_bIsStreaming = true;
	private static String m_strTempFilePath = "";
	private final IBinder mBinder = new LocalBinder();
	
	/**
	 * Set by getService and cleared in onUnbind. The streaming path casts it to Context, so the
	 * delegate must be a Context.
	 */
	public IMusicPlayService delegate;
	private NotificationManager mNotificationManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
    public class LocalBinder extends Binder {
    	public MusicPlayService getService(IMusicPlayService serviceDelegate) {
    		delegate = serviceDelegate;
            return MusicPlayService.this;
        }
    }
   
    
    //========================
    //		Delegate
    //========================
    public static interface IMusicPlayService {
        public static enum NotificationType {
            NotificationType_onError,
            NotificationType_onBufferingUpdate,
            NotificationType_onSeekComplete,
            NotificationType_onCompletion,
            NotificationType_onPrepared,
            NotificationType_onPauseEventPause,
            NotificationType_onPauseEventPlay,
            NotificationType_onSeekBackEvent,
            NotificationType_onSeekForwardEvent
        }
        
    	public void updateNotification(MediaPlayer mPlayer, NotificationType notifyType);
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
    	// Returning true asks the system to call onRebind, not onBind, for later clients. Those
    	// clients set the delegate again through getService.
    	delegate = null;
        super.onUnbind(intent);
        return true;
    }
    
    private void updateNotification(NotificationType notifyType) {
    	// Events with no bound delegate are dropped. Listener callbacks and the play thread call
    	// this from their own threads.
    	if (delegate != null) {
    		delegate.updateNotification(m_player, notifyType);
    	}
    }
    
    //========================
    //		Play Control 
    //========================
    protected void initPlayer() {
    	// Removes the file downloaded for the previous track before a new one is loaded.
    	DeleteFile(m_strTempFilePath);
    	m_bIsReleased = true;
    	if (m_player != null) {
    		// reset returns the existing player to its idle state, so a new data source can be set
    		// without creating another player.
    		m_player.reset();
    	} else {
    		m_player = new MediaPlayer();
    	}
    	m_bIsReleased = false;
    	m_bIsPaused = false;
    	m_bIsPrepared = false;
        m_bIsStreaming = true;
        
    	// Clearing the URL means onPlayEvent's same-URL check cannot match until a new URL is
    	// stored.
    	m_strFileURL = null;
    }
    
	@Override
	public void onDestroy()
	{
		initPlayer();
		// Notification id 0 is cancelled.
		mNotificationManager.cancel(0);
		stopRequested = true;
		super.onDestroy();
	}
	
	public void onPlayEvent(String strURL, String spotName) {
		if (strURL == null || strURL.length() <= 0) {
			return;
		}
		
		// The same URL is already loaded. Sending onPrepared again lets a newly bound activity
		// rebuild its seek bar max and labels, and start then resumes playback.
		if (m_player != null && m_strFileURL != null &&
        		m_strFileURL.contentEquals(strURL)) {
			// update notification
			updateNotification(NotificationType.NotificationType_onPrepared);
 
			if (spotName != null && spotName.length() > 0) {
				setUpNotification(spotName);
			}
			
			m_player.start();
    	} else {
        	initPlayer();
    		LogI("m_player.start()=" + m_strFileURL);
    		
    		m_strFileURL = strURL;
    		m_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    		
    		m_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					updateNotification(NotificationType.NotificationType_onError);
					return false;
				}
			});
    		
    		m_player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					updateNotification(NotificationType.NotificationType_onBufferingUpdate);
				}
			});
    		
    		m_player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					updateNotification(NotificationType.NotificationType_onSeekComplete);
				}
			});
    		
    		m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Marks the player paused so the next onPauseEvent calls start, which plays
					// again from the rewound position 0.
					m_bIsPaused = true;
	            	m_player.seekTo(0);
	            	
	            	updateNotification(NotificationType.NotificationType_onCompletion);
				}
			});
    		
    		m_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
	            	setUpNotification(spotName);
	            	updateNotification(NotificationType.NotificationType_onPrepared);
				}
			});
    		
    		// Prepare and start playback on a background thread
            Runnable playTask = new Runnable() {  
                public void run() {
                    try {
						// prepare() blocks until the source is ready, so the whole load runs on
						// this thread rather than the caller's.
						if (m_bIsStreaming) {
							// Streaming play
							m_player.setDataSource((Context) delegate, Uri.parse(m_strFileURL));   
						} else {
							// load to temp folder to play
							SetDataSource(strURL);
						}
						
						m_player.prepare();
						LogI("Duration: " + m_player.getDuration());
						m_player.start();
						m_bIsReleased = false;
						// Set only after start succeeds, so the pause and seek methods ignore
						// input while loading or after a failure.
						m_bIsPrepared = true;
					} catch (Exception e) {
						LogE(e.getMessage(), e);
						// Any failure in setDataSource, the download or prepare is reported as
						// onError, and m_bIsPrepared stays false.
						updateNotification(NotificationType.NotificationType_onError);
					}
                }
            };
    		
    		m_playThread = new Thread(playTask);
    		m_playThread.start(); 
    	}
	}
	
	Thread m_playThread = null;
	/**
	 * Downloads the whole response into a temp file in the cache dir, 128 bytes per read, and then
	 * hands the file path to the player. Nothing happens while a reset is in progress.
	 */
	private void SetDataSource(String strURL) throws Exception {
		if (!m_bIsReleased) {
			URL url = new URL(strURL);
			URLConnection conn = url.openConnection();
			InputStream in = conn.getInputStream();
			if (in == null) {
				throw new RuntimeException("stream is null");
			}
			File file = File.createTempFile("player_mp3_cache", ".mp3", getCacheDir());
			if (!file.exists()) {
				file.createNewFile();
			}
			m_strTempFilePath = file.getAbsolutePath();
			
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[128];
			while(true) {
				int numRead = in.read(buffer);
	            // read returns -1 at end of stream, which ends the copy.
	            if(numRead <= 0) {
	                break;
	            }
	            fos.write(buffer, 0, numRead);
			}
			
			m_player.setDataSource(m_strTempFilePath);
			in.close();
			fos.close();
		}
	}
	
	/*
	 * Notification
	 */
	RemoteViews remoteViews;
	private Notification mNotification;
	private void setUpNotification(String spotName) {
	}

	/*
	 * deleteFile
	 */
	private void DeleteFile(String strPath) {
		File file = new File(strPath);
		if (file.exists()) {
			file.delete();
		}
	}
	
	/*
	 * Log
	 */
	private void LogI(String message) {
		Log.i("Play_Web_Mp3", message);
	}
	private void LogE(String message, Throwable ex) {
		Log.e("Play_Web_Mp3", message, ex);
	}
	
	
	public void onPauseEvent()
	{
		// Toggles between pause and start, using m_bIsPaused to remember which one was done last.
		if (m_player != null && !m_bIsReleased && m_bIsPrepared) {
			if(!m_bIsPaused)
	        {
			    m_player.pause();
	        	m_bIsPaused = true;
	        	updateNotification(NotificationType.NotificationType_onPauseEventPause);
	        }
	        else
	        {
	        	m_player.start();
	        	m_bIsPaused = false;
	        	updateNotification(NotificationType.NotificationType_onPauseEventPlay);
	        }
		}
	}
	public void onSeekBackEvent(int seekValue) {
		if (m_player != null && !m_bIsReleased && m_bIsPrepared) {
			int miliSeconds = m_player.getCurrentPosition() - seekValue;
			
			// Clamps at the start: a position of 7000 ms minus 10000 gives -3000, which becomes 0.
			if (miliSeconds < 0) {
				miliSeconds = 0;
			}
			
			// The delegate is told before the seek, so the activity stops following until
			// onSeekComplete arrives.
			updateNotification(NotificationType.NotificationType_onSeekBackEvent);
			m_player.seekTo(miliSeconds);
			LogI("MediaPlayer reset");
		}
	}
	
	public void onSeekForwardEvent(int seekValue) {
		if (m_player != null && !m_bIsReleased && m_bIsPrepared) {
			int miliSeconds = m_player.getCurrentPosition() + seekValue;
			
			// Skipping past the end counts as completion. With a duration of 180000 ms and a
			// position of 175000 ms, 175000 + 10000 = 185000, so the track is rewound to 0 and
			// paused.
			if (miliSeconds >= m_player.getDuration()) {
				updateNotification(NotificationType.NotificationType_onCompletion);
				
				m_bIsPaused = true;
            	m_player.seekTo(0);
            	m_player.pause();
			} else {
				updateNotification(NotificationType.NotificationType_onSeekForwardEvent);
				
				m_player.seekTo(miliSeconds);
			}
		} 
	}
	
	public void onSeekToEvent(int seekValue) {
		if (m_player != null && !m_bIsReleased && m_bIsPrepared) {
			// seekValue is an absolute position in milliseconds.
			m_player.seekTo(seekValue);
		}
	}
	
	public int getCurrentPosition() {
		// Returns 0 when no player exists yet.
		return m_player != null ? m_player.getCurrentPosition() : 0;
	}
	
	public int getDuration() {
		return m_player != null ? m_player.getDuration() : 0;
	}
	
	/*
	 * Play Controller
	 */
	private Handler mHandle = new Handler() {
		// Refreshes the notification's progress bar and time labels only when its views exist and
		// no stop was requested. It posts under the id R.id.gridView. For example, a position of
		// 62000 ms shows "1:02".
		public void handleMessage(Message msg) {
			if(remoteViews != null && 
					mNotification != null &&
					mNotificationManager != null &&
					stopRequested == false){
				int minTime = getCurrentPosition();
				remoteViews.setProgressBar(R.id.progress, 
			                getDuration(), 
			                minTime, 
			                false);
				minTime /= 1000;
				remoteViews.setTextViewText(R.id.minTime,	
						String.format("%d:%02d",
			                minTime / 60, minTime % 60));
	    		
				
    			int maxTime = getDuration() / 1000;
        		remoteViews.setTextViewText(R.id.maxTime, 
        				String.format("%d:%02d",
                maxTime / 60, maxTime % 60));
	    		

        		mNotificationManager.notify(R.id.gridView, mNotification);
			}
		}
	};

	boolean stopRequested = false;
	/**
	 * Posts to this service's mHandle every interval until onDestroy sets stopRequested.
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
