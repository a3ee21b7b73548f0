/*
 * Delivers decoded bitmaps to image views: each kind-2 message consumes the ImageLoader's oldest
 * queued request, and every message then marks the loader ready and resumes its queue.
 */
package com.nortaren.android.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class BitmapHandler extends Handler
{
	final ImageLoader owner;

	BitmapHandler(ImageLoader owner)
	{
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg != null)
		{
			switch (msg.what)
			{
				case 2:
					ImageLoader.ImageRequest request = (ImageLoader.ImageRequest) owner.loadingQueue
							.remove();
					if (request != null && request.imageView != null
							&& request.imageView.getTag() != null)
					{
						if (request.url != null && msg.obj instanceof Bitmap && msg.obj != null)
						{
							Bitmap bmp = (Bitmap) msg.obj;
							String url = request.url;

							// A view whose tag now holds another URL has been reused, so the stale
							// bitmap is dropped while the request still leaves the queue.
							if (url.equals(request.imageView.getTag()))
							{
								owner.applyBitmap(request.imageView, bmp, owner.dirty,
										request.thumbWidth);
								owner.dirty = false;
							}
						}
					}
					break;
				default:
					break;
			}
		}
		owner.ready = true;
		if (owner.handler != null)
		{
			owner.processQueue();
		}

	}
}
