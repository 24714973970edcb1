/*
 * Runs an Android live wallpaper whose engine redraws a layered figure in a loop: a background
 * chosen by the "color" preference, a body overlay, and trunk and hand frames picked by a frame
 * counter. Each drawFrame locks the surface, lets drawGanesha advance the counter and paint the
 * layers, and lets drawTouchGanesha restart the sequence during a drag. It then reposts itself
 * through a Handler while the wallpaper is visible. When the sequence comes to rest, two flowers
 * instances shower the om and star bitmaps behind the figure until the next drag.
 */
package com.pelvevex.myganeshalwp;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The bitmap fields live on the service rather than the engine, so every engine created by
 * onCreateEngine reads and overwrites the same bitmaps and flowers objects.
 */
public class MyGaneshaLWP extends WallpaperService{
	
	
	//------------------------------------------------------------------------
	//Data Members
	//------------------------------------------------------------------------
	Bitmap bkgrnd;
	/**
	 * sg, om, star and eyes_close are decoded in onSharedPreferenceChanged; trunk and hand are
	 * replaced frame by frame in drawGanesha.
	 */
	Bitmap sg;
	Bitmap otree;
	Bitmap oflower;
	Bitmap om;
	Bitmap star;
	Bitmap eyes_close;
	Bitmap trunk;
	Bitmap hand;
	/**
	 * Rebuilt on each preference change, which restarts their flower positions from zero.
	 */
	flowers flr;
	flowers flr2;
	
	/**
	 * The engine constructor opens this preferences file and listens to it for the "color" key.
	 */
	public static final String SHARED_PREFS_NAME="MyGaneshaLWPSettings";
	
