/*
 * Ad listener that shows a fallback image while no ad is loaded and hides it once an ad arrives.
 * Both kinds of failed request also schedule a single delayed retry through reschedule.
 */
package com.hg.townsmen6;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.hg.j2me.J2MEActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SimpleAdListener implements AdListener
{
	/**
	 * Image shown on failure and hidden on success; it may be null, so every callback checks it
	 * first.
	 */
	ImageView	background;


	public SimpleAdListener(ImageView bg)
	{
		this.background = bg;
	}


	@Override
	public void onFailedToReceiveAd(AdView view)
	{
		if (background != null)
		{
			background.setVisibility(View.VISIBLE);
		}
		reschedule(view);
	}


	@Override
	public void onFailedToReceiveRefreshedAd(AdView view)
	{
		if (background != null)
		{
			background.setVisibility(View.VISIBLE);
		}
		reschedule(view);
	}


	@Override
	public void onReceiveAd(AdView view)
	{
		if (background != null)
		{
			background.setVisibility(View.GONE);
		}
	}


	@Override
	public void onReceiveRefreshedAd(AdView view)
	{
		if (background != null)
		{
			background.setVisibility(View.GONE);
		}
	}


	// Retries the ad request on the UI thread after a delay
	private void reschedule(final AdView view)
	{
		Log.d("Townsmen6", "Reschedule ad request");

		try
		{
			// Each failure starts its own Timer, which retries once after 40 seconds and then ends
			// its thread.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{

					// The TimerTask runs on the timer's own thread, so showing the view and
					// requesting a fresh ad are posted to the UI thread; this needs
					// J2MEActivity.getInstance() to be non-null when the task fires.
					J2MEActivity.getInstance().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Log.d("Townsmen6", "refresh ad");
							view.setVisibility(View.VISIBLE);
							view.requestFreshAd();
						}
					});
					timer.cancel();
				}
			}, 40000L);
		}
		catch (Exception e)
		{
			Log.e("Townsmen6", "Schedule Timer", e);
		}

	}
}
