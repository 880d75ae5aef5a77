/*
 * Stand-in for the VK sign-in page, a sign-in service that is not rebuilt. VKSdk.login started the
 * SDK's VKServiceActivity for a result; this completes it with a user's token as the sign-in page
 * would, and hands its result back to the activity that asked. It never signs in by itself: a
 * test or the start calls it.
 */
package vkstub;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.VKServiceActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

public class VkSignIn {
	public static void signIn(Activity activity, String accessToken, long userId) {
		ShadowActivity shadow = Shadows.shadowOf(activity);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		VKServiceActivity page = Robolectric.buildActivity(VKServiceActivity.class, started.intent).get();
		page.onActivityResultPublic(started.requestCode, Activity.RESULT_OK, new Intent().putExtra(
				"extra-token-data", "access_token=" + accessToken + "&user_id=" + userId + "&expires_in=0"));
		shadow.receiveResult(started.intent, Shadows.shadowOf(page).getResultCode(),
				Shadows.shadowOf(page).getResultIntent());
	}
}
