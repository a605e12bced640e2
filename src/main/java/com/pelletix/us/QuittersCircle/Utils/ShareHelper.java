/*
 * Shares a link to the app's Play Store page: shareOnTwitter passes it with optional text to the
 * Twitter SDK, and createShareLinkContent wraps it with an optional quote as Facebook link
 * content. One lazily created instance is shared through getInstance.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.pelletix.us.QuittersCircle.QCApplication;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class ShareHelper {
	private static ShareHelper instance = null;
	
	// private constructor
	private ShareHelper() { }

	// static method to create instance of Singleton class
   public static ShareHelper getInstance() {
       // Created on the first call and reused afterward.
       if (instance == null) {
    	   instance = new ShareHelper();
       }
       return instance;
   }
   
	public static void verifySignature() {
		PackageInfo info;
		try {
		    info = QCApplication.getInstance().getPackageManager().getPackageInfo(
		    	"com.pelletix.us.QuittersCircle", 
		        PackageManager.GET_SIGNATURES
		    );
		    for (Signature signature : info.signatures) {
		        MessageDigest md;
		        md = MessageDigest.getInstance("SHA");
		        md.update(signature.toByteArray());
		    }
		} catch (PackageManager.NameNotFoundException e1) {
		} catch (NoSuchAlgorithmException e) {
		}
	}
   
	public void shareOnTwitter(Context context) {
		// Same as the two-argument form with null text.
		shareOnTwitter(context, null);
	}
   
	/**
	 * Composes a tweet of the text with the link to the app's store page.
	 */
	public void shareOnTwitter(Context context, String text) {
		try {
			new com.twitter.sdk.android.a.a_2.a_3(context).text(text).url(new URL(getAppLink())).d();
		} catch (MalformedURLException e) {
			// If the link cannot form a URL, the same call is made with the text alone.
			new com.twitter.sdk.android.a.a_2.a_3(context).text(text).d();
		}
	}

	public ShareLinkContent createShareLinkContent() {
		// Builds the content with a null quote.
		return createShareLinkContent(null);
	}

	/**
	 * Link content for the app's store page, quoting the text.
	 */
	public ShareLinkContent createShareLinkContent(String text) {
		ShareLinkContent content = new ShareLinkContent.Builder()
			.setContentUrl(Uri.parse(getAppLink()))
			.setQuote(text)
			.build();
						
		return content;
	}

	private static String getAppLink() {
		// Built from the runtime package name, so the link follows whichever application id the
		// app is installed under.
		return "https://play.google.com/store/apps/details?id=" + QCApplication.getInstance().getPackageName();
	}
}
