/*
 * Ties the RegAgreeActivity loading dialog to WebView page loads. The dialog is shown with
 * animation whenever a page starts loading and dismissed once loading finishes, each time after
 * the default WebViewClient handling runs.
 */
package com.prinorix.qrnotes.login;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AgreementWebViewClient extends WebViewClient
{
	final RegAgreeActivity activity;

	AgreementWebViewClient(RegAgreeActivity act)
	{
		activity=act;
	}

	@Override
	public final void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		activity.loadingDialog.dismiss();
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
		activity.loadingDialog.showAnimated();
	}
}
