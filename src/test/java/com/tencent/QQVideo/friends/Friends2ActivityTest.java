package com.tencent.QQVideo.friends;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class Friends2ActivityTest {
	@Before
	public void setUp() {
		Host.reset();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The names on the covers laid out, each once. */
	private static TreeSet<String> coverNames(GalleryFlow flow) {
		TreeSet<String> names = new TreeSet<String>();
		for (int i = 0; i < flow.getChildCount(); i++)
			names.add(text(flow.getChildAt(i), R.id.friends_2_name));
		return names;
	}

	@Test
	public void showsTheContactsAsCoversAfterLogin() {
		Host.login("10001");
		Host.start(Friends2Activity.class, null);
		Host.waitForTop(FirstLoginNavigation.class);
		Friends2Activity friends = (Friends2Activity) Host.activities().get(0);

		assertEquals("小明", text(friends.getWindow().getDecorView(), R.id.username));
		assertEquals("(在线)", text(friends.getWindow().getDecorView(), R.id.status));
		assertEquals("(4)", text(friends.getWindow().getDecorView(), R.id.Contacts_num));
		GalleryFlow flow = friends.findViewById(R.id.coverflow);
		assertEquals(View.VISIBLE, flow.getVisibility());
		assertEquals(new TreeSet<String>(Arrays.asList("小红", "阿强", "李雷", "韩梅梅")), coverNames(flow));
		assertEquals(View.VISIBLE, flow.getSelectedView().findViewById(R.id.friends_2_signature).getVisibility());
	}
}
