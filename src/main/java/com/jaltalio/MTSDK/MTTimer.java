/*
 * Repeating timers for native code, keyed by integer event ID. SetTimer schedules a
 * java.util.Timer task; each tick on the Timer thread waits while paused, then posts a message to
 * sHandler. The handler calls OnTimer, which queues nativeOnTimer on the GL thread. Init must run
 * first, on a thread with a Looper, so that sHandler and mSurfaceView exist.
 */
package com.jaltalio.MTSDK;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MTTimer 
{
	private static final int HANDLER_ONTIMER = 0;
	static Handler sHandler = null;

	/**
	 * Created eagerly, so the null checks in the static wrappers always pass.
	 */
	private static MTTimer instance = new MTTimer();

	private Cocos2dxGLSurfaceView 				mSurfaceView = null;
	private SparseArray<TimerTask>				mEventIDTaskMap = new SparseArray<TimerTask>();

	private final Timer  mTimer 				= new Timer();
	/**
	 * Written by the pause/resume callers and read by the Timer thread; volatile makes each write
	 * visible there.
	 */
	private volatile boolean mIsPause   	 		= false;
	
	public static MTTimer GetInstance()
	{
		return instance;	
	}
	
	public static void KillTimer(final int event)
	{
		if (null != instance)
		{
			instance.KillATimer(event);
		}	
	}
	
	private static native void nativeOnTimer(int nIDEvent);
	
	public static void SetTimer(final int event, int elapse)
	{
		if (null != instance)
		{
			instance.SetATimer(event, elapse);	
		}
	}
	
	public static void timerPause()
	{
		if (null != instance)
		{
			instance.OnPause();	
		}
	}
	
	public static void timerResume()
	{
		if (null != instance)
		{
			instance.OnResume();	
		}
	}
	
	public void Init(Cocos2dxGLSurfaceView surfaceView)
	{
		mSurfaceView = surfaceView;

		// The no-argument Handler binds to the Looper of the thread calling Init, so handleMessage
		// and OnTimer run on that thread.
		sHandler = new Handler()
		   {      
				@Override    
				public void handleMessage(Message msg)
				{     
					switch(msg.what)
					{ 
						case HANDLER_ONTIMER:		//定时器到时
							// Ticks for these two IDs are not logged; every other ID is.
							if(msg.arg1 != 100000 && msg.arg1 != 1)
							{
								Log.d( "MTTimer", "sHandler event:"+msg.arg1 );
							}
							OnTimer( msg.arg1 );					
							break;						
						default:       
							break;           
					}        
				}
				
		}; 
 
        mSurfaceView.queueEvent(
      		new Runnable() {
      			@Override
      			public void run() {	
      				nativeInit();
      			}
      		});		
        mIsPause = false;
	}
	
	/**
	 * Cancels and forgets the task for this ID; an unknown ID is ignored.
	 */
	public void KillATimer(final int event)
	{
		if(mEventIDTaskMap.get(event) != null)
		{
			Log.d( "MTTimer", "KillTimer :"+event );
			mEventIDTaskMap.get(event).cancel();
			mEventIDTaskMap.remove(event);  
		}		
	}
	
	public void OnPause()
	{
		mIsPause = true;
	}
	
	public void OnResume()
	{
		mIsPause = false;
	}

	//-----------------------------------------------------
	//描述：定时器响应函数
	//参数：nIDEvent类型:int 
	//说明：无
	//返回：类型void 
	public void OnTimer(final int nIDEvent)
	{
		mSurfaceView.queueEvent(
				new Runnable() {
					@Override
					public void run() 
					{
						if(nIDEvent != 100000 && nIDEvent != 1)
						{
							Log.d( "MTTimer", "nativeOnTimer event:"+nIDEvent );
						}
						nativeOnTimer(nIDEvent);				
					}
				});		
	}
	
	
	//-----------------------------------------------------
	//描述：设置定时器
	//参数：nIDEvent 类型:int
	//     elapse  类型:int
	//说明：无
	//返回：类型void 
	public void SetATimer(final int nIDEvent, int elapse)
	{
			// Cancels any existing task for the same ID first, so each ID has at most one live
			// task.
			KillTimer(nIDEvent);
			
			TimerTask task = new TimerTask()
			{ 
				public void run() 
				{ 
					// Polls in one-second steps while paused. Because java.util.Timer runs every
					// task on one thread, a paused tick also holds back all other timers.
					while ( mIsPause )
					{
						try 
						{
							Thread.sleep( 1000 );
						} 
						catch (InterruptedException e) 
						{
						}
					}

						Message message = new Message();     
						message.what = HANDLER_ONTIMER;     
						message.arg1 = nIDEvent;
						sHandler.sendMessage(message);     
				}     
			};
			
			Log.d( "MTTimer", "SetTimer :"+nIDEvent+" elapse :"+elapse );
			
			mEventIDTaskMap.append(nIDEvent, task);
							
			// The first run is after elapse ms and then repeats every elapse ms, e.g. 500 fires
			// near 500, 1000, 1500. A late tick shifts later ones, since schedule uses fixed
			// delay.
			mTimer.schedule( task, elapse, elapse);
		
	}

	private static native void nativeInit();
}
