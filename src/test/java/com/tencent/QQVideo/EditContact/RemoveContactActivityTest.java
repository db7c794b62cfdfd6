/*
 * Drives the contact removal screen the same way. ENTER on a grid cell marks a contact for
 * deletion, the first cell asks whether to mark them all, and Complete deletes the marked contacts
 * from QQUserInfo and the Contacts table before returning to the management screen. User 10001
 * starts with four contacts; the paging test builds twenty for user 30002.
 */
package com.tencent.QQVideo.EditContact;

import static com.tencent.QQVideo.EditContact.EditContact2ActivityTest.cell;
import static com.tencent.QQVideo.EditContact.EditContact2ActivityTest.status;
import static com.tencent.QQVideo.EditContact.EditContact2ActivityTest.toast;
import static com.tencent.QQVideo.friends.Friends2ActivityTest.key;
import static com.tencent.QQVideo.friends.Friends2ActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.dbhelper.QQforTVDbHelper;
import com.tencent.QQVideo.friends.FriendsManagement;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.android.qq.jni.EngineUser;
import com.tencent.android.qq.jni.ShadowQQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoveContactActivityTest {
	@Before
	public void setUp() {
		Host.reset();
	}

	/** Opens the remove screen from the management screen's tile. */
	private static RemoveContactActivity removeScreen(String number) {
		Host.login(number);
		FriendsManagement fm = (FriendsManagement) Host.start(FriendsManagement.class, null);
		// Opening through the tile also checks that the management screen really starts the
		// removal screen.
		fm.findViewById(R.id.friendsmanage_remove).performClick();
		return Host.waitForTop(RemoveContactActivity.class);
	}

	@Test
	public void marksContactsAndCompleteDeletesThem() {
		RemoveContactActivity remove = removeScreen("10001");
		key(KeyEvent.KEYCODE_DPAD_DOWN); // from Complete into the grid
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		String name = ((TextView) cell(remove, 1).findViewById(R.id.editcontactitem2name)).getText().toString();
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals("已删除", status(cell(remove, 1)));
		assertEquals("1", text(remove, R.id.friends_num));
		key(KeyEvent.KEYCODE_ENTER);
		// A second ENTER on a marked contact keeps the mark and only shows a toast, unlike the
		// import screen, where it unmarks.
		assertEquals("该联系人已标记删除", toast());

		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_ENTER);
		Host.waitForTop(FriendsManagement.class);
		List<String> left = QQUserInfo.getInstance().getContacts();
		assertEquals(3, left.size());
		// The marked contact is known only by the name read before ENTER, so each remaining
		// contact is compared by name.
		for (String qq : left)
			assertFalse(name.equals(QQUserInfo.getInstance().getQQFriend(qq).getName()));
		// The Contacts table holds the same three.
		assertEquals(3, new QQforTVDbHelper(remove, "10001", "Contacts").load().size());
	}

	@Test
	public void removeAllAsksFirstThenDeletesEveryContact() {
		RemoveContactActivity remove = removeScreen("10001");
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		// DOWN puts the focus on position 0, the remove-all cell, so ENTER opens the confirmation
		// dialog.
		key(KeyEvent.KEYCODE_ENTER);
		QQMenu2 menu = Host.waitForTop(QQMenu2.class);
		assertEquals("确定要删除全部联系人吗？", text(menu, R.id.menu2_text));
		menu.findViewById(R.id.menu2_ok).performClick();
		Host.waitForTop(RemoveContactActivity.class);
		for (int i = 1; i <= 4; i++)
			assertEquals("已删除", status(cell(remove, i)));
		// All four contacts are marked, and the count shows it.
		assertEquals("4", text(remove, R.id.friends_num));

		remove.findViewById(R.id.friends_remove_complete).performClick();
		Host.waitForTop(FriendsManagement.class);
		assertTrue(QQUserInfo.getInstance().getContacts().isEmpty());
		assertTrue(new QQforTVDbHelper(remove, "10001", "Contacts").load().isEmpty());
	}

	/** 20 contacts: two pages of 16 cells; the arrows turn them keeping the column. */
	@Test
	public void theArrowsTurnPagesKeepingTheColumn() {
		EngineUser zhou = ShadowQQ.user("30002");
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < 20; i++) {
			String n = Integer.toString(41000 + i);
			ShadowQQ.users().put(n, new EngineUser("NUMBER=" + n + ";NAME=友" + i + ";STATUS=10;SOURCE=4325;"));
			zhou.friends.put(n, 0);
			numbers.add(n);
		}
		Host.login("30002");
		// Contacts are added straight to QQUserInfo and the screen is started directly, so no
		// import screen is involved.
		QQUserInfo.getInstance().addContacts(numbers);
		RemoveContactActivity remove = (RemoveContactActivity) Host.start(RemoveContactActivity.class, null);
		// Twenty contacts plus the remove-all cell make 21 cells: 16 on page 1 and 5 on page 2.
		assertEquals("(1/2)页", text(remove, R.id.txt_page_info));
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		remove.findViewById(R.id.contactslist_down).performClick();
		Host.run();
		assertEquals("(2/2)页", text(remove, R.id.txt_page_info));
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		remove.findViewById(R.id.contactslist_up).performClick();
		Host.run();
		assertEquals("(1/2)页", text(remove, R.id.txt_page_info));
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_ENTER);
		// Position 11 is reached only if both page turns kept the column.
		assertEquals("已删除", status(cell(remove, 11)));
	}
}
