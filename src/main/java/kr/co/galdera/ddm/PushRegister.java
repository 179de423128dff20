/*
 * Registers the device for GCM push after checking device support and manifest setup; an Exception
 * from any of these calls is only printed, so registration fails quietly.
 */
package kr.co.galdera.ddm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.util.Locale;

public class PushRegister
{
	static Context mContext;
	static Locale locale = null;
	
	public static void registGCM(Context context)
	{

		try
		{
			// gcm 푸시 등록
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
