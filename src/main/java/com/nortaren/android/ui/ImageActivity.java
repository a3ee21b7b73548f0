/*
 * Full-screen viewer for one image, with drag, pinch zoom and tap-to-close. onCreate loads the
 * bitmap from its local cache file if present, otherwise by decoding a network URL or through
 * ImageLoader, and falls back to a default picture. The touch listener rebuilds imageMatrix from
 * savedMatrix, the snapshot taken when a gesture starts, so each move applies the total offset or
 * scale since that start. clampMatrix then bounds the zoom during pinches and recenters or
 * edge-aligns the image after every event.
 */
package com.nortaren.android.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nortaren.android.R;
import com.nortaren.android.image.BitmapUtil;
import com.nortaren.android.image.ImageLoader;
import com.nortaren.android.image.StorageUtils;

import java.io.File;

public class ImageActivity extends BaseActivity
{
    private ImageView imageView;
    private Bitmap bitmap;
    
    private String imageUrl;

    static final int NONE = 0;
    /**
     * 1 while one finger drags, 2 while two fingers pinch, NONE otherwise; clampMatrix only limits
     * the zoom in mode 2.
     */
    int touchMode = NONE;
    
    Matrix imageMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    /**
     * Finger spacing captured when a pinch starts; each move's scale is the new spacing divided by
     * this.
     */
    float oldDistance = 1f;

    DisplayMetrics displayMetrics;
    
