/*
 * Robolectric tests of the help-circle feed and its topic screens. Before each test the app
 * restarts and xiaoyu logs in. The server's feed action is wrapped to count loads, and the feed is
 * opened from tab B; setup waits for ten rows and the banner. Helpers look up the feed fragment
 * again after deletes, which rebuild it, scroll to a topic's row, click the load-more footer and
 * read the latest dialog. The tests cover paging, refresh, filtering, replying with a mention and
 * a face, deleting a reply and a topic, and the topic detail. They also cover publishing with a
 * category, a hidden member, a link and pictures, checking the server's store for what was sent.
 */
package net.draneria.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import net.draneria.R;
import net.draneria.TestApp;
import net.draneria.model.member.Result;
import net.draneria.standin.StandInServer;
import net.draneria.standin.StandInServer.Action;
import net.draneria.ui.ImageViewPageAct_;
import net.draneria.ui.MainActivity_;
import net.draneria.ui.TabB;
import net.draneria.ui.activity.ActivityDraneRiaQuanFW;
import net.draneria.ui.activity.ActivityDraneRiaQuanLB;
import net.draneria.ui.member.MemberDetailAct_;
import net.draneria.ui.member.chooser.MemberChooserAct_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpCircleTest {
	HelpTopicsAct_ act;
	HelpTopicListFrag frag;
	/**
	 * Counts calls to the feed action; only the wrapper installed in setup increments it.
	 */
	int feedLoads;

	@Before
	public void openTheFeedFromTabB() throws Exception {
		TestApp.restart();
		TestApp.loginAs("xiaoyu", "123456");
		// The server's own handler is taken before the wrapper replaces it, so the wrapper can
		// hand each request on to it.
		final Action feed = action("queryDraneRiaTopics");
		TestApp.server.on("queryDraneRiaTopics", request -> {
			feedLoads++;
			return feed.handle(request);
		});
		MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
		TestApp.backgroundDone(true); // the main screen's own calls and their progress dialogs first
		main.findViewById(R.id.tab_rb_b).performClick();
		// Runs the tab switch's posted work before the help row is clicked.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.rlHelp).performClick();
		act = next(main, HelpTopicsAct_.class);
		frag = (HelpTopicListFrag) act.getSupportFragmentManager().findFragmentByTag("helpTopicListFrag");
		// The first page holds ten topics; the banner's adapter is set by a separate call, so both
		// are waited for.
		TestApp.waitFor("the feed and the banner", () -> rows() == 10 && act.vBanner.getAdapter() != null);
		TestApp.backgroundDone(true);
		ShadowLooper.idleMainLooper();
	}

	/** The stand-in server's own handler of this action. */
	static Action action(String name) throws Exception {
		// The handlers sit in a private map on the server, read by reflection; an unknown name
		// gives null.
		java.lang.reflect.Field actions = StandInServer.class.getDeclaredField("actions");
		actions.setAccessible(true);
		return ((java.util.Map<String, Action>) actions.get(TestApp.server)).get(name);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Unlike TabB.next, the started intent is passed as it is, without a parcel round trip.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	int rows() {
		ListAdapter adapter = frag.getListAdapter();
		// -1 while the fragment has no adapter, so waits on a row count cannot succeed before the
		// list has loaded.
		return adapter == null ? -1 : adapter.getCount();
	}

	net.draneria.model.help.Result topic(int i) {
		return (net.draneria.model.help.Result) frag.getListAdapter().getItem(i);
	}

	/** Whether the feed fragment now in the screen is resumed (it is rebuilt after a delete). */
	boolean shown() {
		// Looked up again by tag because a delete replaces the fragment; frag then points at the
		// new one.
		frag = (HelpTopicListFrag) act.getSupportFragmentManager().findFragmentByTag("helpTopicListFrag");
		// A window token means the list is attached to a window, not just created.
		return frag.isResumed() && frag.getListView().getWindowToken() != null;
	}

	/** The laid-out row of the topic mid in the feed now on screen, scrolled into view. */
	HelpTopicItemView row(final long mid) {
		final HelpTopicItemView[] found = new HelpTopicItemView[1];
		// Each attempt rescans the current feed. If the topic's row is off screen, setSelection
		// scrolls to it, and a later attempt finds it visible.
		TestApp.waitFor("row " + mid, () -> {
			shown();
			ListView lv = frag.getListView();
			for (int p = 0; p < lv.getCount(); p++) {
				Object item = lv.getItemAtPosition(p);
				if (item instanceof net.draneria.model.help.Result
						&& ((net.draneria.model.help.Result) item).getMid() == mid) {
					// Only visible rows have child views, and getChildAt counts from the first
					// visible position.
					if (lv.getFirstVisiblePosition() <= p && p <= lv.getLastVisiblePosition()) {
						found[0] = (HelpTopicItemView) lv.getChildAt(p - lv.getFirstVisiblePosition());
						return true;
					}
					lv.setSelection(p);
				}
			}
			return false;
		});
		return found[0];
	}

	/** Clicks the "加载更多" footer. */
	void loadMore() {
		ListView lv = frag.getListView();
		// Footers come after the headers and the topic rows; each footer's view is built and
		// clicked if its text matches.
		for (int p = lv.getHeaderViewsCount() + rows(); p < lv.getCount(); p++) {
			View footer = lv.getAdapter().getView(p, null, lv);
			if (footer instanceof TextView && "加载更多".equals(((TextView) footer).getText().toString())) {
				footer.performClick();
			}
		}
	}

	static AlertDialog dialog() {
		// Runs pending main-thread work so that a dialog just requested is shown before it is
		// read.
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void feedShowsBannerTopicsByPageWithPicturesAndAuthors() {
		assertEquals(1, feedLoads); // one load as the feed starts, unfiltered
		assertEquals(2, act.vBanner.getAdapter().getCount());
		assertEquals(11L, (long) topic(0).getMid()); // the newer 12 is hidden from me
		// a banner page opens its topic
		((View) act.vBanner.getAdapter().instantiateItem(act.vBanner, 1)).performClick();
		// Banner page 1 opens topic 2, passed as the helpTopicItem extra.
		assertEquals(2L, (long) ((net.draneria.model.help.Result) shadowOf(act).getNextStartedActivity()
				.getSerializableExtra("helpTopicItem")).getMid());

		HelpTopicItemView row = row(2);
		// Topic 2 has four pictures.
		assertEquals(4, row.flHelpImages.getChildCount());
		// a four-picture row reused for the one-picture topic gets the full width back
		int four = 0;
		while (topic(four).getMid() != 2L) {
			four++;
		}
		// Topic 2's row is built and then passed as convertView for position 0, a one-picture
		// topic; the reused row's picture area must be MATCH_PARENT wide again.
		View reused = frag.getListAdapter().getView(0, frag.getListAdapter().getView(four, null, frag.getListView()), frag.getListView());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ((HelpTopicItemView) reused).flHelpImages.getLayoutParams().width);
		// The third picture opens the viewer at index 2.
		row.flHelpImages.getChildAt(2).performClick();
		Intent viewer = shadowOf(act).getNextStartedActivity();
		assertEquals(ImageViewPageAct_.class.getName(), viewer.getComponent().getClassName());
		assertEquals(2, viewer.getIntExtra("index", -1));
		row.findViewById(R.id.icon).performClick();
		assertEquals(MemberDetailAct_.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// Page 2 adds one topic, mid 1, at position 10.
		loadMore();
		TestApp.waitFor("page 2", () -> rows() == 11);
		assertEquals(1L, (long) topic(10).getMid());

		// A refresh installs a new adapter and returns to the first page of ten.
		final ListAdapter before = frag.getListAdapter();
		frag.onRefresh(null);
		TestApp.waitFor("the refreshed feed", () -> frag.getListAdapter() != before && rows() == 10);
	}

	@Test
	public void aBannerTopicWithoutAPictureHidesTheBanner() throws Exception {
		final Action banner = action("draneRiaImage");
		TestApp.server.on("draneRiaImage", request -> {
			// The server's banner topics pass through unchanged except that the first loses its
			// image2, which makes the screen hide the banner.
			com.google.gson.JsonArray topics = (com.google.gson.JsonArray) banner.handle(request);
			topics.get(0).getAsJsonObject().add("image2", com.google.gson.JsonNull.INSTANCE);
			return topics;
		});
		final HelpTopicsAct_ again = Robolectric.buildActivity(HelpTopicsAct_.class).setup().get();
		TestApp.waitFor("the banner", () -> again.vBanner.getAdapter() != null);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, again.vBanner.getVisibility());
	}

	@Test
	public void filterNarrowsTheFeed() {
		// Filtering after page 2 replaces the list rather than appending to it: only topics 8 and
		// 3 remain.
		loadMore();
		TestApp.waitFor("page 2", () -> rows() == 11);
		shadowOf(act).clickMenuItem(R.id.menu_secrch);
		ShadowLooper.idleMainLooper();
		DialogFragment search = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag("actSearchDlgFrag");
		ViewGroup types = (ViewGroup) search.getDialog().findViewById(R.id.segmented_jyq_type);
		types.getChildAt(2).performClick(); // 求助
		search.getDialog().findViewById(R.id.btn_ok).performClick();
		TestApp.waitFor("the filtered feed", () -> rows() == 2);
		assertEquals(8L, (long) topic(0).getMid());
		assertEquals(3L, (long) topic(1).getMid());
	}

	@Test
	public void replyInTheFeedToATopicAndToAReply() {
		HelpTopicItemView row = row(11);
		// The comment button shows the bottom reply bar; sending with empty text only gives a
		// toast.
		row.tvHelpComment.performClick();
		assertEquals(View.VISIBLE, act.rlBottom.getVisibility());
		act.findViewById(R.id.btn_send).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());

		// Typing @ opens the member chooser for a result; the chosen laowang is written back as
		// "@laowang ".
		act.etMsg.setText("@");
		ShadowActivity.IntentForResult chooser = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MemberChooserAct_.class.getName(), chooser.intent.getComponent().getClassName());
		ArrayList<Result> chosen = new ArrayList<Result>();
		chosen.add(new Result(2L, "laowang", ""));
		shadowOf(act).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("choosedList", chosen));
		assertEquals("@laowang ", act.etMsg.getText().toString());
		act.findViewById(R.id.iv_showFace).performClick();
		ShadowLooper.idleMainLooper();
		((android.widget.GridView) act.getSupportFragmentManager().findFragmentByTag("faces").getView()
				.findViewById(R.id.gvFaces)).performItemClick(null, 0, 0);
		// The first face in the grid is inserted before this text and shows as [微笑] in the row.
		act.etMsg.append("真好看");
		act.findViewById(R.id.btn_send).performClick();
		TestApp.waitForToast("回复成功！");
		// The new reply appears under topic 11 without reopening the feed.
		TestApp.waitFor("my reply in the feed", () -> row(11).llReply.getChildCount() == 1);
		TextView mine = (TextView) row(11).llReply.getChildAt(0);
		assertEquals("xiaoyu:@laowang [微笑]真好看", mine.getText().toString());
		// The first character, the author's name, is colored with R.color.jiaoyinglan.
		assertEquals(act.getResources().getColor(R.color.jiaoyinglan), ((android.text.Spanned) mine.getText())
				.getSpans(0, 1, android.text.style.ForegroundColorSpan.class)[0].getForegroundColor());

		// to a reply: lily's under my topic
		row(3).llReply.getChildAt(0).performClick();
		// Tapping lily's reply makes her the target, shown in the hint.
		assertEquals("回复lily", act.etMsg.getHint().toString());
		act.etMsg.setText("明天还书");
		act.findViewById(R.id.btn_send).performClick();
		// The earlier success toast is cleared, so this wait sees only the new one.
		ShadowToast.reset();
		TestApp.waitForToast("回复成功！");
		TestApp.waitFor("my reply in the feed", () -> row(3).llReply.getChildCount() == 3);
		assertEquals("xiaoyu回复lily:明天还书", ((TextView) row(3).llReply.getChildAt(2)).getText().toString());
		// lily, uid 3, is expected to end with two system messages in the store.
		assertEquals(2, TestApp.server.store.where("sysMsgs", "toUid", 3).size());
	}

	@Test
	public void deleteMyReplyThenMyTopic() {
		// A long press on lily's reply shows no dialog, so the latest dialog is still the same
		// object.
		AlertDialog before = dialog();
		row(3).llReply.getChildAt(0).performLongClick(); // lily's: nothing to offer
		assertSame(before, dialog());
		row(3).llReply.getChildAt(1).performLongClick();
		// Item 0 of the menu on xiaoyu's own reply deletes it.
		shadowOf(dialog()).clickOnItem(0);
		TestApp.waitForToast("删除成功！");
		// A delete replaces the feed fragment, so the test waits for the new one and then for its
		// ten rows and banner.
		TestApp.waitFor("the rebuilt feed", () -> frag != act.getSupportFragmentManager().findFragmentByTag("helpTopicListFrag"));
		TestApp.waitFor("the feed and its banner", () -> shown() && rows() == 10 && act.vBanner.getAdapter() != null);
		assertEquals(1, row(3).llReply.getChildCount());

		row(3).textView_delete.performClick();
		// Cleared so the wait matches the toast of this delete, not the previous one.
		ShadowToast.reset();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitForToast("删除成功！");
		TestApp.waitFor("the rebuilt feed", () -> frag != act.getSupportFragmentManager().findFragmentByTag("helpTopicListFrag"));
		// With topic 3 gone, topic 2 moves up to position 8 and the page still holds ten topics.
		TestApp.waitFor("the feed without it", () -> shown() && rows() == 10 && topic(8).getMid() == 2L
				&& act.vBanner.getAdapter() != null);
	}

	@Test
	public void topicDetailListsRepliesAndTakesOne() {
		row(3).findViewById(R.id.bHelpReplyMore).performClick();
		final HelpReplysAct_ detail = next(act, HelpReplysAct_.class);
		TestApp.waitFor("the replies", () -> detail.lfHelpReplys.getListAdapter() != null
				&& detail.lfHelpReplys.getListAdapter().getCount() == 2);
		assertEquals("求推荐几本好看的小说", detail.helpTopicItemView.textView3.getText().toString());
		// a reply taken, then the topic's comment button: the reply goes to the topic
		TabB.tap((ListView) detail.lfHelpReplys.getListView(), 0);
		detail.helpTopicItemView.tvHelpComment.performClick();
		detail.etReply.setText("还有《活着》");
		detail.findViewById(R.id.bSendMsg).performClick();
		TestApp.waitForToast("回复成功！");
		assertTrue(!TestApp.server.store.first("helpReplys", "mutualhelp", "还有《活着》").has("toUid"));
		// The topic's comment count reads 3 after the third reply, and the feed row shows it too.
		TestApp.waitFor("my reply", () -> detail.lfHelpReplys.getListAdapter().getCount() == 3
				&& "3".equals(detail.helpTopicItemView.tvHelpComment.getText().toString()));
		TestApp.waitFor("my reply in the feed too", () -> row(3).llReply.getChildCount() == 3);

		// a topic that is gone: the code's message, then the screen closes
		HelpReplysAct_ gone = Robolectric.buildActivity(HelpReplysAct_.class,
				HelpReplysAct_.intent(act).mid(999L).get()).setup().get();
		// An unknown mid brings an alert with the server's message; confirming it closes the
		// screen.
		TestApp.dialog("无此骄莺圈信息，或此信息已被删除").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(gone.isFinishing());
	}

	@Test
	public void topicDetailHidesItsViewAll() {
		row(3).findViewById(R.id.bHelpReplyMore).performClick();
		HelpReplysAct_ detail = next(act, HelpReplysAct_.class);
		assertEquals(View.GONE, detail.helpTopicItemView.findViewById(R.id.bHelpReplyMore).getVisibility());
	}

	/** Chooses 分享 on the category screen. */
	static void chooseCategory(PublishEditAct_ edit) {
		// The category screen is built from the requested intent; row 3 is chosen and its result
		// is handed back to the editor.
		edit.findViewById(R.id.leibie_lay).performClick();
		ShadowActivity.IntentForResult lb = shadowOf(edit).getNextStartedActivityForResult();
		ActivityDraneRiaQuanLB category = Robolectric.buildActivity(ActivityDraneRiaQuanLB.class, lb.intent).setup().get();
		ListView categories = (ListView) category.findViewById(R.id.lvJyqChooser);
		categories.performItemClick(null, 3, 3); // 分享
		shadowOf(edit).receiveResult(lb.intent, Activity.RESULT_OK, shadowOf(category).getResultIntent());
	}

	/** Picks count pictures through 照片 and then the add button, which is tapped once more. */
	static void addPictures(final PublishEditAct_ edit, int count) throws Exception {
		// A small PNG in the cache dir is the file returned for every pick.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		edit.findViewById(R.id.zhaopian_lay).performClick();
		// Each pick raises imageNum by one, and the add button then asks for the next picture;
		// after the last round one more request is left pending.
		for (int i = 1; i <= count; i++) {
			ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			final int n = i;
			TestApp.waitFor("picture " + i, () -> edit.imageNum == n);
			edit.btnHelpAddImage.performClick();
		}
	}

	@Test
	public void removingAPictureKeepsTheLaterOnes() throws Exception {
		shadowOf(act).clickMenuItem(R.id.menu_public);
		PublishEditAct_ edit = next(act, PublishEditAct_.class);
		edit.etPublishContent.setText("两张图");
		chooseCategory(edit);
		addPictures(edit, 2);
		// Clicking the first picture removes it; the new topic, mid 13, is stored with the one
		// remaining image.
		edit.llHelpImages.getChildAt(0).performClick();
		shadowOf(edit).clickMenuItem(R.id.action_send);
		TestApp.waitForToast("您的骄莺圈已经发布成功!");
		assertEquals(1, TestApp.server.store.first("helpTopics", "mid", 13).getAsJsonArray("images").size());
	}

	@Test
	public void publishWithCategoryHiddenFromAMemberAndSixPictures() throws Exception {
		shadowOf(act).clickMenuItem(R.id.menu_public);
		final PublishEditAct_ edit = next(act, PublishEditAct_.class);
		// Sending with no text, then with no category, each stops with its own toast.
		shadowOf(edit).clickMenuItem(R.id.action_send);
		assertEquals("发布内容不能为空!", ShadowToast.getTextOfLatestToast());
		edit.etPublishContent.setText("新年快乐[微笑]");
		shadowOf(edit).clickMenuItem(R.id.action_send);
		assertEquals("请选择骄莺圈类别", ShadowToast.getTextOfLatestToast());

		chooseCategory(edit);
		assertEquals("分享", edit.text_leibie.getText().toString());

		edit.findViewById(R.id.fanwei_lay).performClick();
		ShadowActivity.IntentForResult fw = shadowOf(edit).getNextStartedActivityForResult();
		ActivityDraneRiaQuanFW range = Robolectric.buildActivity(ActivityDraneRiaQuanFW.class, fw.intent).setup().get();
		((ListView) range.findViewById(R.id.lvJyqChooser)).performItemClick(null, 1, 1);
		// Range row 1 opens the member chooser; lily is returned as hidden, and the editor shows
		// her name.
		ShadowActivity.IntentForResult chooser = shadowOf(range).getNextStartedActivityForResult();
		ArrayList<Result> hidden = new ArrayList<Result>();
		hidden.add(new Result(3L, "lily", ""));
		shadowOf(range).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("choosedList", hidden));
		shadowOf(edit).receiveResult(fw.intent, Activity.RESULT_OK, shadowOf(range).getResultIntent());
		assertEquals("lily 不可见", edit.text_fanwei.getText().toString());

		edit.findViewById(R.id.lianjie_lay).performClick();
		edit.edit_lianjie.setText("http://127.0.0.1/help/link");
		addPictures(edit, 6);
		// After six pictures the picture option is gone, the strip holds seven children, and the
		// last add shows the limit message.
		assertEquals(View.GONE, edit.zhaopianLay.getVisibility());
		assertEquals(7, edit.llHelpImages.getChildCount());
		assertEquals("最多发布6张图片！", shadowOf(dialog()).getMessage().toString());

		shadowOf(edit).clickMenuItem(R.id.action_send);
		TestApp.waitForToast("您的骄莺圈已经发布成功!");
		JsonObject mine = TestApp.server.store.first("helpTopics", "mid", 13);
		assertEquals("新年快乐[微笑]", mine.get("text").getAsString());
		// The category row chosen at position 3 is stored as type "4", and the hidden member as
		// [3].
		assertEquals("4", mine.get("type").getAsString());
		assertEquals("[3]", mine.get("forbid").toString());
		assertEquals(6, mine.getAsJsonArray("images").size());
		assertEquals("http://127.0.0.1/help/link", mine.get("url").getAsString());
		// After a refresh, the new topic 13 heads the feed with six pictures.
		frag.onRefresh(null);
		TestApp.waitFor("my topic first", () -> rows() == 10 && topic(0).getMid() == 13L);
		assertEquals(6, topic(0).getImageNum());
	}
}
