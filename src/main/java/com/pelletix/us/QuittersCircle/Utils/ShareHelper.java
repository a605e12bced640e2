package com.pelletix.us.QuittersCircle.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.facebook.share.model.ShareLinkContent;
import com.pelletix.us.QuittersCircle.QCApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class ShareHelper {
	private static ShareHelper instance = null;
	
	// private constructor
	private ShareHelper() { }

	// static method to create instance of Singleton class
   public static ShareHelper getInstance() {
       // Created on the first call; later calls return the same object.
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
		new com.twitter.sdk.android.a.a_2.a_3(context).d();
	}
   
	/**
	 * No builder fields are set, so the returned content carries no link.
	 */
	public ShareLinkContent createShareLinkContent() {
		ShareLinkContent content = new ShareLinkContent.Builder()
			.build();
						
		return content;
	}
}
