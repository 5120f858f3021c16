/*
 * Callbacks an RMAccountJoiner's owner implements to learn of joins, join errors and follow-up
 * URLs.
 */
package com.zalbelor.rmservices;

import android.net.Uri;

public interface RMAccountJoinerDelegateInterface {
	public void onJoined(RMAccountJoiner joiner);
	public void onJoinedWithUri(RMAccountJoiner joiner,Uri toOpen);
	public void onJoinError(RMAccountJoiner joiner,String errorMessage);
	public void reportFollowUpURL(RMAccountJoiner joiner,String url);
}
