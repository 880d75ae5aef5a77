package jatx.kmsvkboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vk.sdk.VKSdk;

import jatx.kmsvkboard.plain.CommentEntry;
import jatx.kmsvkboard.statics.CommonLogic;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import vkstub.VkApiStandIn;
import vkstub.VkSignIn;

/** Starts the VK API stand-in and MainActivity, and signs in user 1001 as the sign-in page would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	protected VkApiStandIn vk;
	protected ActivityController<MainActivity> app;
	protected MainActivity activity;

	@Before
	public void startApp() throws Exception {
		// the statics stay in Robolectric's sandbox between tests: start as a new process would
		for (String topic : CommonLogic.commentBackups.keySet()) {
			CommonLogic.commentBackups.put(topic, new ArrayList<CommentEntry>());
		}
		vk = VkApiStandIn.start();
		app = Robolectric.buildActivity(MainActivity.class).setup();
		activity = app.get();
		VkSignIn.signIn(activity, "token-1001", 1001);
		idle();
	}

	@After
	public void stopApp() {
		VKSdk.logout();
		ImageLoader.getInstance().destroy();
		vk.stop();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds: VK replies come on a background pool. */
	protected static void waitUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			idle();
		}
	}

	/** The first view under root whose text is the given one. */
	protected static View findByText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findByText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the view's nearest ancestor that takes clicks, as a touch on it would. */
	protected static void tap(View view) {
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	/** Taps super topic "Продам", then its sub topic "Мебель", and waits for the comments. */
	protected ListView openFurnitureTopic() throws Exception {
		ListView topics = (ListView) activity.findViewById(R.id.topic_list);
		tap(findByText(topics, "Продам"));
		tap(findByText(topics, "Мебель"));
		final ListView comments = (ListView) activity.findViewById(R.id.comment_list);
		waitUntil(() -> comments.getAdapter().getCount() > 0);
		idle();
		return comments;
	}
}
