package com.tencent.QQVideo.friends;

import static com.tencent.QQVideo.friends.Friends2ActivityTest.coverOf;
import static com.tencent.QQVideo.friends.Friends2ActivityTest.key;
import static com.tencent.QQVideo.friends.Friends2ActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.dbhelper.QQforTVDbHelper;
import com.tencent.QQVideo.utils.HeadImgManager;
import com.tencent.android.qq.jni.QQ;
import com.tencent.android.qq.jni.ShadowQQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FriendsManagementTest {
	private FriendsManagement fm;

	@Before
	public void setUp() {
		Host.reset();
		Host.login("10001");
		fm = (FriendsManagement) Host.start(FriendsManagement.class, null);
	}

	private boolean shown(int id) {
		return fm.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Types the number, presses Search and waits for the result row or a notice. */
	private void search(String number) {
		((EditText) fm.findViewById(R.id.friendsmanage_searchedit)).setText(number);
		fm.findViewById(R.id.friendsmanage_searchbtn).performClick();
		Host.waitFor("the search", () -> shown(R.id.friendsmanage_result_item) || shown(R.id.friendsmanage_noti));
	}

	/** Finds the number, presses Add and returns the notice that answers it. */
	private String add(String number) {
		search(number);
		fm.findViewById(R.id.friendsmanage_result_add).performClick();
		Host.run();
		return text(fm, R.id.friendsmanage_noti_text);
	}

	@Test
	public void findsAUserByNumber() {
		search("10006");
		assertTrue(shown(R.id.friendsmanage_result_item));
		assertEquals("张伟", text(fm, R.id.friendsmanage_result_name));
		assertEquals("性别：男", text(fm, R.id.friendsmanage_result_gender));
		assertEquals("年龄：40", text(fm, R.id.friendsmanage_result_age));
		assertEquals("所在地：成都", text(fm, R.id.friendsmanage_result_location));
		ImageView head = fm.findViewById(R.id.friendsmanage_result_head);
		// a stranger's head is the engine's HEAD + 1: head_22
		assertSame(HeadImgManager.getHeadImg2(fm, "10006", "22"), ((BitmapDrawable) head.getDrawable()).getBitmap());
	}

	@Test
	public void unknownNumberEmptyFieldAndNoAnswerShowTheirNotices() {
		search("99999");
		assertEquals("没有找到该用户", text(fm, R.id.friendsmanage_noti_text));

		search("");
		assertEquals("请输入要查找的号码", text(fm, R.id.friendsmanage_noti_text));

		// without a login the engine reaches no server: the search times out after 5 s
		QQ.getQQ().LogoutQQ("10001");
		((EditText) fm.findViewById(R.id.friendsmanage_searchedit)).setText("10006");
		fm.findViewById(R.id.friendsmanage_searchbtn).performClick();
		Host.run();
		assertTrue(shown(R.id.friendsmanage_searchingprogress));
		Host.advance(Duration.ofSeconds(5));
		assertEquals("没有找到该用户", text(fm, R.id.friendsmanage_noti_text));
		assertTrue(shown(R.id.friendsmanage_noti));
	}

	@Test
	public void addingAUserWhoAcceptsEveryoneMakesAContactOnTheCoverFlow() {
		assertEquals("已加为好友", add("10006"));
		assertTrue(QQUserInfo.getInstance().isFriend("10006"));
		assertTrue(new QQforTVDbHelper(fm, "10001", "Contacts").load().containsKey("10006"));

		key(KeyEvent.KEYCODE_BACK);
		Host.waitForTop(FirstLoginNavigation.class);
		Friends2Activity friends = (Friends2Activity) Host.activities().get(0);
		assertEquals("(5)", text(friends, R.id.Contacts_num));
		assertNotNull(coverOf(friends, "张伟"));
	}

	@Test
	public void addAnswersFollowThePeerAndRefuseYourselfAndFriends() {
		assertEquals("好友请求已发送，请等待对方确认", add("10007"));
		assertEquals("对方拒绝任何人加其为好友", add("10008"));
		assertEquals("不能加自己为好友", add("10001"));
		assertEquals("对方已经是你的好友", add("10002"));

		search("10007");
		ShadowQQ.users().remove("10007");
		fm.findViewById(R.id.friendsmanage_result_add).performClick();
		Host.run();
		assertEquals("加好友失败", text(fm, R.id.friendsmanage_noti_text));
		assertEquals(View.GONE, fm.findViewById(R.id.friendsmanage_result_item).getVisibility());
	}
}
