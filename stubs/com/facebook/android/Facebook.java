package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook's SDK (a sign-in service, not rebuilt here). authorize opens a session with
 * a token made from the app id and the session's number; the graph requests answer from that
 * session and the posts it got, and fail while no session is open.
 */
public class Facebook
{
	public interface DialogListener
	{
		void onComplete(Bundle values);
		void onError(String message);
	}

	private final String appId_;
	private String accessToken_ = null;
	private int sessions_ = 0;
	private final List<String> posts_ = new ArrayList<String>();

	public Facebook(String appId)
	{
		appId_ = appId;
	}

	public void authorize(Activity activity, DialogListener listener)
	{
		if(appId_ == null || appId_.length() == 0)
		{
			listener.onError("no app id");
			return;
		}
		accessToken_ = appId_ + "|session" + (++sessions_);
		Bundle values = new Bundle();
		values.putString("access_token", accessToken_);
		listener.onComplete(values);
	}

	public boolean isSessionValid()
	{
		return accessToken_ != null;
	}

	public String getAccessToken()
	{
		return accessToken_;
	}

	/**
	 * "me" answers the player's profile.
	 */
	public String request(String graphPath) throws IOException
	{
		checkSession();
		return "{\"id\":\"" + userId() + "\",\"posts\":" + posts_.size() + "}";
	}

	/**
	 * A POST to "me/feed" keeps the message and answers the new post's id.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException
	{
		checkSession();
		posts_.add(parameters.getString("message"));
		return "{\"id\":\"" + userId() + "_" + posts_.size() + "\"}";
	}

	public void logout(Context context)
	{
		accessToken_ = null;
	}

	private String userId()
	{
		return Integer.toHexString(appId_.hashCode());
	}

	private void checkSession() throws IOException
	{
		if(accessToken_ == null)
			throw new IOException("OAuthException: no open session");
	}
}
