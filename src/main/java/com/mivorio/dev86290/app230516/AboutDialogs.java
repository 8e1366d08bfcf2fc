/*
 * Builds the About dialog from a themed layout. It fills in the version line and a clickable
 * developer link, hides the three mivorio views and shows the analytics notice only when the
 * analytics preference is on. createAboutDialog also logs an analytics event each time it builds a
 * dialog. refreshAnalyticsNotice applies the same visibility rule to a dialog that already exists,
 * and does nothing while tracking is disabled.
 */
package com.mivorio.dev86290.app230516;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs
{
	private static String getAppVersion(Context context)
	{
		// Stays empty if the package lookup fails, so the version string is then formatted with
		// "".
		String appVersion="";
		try
		{
			appVersion=context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{				
			//Nothing to do
		}
		return appVersion;
	}

	static AlertDialog createAboutDialog(Context context)
	{
		String title=String.format("About %s",context.getString(R.string.app_name));
		
		// The same wrapper feeds inflation and the builder, so the layout and the dialog frame
		// both use the AboutDialog style.
		ContextThemeWrapper themeWrapper=new ContextThemeWrapper(context, R.style.AboutDialog);
		
    	View view=View.inflate(themeWrapper, R.layout.about_dialog, null);
    	TextView textView=(TextView)view.findViewById(R.id.app_version);
    	// Every lookup is null-checked, so the layout may leave out any of these views without a
    	// crash.
    	if (textView!=null)
    	{
    		textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version,getAppVersion(context)))); //$NON-NLS-1$
    	}
    	
    	textView=(TextView)view.findViewById(R.id.app_developer);
    	if (textView!=null)
    	{
    		// Without LinkMovementMethod the HTML link would render but not respond to taps.
    		textView.setMovementMethod(LinkMovementMethod.getInstance());    		
    		textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link))); //$NON-NLS-1$
    		textView.setVisibility(View.VISIBLE);
    	}
    	
		View sep=view.findViewById(R.id.about_separator);
		if (sep!=null) sep.setVisibility(View.VISIBLE);
		
		View v=view.findViewById(R.id.about_mivorio);
		if (v!=null) v.setVisibility(View.GONE);
		
		v=view.findViewById(R.id.mivorio_logo);
		if (v!=null) v.setVisibility(View.GONE);
		
		v=view.findViewById(R.id.mivorio_banner);
		if (v!=null) v.setVisibility(View.GONE);
		
		
		v=view.findViewById(R.id.analytics_notice);
		if (v!=null) v.setVisibility(AnalyticsTracker.isAnalyticsPrefEnabled(context)
				?View.VISIBLE
				:View.GONE);		
    	
    	// Logged whenever a dialog is built, whether or not the caller goes on to show it.
    	AnalyticsTracker.trackAllEvent("About Dialog", "Shown", null);
    	
    	
		
		// The OK button has a null listener, so tapping it only dismisses the dialog.
		return new AlertDialog.Builder(themeWrapper)
		.setTitle(title)		
		.setView(view)
		.setPositiveButton(android.R.string.ok,null)
		.setIcon(R.drawable.ic_launcher_icon)
        .create();
		
	}
	
	static void refreshAnalyticsNotice(Dialog dialog)	{
		if (AnalyticsTracker.isTrackingEnabled()) {
			View v=dialog.findViewById(R.id.analytics_notice);
			if (v!=null) v.setVisibility(AnalyticsTracker.isAnalyticsPrefEnabled(dialog.getContext())
					?View.VISIBLE
					:View.GONE);
		}
	}
}
