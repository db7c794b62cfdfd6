/*
 * Drives the contact import screen with key events and clicks on the test host. The tests check
 * the status text of grid cells, the marked count and toasts, then the contacts kept in QQUserInfo
 * and the database after Complete. Each test resets the host, then logs a numbered user in or
 * opens the friends screen, sometimes after adding users, groups or friends to the ShadowQQ
 * directory. Position 0 of each grid page is the whole-group cell, so friends start at position 1.
 * cell, status and toast are shared with the removal screen's tests.
 */
package com.tencent.QQVideo.EditContact;

import static com.tencent.QQVideo.friends.Friends2ActivityTest.coverOf;
import static com.tencent.QQVideo.friends.Friends2ActivityTest.friendsScreen;
import static com.tencent.QQVideo.friends.Friends2ActivityTest.key;
import static com.tencent.QQVideo.friends.Friends2ActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.dbhelper.QQforTVDbHelper;
import com.tencent.QQVideo.friends.Friends2Activity;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.android.qq.jni.EngineUser;
import com.tencent.android.qq.jni.ShadowQQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditContact2ActivityTest {
	@Before
	public void setUp() {
		Host.reset();
	}

	/** The cell at the position of the grid page that has the focus. */
	static View cell(Activity screen, int position) {
		// Assumes the focused view under the flipper is the visible page's GridView; with the
		// focus elsewhere the cast or the next call fails.
		GridView grid = (GridView) screen.findViewById(R.id.viewFlipper).findFocus();
		// getChildAt counts only the shown children, so the adapter position is shifted by the
		// first visible one: position 13 with 12 first visible is child 1.
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	static String status(View cell) {
		TextView status = cell.findViewById(R.id.status);
		// A hidden status reads as "", which is what the tests compare against for an unmarked
		// cell.
		return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "";
	}

	static String toast() {
		// Only the latest toast is read, so a check must follow the key press that shows it.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** 陈静 has 11 friends and no contacts: the empty panel leads to the import screen. */
	@Test
	public void importsFriendsAndWholeGroupsWhichTheCoverFlowThenShows() {
		Friends2Activity friends = friendsScreen("30001");
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_ENTER);
		EditContact2Activity edit = Host.waitForTop(EditContact2Activity.class);
		assertEquals("我的好友", ((TextView) edit.mFriendsGroupListView.getChildAt(0).findViewById(R.id.friendsgroup2_name)).getText());
		assertEquals("(4)", ((TextView) edit.mFriendsGroupListView.getChildAt(1).findViewById(R.id.friendsgroup2_count)).getText());

		key(KeyEvent.KEYCODE_DPAD_DOWN); // from Complete into the groups
		key(KeyEvent.KEYCODE_DPAD_RIGHT); // into the grid: the whole-group cell
		assertEquals("导入整组", text(edit, R.id.editcontactitem2name));
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals("已导入", status(cell(edit, 1)));
		// friends_num counts the cells marked on this screen.
		assertEquals("1", text(edit, R.id.friends_num));
		key(KeyEvent.KEYCODE_ENTER);
		// A second ENTER on a newly marked cell unmarks it and shows a toast.
		assertEquals("", status(cell(edit, 1)));
		assertEquals("已取消导入", toast());
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals("已导入", status(cell(edit, 1)));

		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_LEFT); // back to the groups
		key(KeyEvent.KEYCODE_DPAD_DOWN); // 同学
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_ENTER); // import the whole group
		// One friend from the first group plus the second group's four gives 5.
		assertEquals("5", text(edit, R.id.friends_num));
		for (int i = 1; i <= 4; i++)
			assertEquals("已导入", status(cell(edit, i)));

		key(KeyEvent.KEYCODE_DPAD_UP); // to Complete
		key(KeyEvent.KEYCODE_ENTER);
		Host.waitForTop(Friends2Activity.class);
		// Complete returns to the friends screen with five contacts, user 30002 among them.
		assertEquals("(5)", text(friends, R.id.Contacts_num));
		assertNotNull(coverOf(friends, "周杰"));
		assertTrue(QQUserInfo.getInstance().isContact("30002"));
	}

	/** An old contact taken out here is deleted on Complete; a group already imported only toasts. */
	@Test
	public void takingOutAnOldContactDeletesItAndAnImportedGroupOnlyToasts() {
		Host.login("10001");
		EditContact2Activity edit = (EditContact2Activity) Host.start(EditContact2Activity.class, null);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_ENTER);
		// Every friend in user 10001's first group is already a contact, so the whole-group cell
		// only shows a toast.
		assertEquals("本组好友已全部导入", toast());

		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		String name = ((TextView) cell(edit, 1).findViewById(R.id.editcontactitem2name)).getText().toString();
		// The order of the first two friends is not fixed, so the number is picked from the name
		// shown.
		String number = "小红".equals(name) ? "10002" : "10003";
		key(KeyEvent.KEYCODE_ENTER);
		// ENTER on an old contact takes it out, which clears its status.
		assertEquals("", status(cell(edit, 1)));
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_ENTER);
		Host.waitFor("the import screen to close", () -> edit.isDestroyed());
		assertFalse(QQUserInfo.getInstance().isContact(number));
		assertFalse(new QQforTVDbHelper(edit, "10001", "Contacts").load().containsKey(number));
		// User 10001 starts with four contacts, so three remain.
		assertEquals(3, QQUserInfo.getInstance().getContacts().size());
	}

	/** 小明's old contacts with two new friends in the same group: take one out, then import the group. */
	@Test
	public void importingAGroupAfterTakingOutAnOldContactKeepsItAndCountsItOnce() {
		Host.login("10001");
		// Friends 10006 and 10007 join group 0 beside the two old contacts, so the group holds
		// four.
		ShadowQQ.user("10001").friends.put("10006", 0);
		ShadowQQ.user("10001").friends.put("10007", 0);
		EditContact2Activity edit = (EditContact2Activity) Host.start(EditContact2Activity.class, null);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		for (int i = 1; i <= 3; i++) { // two new friends, then an old contact taken out
			key(KeyEvent.KEYCODE_DPAD_RIGHT);
			key(KeyEvent.KEYCODE_ENTER);
		}
		assertEquals("", status(cell(edit, 3)));
		assertEquals("1", text(edit, R.id.friends_num));
		for (int i = 1; i <= 3; i++)
			key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_ENTER); // the whole group
		assertEquals("2", text(edit, R.id.friends_num));
		// Lets pending messages run before the row is clicked.
		Host.run();

		// Clicking the first group row reloads its grid, which must then show all four cells
		// imported, the old contact included.
		edit.mFriendsGroupListView.performItemClick(edit.mFriendsGroupListView.getChildAt(0), 0, 0);
		Host.run();
		GridView grid = edit.findViewById(R.id.friendsbill1);
		for (int i = 1; i <= 4; i++)
			assertEquals("已导入", status(grid.getChildAt(i)));
	}

	/** 陈静 with nine groups: back at the first group from Complete, a touched row is that row's group. */
	@Test
	public void afterTheGroupListSlidBackATouchedRowOpensItsOwnGroup() {
		EngineUser chen = ShadowQQ.user("30001");
		for (int g = 2; g <= 8; g++) {
			String n = Integer.toString(42000 + g);
			// Groups 2 to 8, with one new user each, give user 30001 nine groups.
			ShadowQQ.users().put(n, new EngineUser("NUMBER=" + n + ";NAME=友" + g + ";STATUS=10;SOURCE=4325;"));
			chen.groups.put(g, "组" + g);
			chen.friends.put(n, g);
		}
		Host.login("30001");
		EditContact2Activity edit = (EditContact2Activity) Host.start(EditContact2Activity.class, null);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Seven more DOWNs carry the focus far down the group list before RIGHT enters the grid.
		for (int g = 1; g <= 7; g++)
			key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_UP); // to Complete
		key(KeyEvent.KEYCODE_DPAD_DOWN); // to the first group
		Host.run();
		// Row child 1 is the second group, and the adapter count includes the whole-group cell.
		edit.mFriendsGroupListView.performItemClick(edit.mFriendsGroupListView.getChildAt(1), 1, 1);
		Host.run();
		assertEquals(5, ((GridView) edit.findViewById(R.id.friendsbill1)).getAdapter().getCount()); // 同学: 4 friends, not 组2's one
	}

	/** 张伟 has no friends: DOWN on Complete has no group list to go to, and the screen stays. */
	@Test
	public void withNoFriendsDownOnCompleteKeepsTheScreen() {
		Host.login("10006");
		EditContact2Activity edit = (EditContact2Activity) Host.start(EditContact2Activity.class, null);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertFalse(edit.isFinishing());
		// The focus stays on Complete.
		assertTrue(edit.findViewById(R.id.friends_import_complete).isFocused());
	}

	/** 周杰 with 101 friends in one group: 9 pages of 12 cells, and at most 100 contacts. */
	private EditContact2Activity manyFriends() {
		EngineUser zhou = ShadowQQ.user("30002");
		// 100 new friends plus the one already in group 0 make 101; with the whole-group cell that
		// is 102 cells, and 102 / 12 rounds up to 9 pages.
		for (int i = 0; i < 100; i++) {
			String n = Integer.toString(41000 + i);
			ShadowQQ.users().put(n, new EngineUser("NUMBER=" + n + ";NAME=友" + i + ";STATUS=10;SOURCE=4325;"));
			zhou.friends.put(n, 0);
		}
		Host.login("30002");
		return (EditContact2Activity) Host.start(EditContact2Activity.class, null);
	}

	@Test
	public void importingOverOneHundredContactsOpensTheLimitDialog() {
		EditContact2Activity edit = manyFriends();
		assertEquals("(1/9)页", text(edit, R.id.txt_page_info));
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_ENTER);
		QQMenu2 menu = Host.waitForTop(QQMenu2.class);
		// Importing all 101 friends is one over the limit of 100.
		assertEquals("联系人不能超过100个，已超出1个。", text(menu, R.id.menu2_text));
		menu.findViewById(R.id.menu2_kown).performClick();
		Host.waitForTop(EditContact2Activity.class);
		// After the dialog is dismissed, nothing has been imported.
		assertEquals(View.INVISIBLE, edit.findViewById(R.id.friends_import_text_2).getVisibility());
		assertEquals("", status(cell(edit, 1)));
	}

	/** The arrows turn the page and keep the column, as DOWN and UP at a row's edge do. */
	@Test
	public void theArrowsTurnPagesKeepingTheColumn() {
		EditContact2Activity edit = manyFriends();
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		edit.findViewById(R.id.gridscroll_down).performClick();
		// Lets the work posted by the page turn finish before the page text is read.
		Host.run();
		assertEquals("(2/9)页", text(edit, R.id.txt_page_info));
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		edit.findViewById(R.id.gridscroll_up).performClick();
		Host.run();
		assertEquals("(1/9)页", text(edit, R.id.txt_page_info));
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_ENTER);
		// Position 9 is reached only if both page turns kept the column; a turn that reset the
		// column would mark another cell.
		assertEquals("已导入", status(cell(edit, 9)));
	}
}
