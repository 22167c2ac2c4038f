/*
 * Runs a live wallpaper that shows a slideshow of ten drawable images, each stretched to fill the
 * screen, and switches to the next image after a delay read from preferences. onCreateEngine makes
 * a WallpaperEngine. When that engine's surface gets a size, a background task decodes and scales
 * the images into the engine's bitmap fields. Meanwhile drawFrame shows a white loading screen
 * with the first image. Each drawFrame moves the frame index through 1 to 10, draws, and then
 * posts itself again through the handler after the interval, but only while the wallpaper is
 * visible. Hiding the wallpaper, losing the surface or destroying the engine cancels the pending
 * post.
 */
package com.tz.memorialdaywallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

public class WallpaperMove extends WallpaperService {
	/**
	 * Written by each drawFrame: the raw "listPref" string and its parsed delay in milliseconds.
	 * They are held on the service, so every engine it creates shares them.
	 */
	public String intervalText;
	public int interval;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}



	
	public class WallpaperEngine extends Engine  implements SharedPreferences.OnSharedPreferenceChangeListener {
		
		/**
		 * Slides 1 to 10, shown for frameIndex 1 to 10. The constructor sets only background1,
		 * unscaled. ScaleBitmapsTask replaces all ten with surface-sized copies, so until it
		 * finishes the others are null, and drawing them throws inside drawFrame's catch.
		 */
		public Bitmap background1 ;
		public Bitmap background2 ;
		public Bitmap background3 ;
		public Bitmap background4 ;
		public Bitmap background5 ;
		public Bitmap background6 ;
		public Bitmap background7 ;
		public Bitmap background8 ;
		public Bitmap background9 ;
		public Bitmap background10 ;
		
		
		/**
		 * Created with no looper argument, so it posts to the looper of the thread that constructs
		 * the engine, and drawRunnable runs drawFrame there.
		 */
		public final Handler handler = new Handler();
		public final Runnable drawRunnable = new Runnable() {
			@Override
			public void run() {
				drawFrame();

			}
		};
		
		public boolean visible;
		public int surfaceHeight;
	    public int surfaceWidth;
		public final Paint paint = new Paint();
		/**
		 * frameIndex is 0 until the first draw and then cycles 1 to 10. drawCount counts draws
		 * since the last surface change and decides when the loading screen ends.
		 */
		public int frameIndex = 0;
		public int drawCount = 0;
		public SharedPreferences preferences;

		public WallpaperEngine() {
			background1 = BitmapFactory.decodeResource(getResources(), R.drawable.bg1);
		
			final Paint paint = this.paint;
			  paint.setColor(Color.WHITE);
			  paint.setAntiAlias(true);
			  paint.setStrokeWidth(2);
			  paint.setStrokeCap(Paint.Cap.ROUND);
			  paint.setStyle(Paint.Style.STROKE);
			  // Registers this engine as a listener on the "preferences" file.
			  // onCreate(SurfaceHolder) later points preferences at the default preferences, which
			  // drawFrame then reads, while the listener stays on this file.
			  preferences = WallpaperMove.this.getSharedPreferences("preferences", MODE_PRIVATE);
			  preferences.registerOnSharedPreferenceChangeListener(this);
			  getResources();
			 
		
		}
		
		public void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();

				Canvas c = null;
				try {
					// Read on every frame, so a changed interval applies from the next post. A
					// missing, non-numeric or otherwise failing value falls back to 2000 ms.
					intervalText =  preferences.getString("listPref", "2000");
					interval = Integer.parseInt(intervalText);
				} catch(Exception e)
				{
					interval = 2000;
					
				}
				System.out.println(interval);

				try {
					c = holder.lockCanvas();
					if (c != null) {
                       
						c.save();
					

						// The half-sizes come from background1 for every slide, so each image is
						// placed as if it had background1's size. Example: a 1080x1920 surface
						// with a scaled 1080x1920 background1 gives 540 - 540 = 0 and 960 - 960 =
						// 0, so the image is drawn at the top-left corner. An unscaled background1
						// drawn before scaling finishes is centred instead.
						int imageWidth = background1.getWidth() / 2;
						int imageHeight = background1.getHeight() / 2;
						int targetY = surfaceHeight / 2;
						int targetX = surfaceWidth / 2;
						++ frameIndex;
						
						// Wraps the sequence to 1..10: at 10 the increment makes 11, which is
						// reset to 1.
						if(frameIndex == 11)
							frameIndex = 1;
						
						drawCount++;
						
						
					 c.restore();
						
						
				try{
					// The first ten draws after a surface change show the loading screen. From the
					// eleventh draw (drawCount 11), the slide for frameIndex is shown. Any
					// exception, such as one from a bitmap that is still null, is swallowed, and
					// the canvas is still posted.
					if(drawCount > 10) {
					if(frameIndex == 1)
						  c.drawBitmap(background1, targetX - imageWidth, targetY - imageHeight, paint);
					if(frameIndex == 2)
						c.drawBitmap(background2, targetX - imageWidth, targetY - imageHeight, paint);
					if(frameIndex == 3)
						c.drawBitmap(background3, targetX - imageWidth, targetY - imageHeight, paint);
					if(frameIndex == 4)
						c.drawBitmap(background4, targetX - imageWidth, targetY - imageHeight, paint);
					if(frameIndex == 5)
						c.drawBitmap(background5, targetX - imageWidth, targetY - imageHeight, paint);
					if(frameIndex == 6)
						c.drawBitmap(background6, targetX - imageWidth, targetY - imageHeight, paint);
					if(frameIndex == 7)
						c.drawBitmap(background7, targetX - imageWidth, targetY - imageHeight, paint);
					if(frameIndex == 8)
						c.drawBitmap(background8, targetX - imageWidth, targetY - imageHeight, paint);
					if(frameIndex == 9)
						c.drawBitmap(background9, targetX - imageWidth, targetY - imageHeight, paint);
					if(frameIndex == 10)
						c.drawBitmap(background10, targetX - imageWidth, targetY - imageHeight, paint);
					
					}else { 
						// fill the background with white while the bitmaps are being scaled
						Paint fillPaint = new Paint();
						fillPaint.setColor(Color.WHITE);
						fillPaint.setStyle(Paint.Style.FILL);
						c.drawPaint(fillPaint);
					
						Paint textPaint = new Paint();
						textPaint.setColor(Color.GREEN);
					    textPaint.setTextSize(40);
					    
					    c.drawBitmap(background1, targetX - imageWidth, targetY - imageHeight, paint);
					    // The text starts at the surface centre with its baseline there, and it
					    // appears only when frameIndex is 1, 2 or 3.
					    if( (frameIndex == 1 || frameIndex == 2 ||frameIndex == 3) )
					    c.drawText("loading..", targetX, targetY, textPaint);
					    
						
					}
				}catch(Exception e)
				{
					
				}
				
				
					}
				
				} finally {
					if (c != null)
						holder.unlockCanvasAndPost(c);
					
				}

				// Removing first keeps at most one redraw pending. A call out of turn (offset,
				// visibility or size change) therefore restarts the full interval instead of
				// starting a second timer chain. When the wallpaper is hidden, nothing is posted
				// and the slideshow stops.
				handler.removeCallbacks(drawRunnable);
				if (visible) {

					handler.postDelayed(drawRunnable, interval);

				}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			
			   surfaceWidth = width;
			   surfaceHeight = height;
			   // Resetting drawCount brings back the loading screen while the new scaling runs.
			   // The frame is drawn at once without waiting for the task, whose string argument
			   // doInBackground does not read.
			   drawCount = 0;
			   new ScaleBitmapsTask().execute(new String[]{" "});
			   drawFrame();
		}

		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			   preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			
			
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			handler.removeCallbacks(drawRunnable);
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// drawFrame moves on one frame, so it is stepped back first: the picture shown is
			// redrawn and only the timed redraw moves the slideshow on.
			frameIndex--;
			// drawCount is stepped back too, so redraws caused by offset changes do not shorten
			// the loading phase.
			drawCount--;
			drawFrame();
		}		


		  /**
		   * Decodes bg1 to bg10 and stretches each to exactly the surface width and height,
		   * without keeping the aspect ratio. Each field is written from the background thread as
		   * soon as it is ready, and drawFrame uses whatever has been written. If one step throws,
		   * that field and the later ones keep their earlier values.
		   */
		  public class ScaleBitmapsTask extends AsyncTask {
		    // Can use any parameter here, just remember to use it when calling .execute()
		    @Override
		    public Object doInBackground(Object[] params) {
		      try {
		        background1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg1), 
		                              surfaceWidth, surfaceHeight, true);
		      	
				background2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg2), 
	                	              surfaceWidth, surfaceHeight, true);
				background3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg3), 
	                	              surfaceWidth, surfaceHeight, true);
				background4 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg4), 
	                	              surfaceWidth, surfaceHeight, true);
				
				background5 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg5), 
	                	              surfaceWidth, surfaceHeight, true);
				background6 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg6), 
	                	              surfaceWidth, surfaceHeight, true);
				
				background7 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg7), 
	                	              surfaceWidth, surfaceHeight, true);
				
				background8 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg8), 
	                	              surfaceWidth, surfaceHeight, true);
				
				background9 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg9), 
	                	              surfaceWidth, surfaceHeight, true);
				
				background10 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg10), 
	                	              surfaceWidth, surfaceHeight, true);
				
		        
		        
		        
		      } catch (Exception e) {
		        // Ignored; a frame whose bitmap is missing simply fails to draw
		      }
		      return null; // can return any type instead of null as the return result for onPostExecute
		    }

		    @Override
		    public void onPreExecute() {
		      super.onPreExecute();
		    }

		    @Override
		    public void onProgressUpdate(Object[] values) {
		      // Logs the progress value passed while the background process is running.
		      Log.d("ANDRO_ASYNC", ((String[])values)[0]);
		    }

		    @Override
		    public void onPostExecute(Object result) {
		      // Here you can make any updates to the user interface, for example display a progress bar.
		    }
		  }

		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder); 
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// visible is cleared so that no later drawFrame posts itself again until
			// onVisibilityChanged sets it.
			this.visible = false;
			handler.removeCallbacks(drawRunnable);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				// Draws at once; drawFrame then schedules the frames that follow.
				drawFrame();
			} else {
				handler.removeCallbacks(drawRunnable);
			}
		}

		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			// The result is discarded. A new interval still takes effect because drawFrame rereads
			// it on each frame.
			getResources();
		

		}

	}
	

	@Override
	public Engine onCreateEngine() {
		// Each engine decodes its own bitmaps and keeps its own frame counters.
		return new WallpaperEngine();

	}

}