    //------------------------------------------------------------------------
  	//Member functions
  	//------------------------------------------------------------------------
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new MyGaneshaFreeEngine();
    }
    
    //------------------------------------------------------------------------
  	//Engine
  	//------------------------------------------------------------------------
    class MyGaneshaFreeEngine extends WallpaperService.Engine 
    implements SharedPreferences.OnSharedPreferenceChangeListener
    {

    	//------------------------------------------------------------------------
       	//Data Members
       	//------------------------------------------------------------------------
    	private final Handler mHandler = new Handler();
        private final Paint mPaint = new Paint();
        /**
         * Refers to the same Paint object as mPaint, so the setup in the constructor applies to
         * both names.
         */
        Paint paint = mPaint;
        private long mStartTime;
        /**
         * A value of -1 on either axis means no drag is under way; drawTouchGanesha only tests for
         * non-negative values.
         */
        private float mTouchX = -1;
        private float mTouchY = -1;
        Rect frame;
        private boolean mVisible;
        private SharedPreferences mPrefs;
        /**
         * Frame counter: while moving it runs 2 to 46 and back down to 23, with 1 to 23 selecting
         * trunk frames and 24 to 46 hand frames; 0 marks the resting pose.
         */
        private int Ganeshacnt = 1;
        private int handupdown=0;//0 means up,1 means down and 2 means just reached ladoo
        private int no_of_flowers=11;
        private int ladoo_first=1;
        
        
    	//------------------------------------------------------------------------
       	//Constructor
       	//------------------------------------------------------------------------
        MyGaneshaFreeEngine() {
            // Create a Paint to draw the lines for our Ganesha
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(2);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);
            mStartTime = SystemClock.elapsedRealtime();
            
            mPrefs = MyGaneshaLWP.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
            mPrefs.registerOnSharedPreferenceChangeListener(this);
            // Passing a null key loads every bitmap right away, which must happen before the first
            // drawFrame because drawGanesha draws bkgrnd, sg and eyes_close without null checks.
            onSharedPreferenceChanged(mPrefs, null);
        }
        
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
           	// Any value not matched below, including the default, falls back to the nuture
           	// background.
           	String color = prefs.getString("color", "nuture");
           	if(color.equals("nuture"))
           	{
           		bkgrnd=BitmapFactory.decodeResource(getResources(),R.drawable.nuture);
           	}
           	else if(color.equals("cloudy"))
           	{
           		bkgrnd=BitmapFactory.decodeResource(getResources(),R.drawable.cloudy);
           	}
           	else if(color.equals("mountain"))
           	{
           		bkgrnd=BitmapFactory.decodeResource(getResources(),R.drawable.mountain);
           	}
           	else if(color.equals("sunrise"))
           	{
           		bkgrnd=BitmapFactory.decodeResource(getResources(),R.drawable.sunrise);
           	}
           	else 
           	{
           		bkgrnd=BitmapFactory.decodeResource(getResources(),R.drawable.nuture);
           	}
           	sg=BitmapFactory.decodeResource(getResources(),R.drawable.background);
        	om=BitmapFactory.decodeResource(getResources(),R.drawable.om);
        	star=BitmapFactory.decodeResource(getResources(),R.drawable.star);
        	eyes_close=BitmapFactory.decodeResource(getResources(),R.drawable.eye_close);
        	flr=new flowers(om,no_of_flowers);
        	flr2=new flowers(star,no_of_flowers);
        }
                
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // By default we don't get touch events, so enable them.
            setTouchEventsEnabled(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Drops any pending redraw and the preference listener so that neither drawFrame nor
            // onSharedPreferenceChanged runs after the engine is destroyed.
            mHandler.removeCallbacks(mDrawGaneshaFree);
            // Registered in the constructor, so it must be unregistered here or the destroyed
            // engine keeps receiving preference changes.
            mPrefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            // Becoming visible starts the redraw loop again; hiding clears the pending Runnable,
            // and mVisible being false stops drawFrame from reposting it.
            if (visible) {
                drawFrame();
            } else {
                mHandler.removeCallbacks(mDrawGaneshaFree);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width,int height) {
            super.onSurfaceChanged(holder, format, width, height);
            drawFrame();
            
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing mVisible as well as the callback stops any drawFrame already running from
            // queuing another frame against the destroyed surface.
            mVisible = false;
            mHandler.removeCallbacks(mDrawGaneshaFree);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xOffsetStep, float yOffsetStep,
                int xPixelOffset, int yPixelOffset) {
            // The offsets are ignored; a scroll only forces an immediate redraw.
            drawFrame();
        }

        /*
         * Store the position of the touch event so we can use it for drawing later
         */
        @Override
        public void onTouchEvent(MotionEvent event) {
            // Only moves count as a drag; a down, up or cancel event clears the position, so
            // releasing the finger lets the animation continue.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mTouchX = event.getX();
                mTouchY = event.getY();
            } else {
                mTouchX = -1;
                mTouchY = -1;
            }
            super.onTouchEvent(event);
        }

        /*
         * Draw one frame of the animation. This method gets called repeatedly
         * by posting a delayed Runnable.
         */
        void drawFrame() {
        	
            final SurfaceHolder holder = getSurfaceHolder();
            // Kept in a field because drawGanesha scales every layer into this rectangle.
            frame=holder.getSurfaceFrame();
            
            Canvas c = null;
            try {
                // lockCanvas can return null, for instance while the surface is not ready; the
                // frame is then skipped but the loop is still rescheduled.
                c = holder.lockCanvas();
                if (c != null) {
                	drawGanesha(c);
                	// Runs after drawGanesha, so a reset of the counter only takes effect on the
                	// next frame.
                	drawTouchGanesha(c);
                }
            } finally {
                if (c != null) holder.unlockCanvasAndPost(c);
            }
            // Reschedule the next redraw
            mHandler.removeCallbacks(mDrawGaneshaFree);
            if (mVisible) {
                // With a 1 ms delay the frame rate is limited mainly by the time spent decoding
                // and drawing each frame.
                mHandler.postDelayed(mDrawGaneshaFree, 1);
            }
        }

        /*
         * Advance the trunk/hand animation by one step and draw the background,
         * flowers, Ganesha and the current trunk and hand frames
         */
        void drawGanesha(Canvas c) {
            c.save();
            // Trace from the start (count 1, state 0): the count rises each frame to 46, where the
            // state becomes 1 and it falls again; on reaching 23 while falling, the state becomes
            // 2 and the count drops to 0. At 0 the state stays 2, so the figure rests.
            if(Ganeshacnt==0)
           	{
           		handupdown=2;//reached ladoo
           	}
           	else if(Ganeshacnt==46)
           	{
           		handupdown=1;//will go down
           	}
           	// Checked after the two tests above, so the switch to state 1 at 46 is already in
           	// effect when the count later comes back down to 23.
           	if((handupdown==1)&&(Ganeshacnt==23))
           	{
           		handupdown=2;//again reaches ladoo
           		Ganeshacnt=0;
           	}
           	
           	// In state 2 the count is left alone, which holds it at 0 until drawTouchGanesha
           	// resets it.
           	if(handupdown==0)
           	{
           		Ganeshacnt++;
           	}
           	else if(handupdown==1)
           	{
           		Ganeshacnt--;
           	}
           	// There is no case 0, so at rest trunk keeps its last frame, t23 from the final
           	// falling step.
           	switch(Ganeshacnt)
           	{
           			case 1:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t1);
           					break;
           			case 2:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t2);
           					break;
           			case 3:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t3);
           					break;
           			case 4:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t4);
           					break;
           			case 5:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t5);
           					break;
           			case 6:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t6);
           					break;
           			case 7:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t7);
           					break;
           			case 8:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t8);
           					break;
           			case 9:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t9);
           					break;
           			case 10:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t10);
           					break;
           			case 11:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t11);
           					break;
           			case 12:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t12);
							break;
           			case 13:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t13);
							break;
           			case 14:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t14);
							break;
           			case 15:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t15);
							break;
           			case 16:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t16);
							break;
           			case 17:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t17);
							break;
           			case 18:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t18);
							break;
           			case 19:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t19);
							break;
           			case 20:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t20);
							break;
           			case 21:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t21);
							break;
           			case 22:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t22);
							break;
           			case 23:trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t23);
							break;
           			case 24:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b1);
							break;
           			case 25:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b2);
							break;
           			case 26:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b3);
							break;
           			case 27:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b4);
							break;
           			case 28:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b5);
							break;
           			case 29:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b6);
							break;
           			case 30:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b7);
							break;
           			case 31:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b8);
							break;
           			case 32:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b9);
							break;
           			case 33:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b10);
							break;
           			case 34:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b11);
							break;
           			case 35:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b12);
							break;
           			case 36:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b13);
							break;
           			case 37:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b14);
							break;
           			case 38:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b15);
							break;
           			case 39:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b16);
							break;
           			case 40:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b17);
							break;
           			case 41:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b18);
							break;
           			case 42:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b19);
							break;
           			case 43:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b20);
							break;
           			case 44:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b21);
							break;
           			case 45:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b22);
							break;
           			case 46:hand=BitmapFactory.decodeResource(getResources(),R.drawable.b23);
							break;
           	}
           		// From 24 upward the trunk is held at its last frame while the hand moves; up to
           		// 23 the hand is held at its first frame while the trunk moves. Example: count 30
           		// draws t23 with b7, and count 10 draws t10 with b1.
           		if(Ganeshacnt>23)
           		{
           			trunk=BitmapFactory.decodeResource(getResources(),R.drawable.t23);
           		}
           		if(Ganeshacnt<24)
           		{
           			hand=BitmapFactory.decodeResource(getResources(),R.drawable.b1);
           		}
            // A null source rectangle scales the whole bitmap into frame, so each layer fills the
            // surface whatever its pixel size.
            c.drawBitmap(bkgrnd,null,frame,paint);
            if(handupdown==2)//reached ladoo, shower flowers
            {
            	// Drawn after the background but before sg, so the body overlay covers any flowers
            	// behind the figure.
            	flr.shower_flowers(c,frame.height(),frame.width(),paint);
            	flr2.shower_flowers(c,frame.height(),frame.width(),paint);
            }
        	c.drawBitmap(sg,null,frame,paint);
        	if(handupdown==2)//reached ladoo
           	{
           		c.drawBitmap(eyes_close, null, frame, paint);
           	}
        	// Hand before trunk, so the trunk is drawn on top where the two overlap.
        	c.drawBitmap(hand, null, frame, paint);
        	c.drawBitmap(trunk, null, frame, paint);
            c.restore();
        }
        
        void drawTouchGanesha(Canvas c) {
            // While a drag lasts this runs every frame, so the count goes back to 1, drawGanesha
            // raises it to 2, and it is reset again; the trunk stays at t2 until the finger lifts.
            if (mTouchX >= 0 && mTouchY >= 0) {
                handupdown=0;
                Ganeshacnt=1;
            }
        }

        /**
         * Posted by drawFrame and removed in onVisibilityChanged, onSurfaceDestroyed and
         * onDestroy, so all four must refer to this one instance.
         */
        private final Runnable mDrawGaneshaFree = new Runnable() {
            public void run() {
                drawFrame();
            }
        };

    }

}