    /**
     * Zoom floor: the factor that fits the bitmap to the screen width, or 1 when the bitmap is
     * already narrower.
     */
    float minScale;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image);

        imageUrl = getIntent().getStringExtra("img_url");

        imageView = findViewById(R.id.large_image);
        
        String localPath = StorageUtils.getLocalFilePath(imageUrl);
        File localFile = new File(localPath);
        // Lookup order: the cached file at the local path, then a direct decode when the URL is a
        // network one, then ImageLoader.
        if (localFile.exists())
        	bitmap = BitmapUtil.decodeFile(localPath);
        else
        	if (BitmapUtil.isNetworkUrl(imageUrl))
        		bitmap = BitmapUtil.decodeFile(imageUrl);
        	else
        		bitmap = ImageLoader.getInstance(activity).loadBitmap(imageUrl);
        
        if (bitmap == null) {
        	bitmap = BitmapUtil.decodeResource(activity, R.drawable.default_headpic);
        } else {
        	bitmap = BitmapUtil.scaleBitmap(activity, bitmap);
        }
        imageView.setImageBitmap(bitmap);
        
        initImageView();
        
        View layerView = findViewById(R.id.large_img_layout);
        layerView.setOnTouchListener(new ImageTouchListener());
    }

    private void initImageView() {
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        computeMinScale();
        clampMatrix();
        imageView.setImageMatrix(imageMatrix);
    }
    
    private void clampMatrix() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        // values[0] is the x scale. Below minScale the matrix is reset to a pure minScale scale,
        // dropping any offset, which the centering step then restores. Above 4 it reverts to the
        // snapshot taken when the pinch began.
        if (touchMode == 2) {
            if (values[0] < minScale)
                imageMatrix.setScale(minScale, minScale);
            if (values[0] > 4.0f)
                imageMatrix.set(savedMatrix);
        }
        centerImageIfNeeded();
    }

    class ImageTouchListener implements View.OnTouchListener
    {

    	private int downX = -1;
		private int downY = -1;

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                
                downX = (int) event.getX();
				downY = (int) event.getY();
                touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = getFingerSpacing(event);
                // A spacing of 10 px or less leaves the mode unchanged, so a near-zero starting
                // distance never becomes the divisor of the scale ratio.
                if (oldDistance > 10f)
                {
                    savedMatrix.set(imageMatrix);
                    getMidPoint(midPoint, event);
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    imageMatrix.set(savedMatrix);
                    float[] imageRect = getImageRect();
					// imageRect[0] is the displayed height. An image at least as tall as the
					// screen drags both ways, otherwise only horizontally. For example, an 800 px
					// tall image on a 1920 px screen moves only sideways.
					if (imageRect[0] >= displayMetrics.heightPixels)
                    	imageMatrix.postTranslate(event.getX() - startPoint.x,
                    			event.getY() - startPoint.y);
                    else
                    	imageMatrix.postTranslate(event.getX() - startPoint.x,
                            0);
                }
                else if (touchMode == 2)
                {
                    float newDistance = getFingerSpacing(event);
                    if (newDistance > 10f)
                    {
                        imageMatrix.set(savedMatrix);
                        // For example, fingers 200 px apart at the start and 300 px apart now give
                        // 1.5, applied about the midpoint saved at pointer down.
                        float scale = newDistance / oldDistance;//realScale / originScale
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                int upX = (int) event.getX();
				int upY = (int) event.getY();
				// A tap is a release at exactly the same whole-pixel position as the press. There
				// is no break here, so the case falls through and resets the mode.
				if (downX == upX && downY == upY)
					activity.finish();
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = NONE;
                break;
            }
            imageView.setImageMatrix(imageMatrix);
            
            clampMatrix();
            
            return true;
        }
    }

    /**
     * returns the height and width of the bitmap under the current matrix
     */
    private float[] getImageRect()
    {
        Matrix m = new Matrix();
        //copy the present matrix
        m.set(imageMatrix);
        //map the bitmap bounds through the matrix
        RectF displayRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(displayRect);
        // Height comes first, because the drag check reads index 0.
        return new float[]{displayRect.height(), displayRect.width()};
    }

    /**
     * get distance between two finger
     */
    private float getFingerSpacing(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Reads pointers 0 and 1, so it needs an event with at least two pointers.
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * compute the middle point between two finger
     */
    private void getMidPoint(PointF point, MotionEvent event)
    {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        float h = x / 2;
        float k = y / 2;
        point.set(h, k);
    }

    private void computeMinScale() {
    	// For example, a 2160 px wide bitmap on a 1080 px screen gives 0.5 and is scaled down. A
    	// bitmap exactly the screen width gives 1 and is left alone.
    	if (bitmap.getWidth() >= displayMetrics.widthPixels) {
    		minScale = (float) displayMetrics.widthPixels / (float) bitmap.getWidth();
    	} else {
    		minScale = 1;
    	}
    	if (minScale < 1.0) {
    		imageMatrix.postScale(minScale, minScale);
    	}
    }
    
    private void centerImageIfNeeded() {
    	translateToCenter(true, true);
    }
    
    /**
     * Works per axis. An image smaller than the screen is centered. A larger one with a gap at its
     * start edge is pulled back to 0, and one with a gap at its end edge is shifted to close it.
     * For example, a 1000 px tall image at top 0 on a 1920 px screen moves down 460 px. The
     * vertical end gap is closed against the view height, the horizontal one against the screen
     * width.
     */
    protected void translateToCenter(boolean translateX, boolean translateY) {
        float deltaX = 0, deltaY = 0;

        Matrix matrix = new Matrix();
        matrix.set(imageMatrix);
        RectF bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bitmapRect);
        float imageWidth = bitmapRect.width();
        float imageHeight = bitmapRect.height();

        if (translateY) {
            int screenHeight = displayMetrics.heightPixels;
            if (imageHeight < screenHeight) {
                deltaY = (screenHeight - imageHeight) / 2 - bitmapRect.top;
            } else if (bitmapRect.top > 0) {
                deltaY = -bitmapRect.top;
            } else if (bitmapRect.bottom < screenHeight) {
                deltaY = imageView.getHeight() - bitmapRect.bottom;
            }
        }
        if (translateX) {
            int screenWidth = displayMetrics.widthPixels;
            if (imageWidth < screenWidth) {
                deltaX = (screenWidth - imageWidth) / 2 - bitmapRect.left;
            } else if (bitmapRect.left > 0) {
                deltaX = -bitmapRect.left;
            } else if (bitmapRect.right < screenWidth) {
                deltaX = screenWidth - bitmapRect.right;
            }
        }
        imageMatrix.postTranslate(deltaX, deltaY);
    }

}
