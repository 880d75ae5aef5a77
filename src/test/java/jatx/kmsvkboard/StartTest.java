package jatx.kmsvkboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import jatx.kmsvkboard.statics.Globals;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
	@Test
	public void startSignsInAndShowsTopics() throws Exception {
		assertEquals(1001, Globals.userId);
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, Globals.W);
		ListView topics = (ListView) activity.findViewById(R.id.topic_list);
		assertEquals(7, topics.getAdapter().getCount());
		assertNotNull(findByText(topics, "О приложении"));
		// a second start finds the stored token: no sign-in asked, the user id taken from it
		Globals.userId = 0;
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivityForResult());
		assertEquals(1001, Globals.userId);

		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
