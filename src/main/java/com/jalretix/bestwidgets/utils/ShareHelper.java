/*
 * Launches outgoing intents: a store page for rating, an e-mail chooser, a plain-text share of the
 * app, and a weather share. shareWeather inflates an off-screen layout, fills it with the given
 * weather, lays it out, and draws it into a bitmap. It then writes the bitmap as a PNG under
 * external storage and sends it with a text summary through a chooser. The helper holds no state,
 * so each method can be called on its own.
 */
package com.jalretix.bestwidgets.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalretix.bestwidgets.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ShareHelper {
	
	/**
	 * Opens the market: URI for this app's package. If no app can handle it, a long toast is shown
	 * instead.
	 */
	public void rateApp(Context context)
	{
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast toast = Toast.makeText(context,
					context.getString(R.string.playstorefail),Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	public void sendEmail(Context context, boolean translation)
	{
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", "support@mailbox.example", null));
		// The translation flag only switches the subject line.
		if (!translation)
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Best Widgets Support");
		else
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Best Widgets Translation");
		context.startActivity(Intent.createChooser(emailIntent,
				"Send e-mail using"));
	}
	
	/**
	 * Any failure, including having no app to receive the share, is swallowed.
	 */
	public void shareApp(Context context)
	{
		try {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT,
					context.getString(R.string.app_name));
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					context.getString(R.string.share_text) + "http://link.example/app");
			context.startActivity(Intent.createChooser(shareIntent,
					context.getString(R.string.about_share)));
		} catch (Exception e) {

		}
	}
	
	/**
	 * A scale of 0 means Fahrenheit and a 12-hour clock, and any other value means Celsius and a
	 * 24-hour clock. code and isDay choose the background via WidgetHelper. Any exception ends
	 * the method silently, so nothing is shared.
	 */
	public void shareWeather(Context context, int scale, String locality, String conditions, int code, String temperature, boolean isDay)
	{
		try {
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A bare RelativeLayout serves as the parent so the inflated layout gets its layout
			// params without being attached to any window.
			RelativeLayout share = new RelativeLayout(context);
			inflater.inflate(R.layout.activity_weather_share,
					share, true);			
			WidgetHelper helper=new WidgetHelper();
			ImageView imageView = share.findViewById(R.id.weather_background);			
			// The icon name is only matched against the fixed names below. Any other name leaves
			// the background as the layout defines it.
			String resource = helper.getWeatherIconName(code, isDay);	
			Typeface typeface = Typeface.createFromAsset(context.getAssets(),
					"Roboto-Regular.ttf");
			TextView text = share.findViewById(R.id.weather_city);
			text.setText(locality);
			text.setTypeface(typeface);
			text = share.findViewById(R.id.weather_conditions);
			text.setText(conditions);
			text.setTypeface(typeface);
			text = share.findViewById(R.id.weather_temperature);			
			// The unit letter is appended with no degree sign; for example, 21 with scale 1 shows
			// "21C".
			if (scale==0)	
				text.setText(temperature+"F");		
			else
				text.setText(temperature+"C");			
			text.setTypeface(typeface);
			
			text = share.findViewById(R.id.weather_date);
			SimpleDateFormat sdf = null;
			Calendar c = Calendar.getInstance();
			// Scale 0 gives a 12-hour time with an AM/PM marker, and any other scale gives a
			// 24-hour time, both in the default locale.
			if (scale == 0)
				sdf = new SimpleDateFormat("MMM dd, yyyy h:mm a",
						Locale.getDefault());
			else
				sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm",
						Locale.getDefault());
			text.setText(sdf.format(c.getTime()));
			text.setTypeface(typeface);
			
			text = share.findViewById(R.id.AppName);
			text.setTypeface(typeface);
			text = share.findViewById(R.id.AppMsg);
			text.setTypeface(typeface);
			
			// Lay out the off-screen view so it can be drawn into a bitmap
			share.setLayoutParams(new ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			// UNSPECIFIED on both axes lets the view take its natural size, which then sets the
			// bitmap size.
			share.measure(android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED), android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));			
			share.layout(0, 0, share.getMeasuredWidth(), share.getMeasuredHeight());
			// The matches are exact and the names differ, so at most one branch applies.
			// weather_severe_alert maps to the severe_alert drawable.
			if (resource.contentEquals("weather_big_clouds"))
				imageView.setImageURI(Uri
						.parse("android.resource://com.jalretix.bestwidgets/"
								+ R.drawable.weather_big_clouds));
			if (resource.contentEquals("weather_clear_night"))
				imageView.setImageURI(Uri
						.parse("android.resource://com.jalretix.bestwidgets/"
								+ R.drawable.weather_clear_night));
			if (resource.contentEquals("weather_clear"))
				imageView.setImageURI(Uri
						.parse("android.resource://com.jalretix.bestwidgets/"
								+ R.drawable.weather_clear));
			if (resource.contentEquals("weather_few_clouds_night"))
				imageView.setImageURI(Uri
						.parse("android.resource://com.jalretix.bestwidgets/"
								+ R.drawable.weather_few_clouds_night));
			if (resource.contentEquals("weather_few_clouds"))
				imageView.setImageURI(Uri
						.parse("android.resource://com.jalretix.bestwidgets/"
								+ R.drawable.weather_few_clouds));
			if (resource.contentEquals("weather_icy"))
				imageView.setImageURI(Uri
						.parse("android.resource://com.jalretix.bestwidgets/"
								+ R.drawable.weather_icy));
			if (resource.contentEquals("weather_rain"))
				imageView.setImageURI(Uri
						.parse("android.resource://com.jalretix.bestwidgets/"
								+ R.drawable.weather_rain));
			if (resource.contentEquals("weather_smog"))
				imageView.setImageURI(Uri
						.parse("android.resource://com.jalretix.bestwidgets/"
								+ R.drawable.weather_smog));
			if (resource.contentEquals("weather_snow"))
				imageView.setImageURI(Uri
						.parse("android.resource://com.jalretix.bestwidgets/"
								+ R.drawable.weather_snow));
			if (resource.contentEquals("weather_storm"))
				imageView.setImageURI(Uri
						.parse("android.resource://com.jalretix.bestwidgets/"
								+ R.drawable.weather_storm));
			if (resource.contentEquals("weather_severe_alert"))
				imageView.setImageURI(Uri
						.parse("android.resource://com.jalretix.bestwidgets/"
								+ R.drawable.severe_alert));
			// The bitmap takes the measured size; a zero width or height would make createBitmap
			// throw and end the method through the outer catch.
			Bitmap bitmap = Bitmap.createBitmap(share.getMeasuredWidth(), share.getMeasuredHeight(), Bitmap.Config.ARGB_8888);		
			Canvas canvas=new Canvas(bitmap);			
			share.draw(canvas);

			// PNG is lossless, so compress ignores this quality value.
			int quality = 85;
			// The folder and file name are fixed, so each share replaces the previous image.
			String path = Environment.getExternalStorageDirectory() +
					"/Android/data/com.jalretix.bestwidgets/files/.share/";
			new File(path).mkdirs();
			File file = new File(path, "bestwidgets_share.png");
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream stream = new FileOutputStream(file);
			// The finally block closes the stream even when compress or flush throws; the
			// exception still reaches the outer catch.
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, quality, stream);
				stream.flush();
			} finally {
				stream.close();
			}
			// From API 24 on a file:// URI may not leave the app; the app's file provider serves it there
			Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
					? FileProvider.getUriForFile(context, "com.jalretix.bestwidgets.provider", file)
					: Uri.fromFile(file);
			Intent share_intent = new Intent();
			// This flag lets the receiving app read the content URI.
			share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			share_intent.setAction(Intent.ACTION_SEND);
			share_intent.setType("image/*");
			// The subject is the locality, a dash, and the weather string.
			share_intent.putExtra(Intent.EXTRA_SUBJECT, locality + " - " + context.getString(R.string.weather));
			// Example: Oslo, Rain, 5 and scale 1 give a location line ending in Oslo and a weather
			// line ending in "Rain, 5C ".
			String shareText = context.getString(R.string.location) + ": " + locality + "\n" + context.getString(R.string.weather) + ": " + conditions + ", " + temperature;
			if (scale == 0)
				shareText += "F ";
			else
				shareText += "C ";
			shareText += "\n\nBest Widgets\n" + context.getString(R.string.share_msg_ad) +
					"\nhttp://link.example/app";
			share_intent.putExtra(Intent.EXTRA_TEXT, shareText);
			share_intent.putExtra(Intent.EXTRA_STREAM, uri);
			context.startActivity(Intent.createChooser(share_intent,
					context.getString(R.string.share)));

		} catch (Exception ex) {
			
		}
	}
}
