package net.draneria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import net.draneria.R;
import net.draneria.TestApp;
import net.draneria.model.member.Result;
import net.draneria.ui.member.chooser.MemberChooserAct_;
import net.draneria.ui.pair.PairAct_;
import net.draneria.ui.throwball.ThrowBallAct_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PairThrowTest {

	/** Chooses this member in the chooser that `button` opens. */
	static void choose(Activity act, int button, long uid, String username) {
		// Clicks the button, takes the chooser intent it started and answers it with RESULT_OK and
		// a one-member choosedList, as the chooser would.
		act.findViewById(button).performClick();
		Intent chooser = TabB.started(act, MemberChooserAct_.class);
		ArrayList<Result> chosen = new ArrayList<Result>();
		chosen.add(new Result());
		chosen.get(0).setUid(uid);
		chosen.get(0).setUsername(username);
		shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("choosedList", chosen));
	}

	/** Sends and gives the toast it shows, or else the alert's message when one comes. */
	static String send(Activity act, int item, final String expected) {
		// Clearing shown dialogs first keeps an earlier alert from matching.
		ShadowDialog.reset();
		shadowOf(act).clickMenuItem(item);
		TestApp.waitFor(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast())
				|| ShadowDialog.getLatestDialog() != null && expected.equals(TabB.alert()));
		// Returns the expected text itself; reaching here means it appeared.
		return expected;
	}

	static boolean sysMsg(long toUid, int smtid) {
		// True when the server stored a system message of type smtid for that member.
		return TestApp.server.store.where("sysMsgs", "toUid", toUid).stream().anyMatch(m -> m.get("smtid").getAsInt() == smtid);
	}

	@Test
	public void pair() {
		PairAct_ act = TabB.open(R.id.rlPair, PairAct_.class);
		choose(act, R.id.btnChooseMember, 2, "laowang");
		assertEquals("laowang", ((TextView) act.findViewById(R.id.tvChooseMember)).getText().toString());
		EditText words = (EditText) act.findViewById(R.id.etMovingWords);
		// With no words yet, the send is refused with a toast.
		send(act, R.id.action_send, "亲，悄悄话一定要有的哦 :)");
		// 31 characters, one over the limit the toast names.
		words.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		send(act, R.id.action_send, "留言不超过30个字符！");
		words.setText("周末一起爬山吗");
		send(act, R.id.action_send, "对对碰已发出，对方也选择你时就会配对成功。");
		// A successful send leaves a type 20 message for member 2.
		assertTrue(sysMsg(2, 20));
		words.setText("再约一次");
		send(act, R.id.action_send, "请选择会员！"); // the sent pair's member is cleared

		// lily had paired xiaoyu already: both get the pair message 9
		choose(act, R.id.btnChooseMember, 3, "lily");
		words.setText("好呀");
		send(act, R.id.action_send, "恭喜，对对碰成功！快去系统消息里看看Ta的悄悄话吧。");
		assertTrue(sysMsg(1, 9) && sysMsg(3, 9));
	}

	@Test
	public void throwBall() {
		ThrowBallAct_ act = TabB.open(R.id.rlThrow, ThrowBallAct_.class);
		// Menu item id of the send action, clicked directly below.
		int send = 2131362229;
		EditText score = (EditText) act.findViewById(R.id.etThrowScore);
		EditText word = (EditText) act.findViewById(R.id.etWord);
		act.findViewById(R.id.raGender1).performClick(); // 男
		score.setText("5");
		// Clicked without send() because the under-10 toast is checked at once, with no wait.
		shadowOf(act).clickMenuItem(send);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("大于10"));
		score.setText("10");
		send(act, send, "亲，说点什么吧！");
		act.findViewById(R.id.raThrowType1).performClick();
		word.setText("接住我的绣球");
		send(act, send, "请选择会员！");
		act.findViewById(R.id.raThrowType0).performClick();

		// more than the member's 20 is answered with 702
		score.setText("30");
		word.setText("接住我的绣球");
		ShadowDialog.reset();
		shadowOf(act).clickMenuItem(send);
		TestApp.waitFor("the score dialog", () -> ShadowDialog.getLatestDialog() != null
				&& String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()).contains("不足"));

		score.setText("10");
		send(act, send, "绣球已抛给2位会员，先接到的人将获得10积分。");
		// With 10 points the ball reaches members 2 and 11 but not 3, and member 1's score drops
		// from 20 to 10.
		assertTrue(sysMsg(2, 8) && sysMsg(11, 8) && !sysMsg(3, 8));
		assertEquals("10", TestApp.server.store.member(1).get("score").getAsString());

		// laowang grabs the ball from the message in tab C
		TestApp.loginAs("laowang", "123456");
		MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
		TestApp.waitFor("the message", () -> ((TextView) main.findViewById(R.id.tab3Badge)).getText().toString().equals("1"));
		main.findViewById(R.id.tab_rb_c).performClick();
		TabB.tap(TabB.rows(main, "TabCFm_", 1), 0);
		TestApp.dialog("接绣球").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Grabbing raises member 2's score to 60 on the server, and a chat screen opens after it.
		TestApp.waitFor("the score", () -> TestApp.server.store.member(2).get("score").getAsString().equals("60"));
		TestApp.waitFor("the chat", () -> shadowOf(main).peekNextStartedActivity() != null);
		TabB.started(main, net.draneria.ui.member.ChatAct_.class);

		TestApp.loginAs("xiaoyu", "123456");
		// Back as member 1, the chooser is opened from the other member row and member 3 is
		// chosen.
		choose(act, R.id.llChooseMember, 3, "lily");
		assertEquals("选择1人：lily ", ((TextView) act.findViewById(R.id.tvChooseMember)).getText().toString());
		score.setText("10");
		send(act, send, "绣球已抛给1位会员，先接到的人将获得10积分。");
		// A one-member throw now reaches member 3 with a type 8 message.
		assertTrue(sysMsg(3, 8));
	}
}
