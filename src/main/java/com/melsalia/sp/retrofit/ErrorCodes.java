/*
 * Turns a failed Retrofit call into a dialog for the user. checkCode picks a message by error kind
 * and, for HTTP errors, reads the server's "message" field. When checking is requested, status 401
 * clears stored data and restarts the app once the dialog's OK is pressed. Status 456 opens the
 * store page and finishes the activity after OK. Both of these return before the generic dialog at
 * the end.
 */
package com.melsalia.sp.retrofit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;
import com.melsalia.sp.utils.ProcessPhoenix;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

public class ErrorCodes
{
	/**
	 * Static and shared by every call. checkCode resets it first so a message from an earlier
	 * error never carries over into this one.
	 */
	private static String errorMessage = "";
	
	public static void checkCode(final Activity context, RetrofitError erro, Boolean isCheckForAuthorization)
	{
		try 
		{
			errorMessage = "";
			switch (erro.getKind()) 
			{
			case NETWORK:
				errorMessage = CommonUtils.tr("No internet connection. Please try again later.","None");
				break;
			case CONVERSION:
				errorMessage = "An error was procured while parsing.";
				break;
			case HTTP:
				errorMessage = "Application server could not respond. Please try later.";

				try
				{
					// This only succeeds when the body is a TypedByteArray holding JSON with a
					// "message" key. Any failure keeps the fixed server-error text set just above.
					String body = new String(((TypedByteArray)erro.getResponse().getBody()).getBytes());
					JSONObject jObject = new JSONObject(body);
					errorMessage = jObject.getString("message");
				}
				catch (Exception e) 
				{
					if(errorMessage.isEmpty())
					{
						errorMessage = "Something went wrong. Please try later";
					}
				}
				if(isCheckForAuthorization)
				{
					// Runs after the message is built, and returns so the generic dialog below is
					// not shown as well.
					if(erro.getResponse().getStatus()==401)
					{
						CommonData.ClearData(context);
						CommonDialog.With(context).Show(CommonUtils.tr("Session has been expired.","None"), new CommonDialog.OnOkButtonClicked() {
							@Override
							public void onClicked() {
								AppExit(context);
							}
						});
						return;
					}
				}

				// 456: app version no longer supported, send the user to the store
				if(erro.getResponse().getStatus() == 456) {
					if (CommonData.getLoginData() != null)
						CommonData.getLoginData().getData().setAccessToken("invalid");

					CommonDialog.With(context).Show(errorMessage,new CommonDialog.OnOkButtonClicked()
					{
						@Override
						public void onClicked()
						{
							final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
							// Tries the Play Store app first. If no activity handles the market
							// scheme, the ActivityNotFoundException branch falls back to the
							// store's web page.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							try
							{
								context.startActivity(intent);
							} catch (ActivityNotFoundException e)
							{
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								context.startActivity(intent);
							}

							context.finish();
						}
					});
					return;
				}
				break;
			case UNEXPECTED:
				errorMessage = "An unexpected error occurred. Please try later.";
				break;
			default:
				break;
			}
			
			if(!errorMessage.isEmpty())
				CommonDialog.With(context).Show(errorMessage);
		} 
		catch (Exception e) 
		{
			// Catches any failure above, including the NullPointerException from unboxing a null
			// isCheckForAuthorization, and shows a generic translated message instead.
			CommonDialog.With(context).Show(CommonUtils.tr("Something went wrong. Please try later","None"));
		}
	}

	public static void AppExit(Activity context)
	{
		ProcessPhoenix.triggerRebirth(context);
	}
}
