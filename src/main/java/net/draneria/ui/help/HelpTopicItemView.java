/*
 * Renders one help topic in a list: avatar, name, time, text with emoji, comment counter, an image
 * grid and up to the given inline replies. bind stores the topic in m and rebuilds images and
 * replies from scratch each time, so a recycled view carries nothing over from its previous topic
 * except the comment background and shared widths. Click handlers cast the context to
 * HelpTopicsAct and the parent to ListView, so the view expects that host unless a host replaces
 * those listeners, as HelpReplysAct does after bind. Inline reply taps record which reply was
 * tapped in replyedIndex before onReply passes it on.
 */
package net.draneria.ui.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.draneria.R;
import net.draneria.adapter.ChatMsgViewAdapter;
import net.draneria.base.Config;
import net.draneria.base.Env;
import net.draneria.base.IViewBinder;
import net.draneria.model.help.Result;
import net.draneria.ui.ImageViewPageAct;
import net.draneria.ui.member.MemberDetailAct_;
import net.draneria.util.DateUtil;
import net.draneria.util.DimenConvert;
import net.draneria.util.SharedPreferencesHelper;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apmem.tools.layouts.FlowLayout;

@EViewGroup(R.layout.help_topic_item)
public class HelpTopicItemView extends RelativeLayout implements
		IViewBinder<Result> {
	private static final String TAG = HelpTopicItemView.class.getSimpleName();
	/**
	 * Width of the image area, shared by every instance; 0 means not yet measured. It is set once
	 * from the first single-image layout and sizes later single images.
	 */
	static int flwidth;
	@ViewById
	ImageView imageView1;
	@ViewById
	TextView textView1;
	@ViewById
	TextView textView2;
	@ViewById
	TextView textView3;
	@ViewById
	TextView textView_delete;
	@ViewById(R.id.llHelpTopicReply)
	LinearLayout llReply;
	@ViewById(R.id.tvCheckState)
	TextView tvCheckState;
	@ViewById
	FlowLayout flHelpImages;
	@ViewById(R.id.tvHelpComment)
	TextView tvHelpComment;

	/**
	 * Built from getContext() while fields initialize, before any binding.
	 */
	SharedPreferencesHelper mHelper = new SharedPreferencesHelper(getContext());

	Result m;
	// 回复指定位置item的回复
	int replyedIndex = -1;

	public HelpTopicItemView(Context context) {
		super(context);
	}

	public HelpTopicItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Click(R.id.icon)
	void onClickIcon() {
		net.draneria.model.member.Result member = new net.draneria.model.member.Result();
		member.setIcon(m.getIcon());
		member.setUid(m.getUid());
		member.setUsername(m.getUsername());
		MemberDetailAct_.intent(getContext()).member(member).start();
	}

	@Click(R.id.textView_delete)
	void deleteHelp() {
		Dialog alertDialog = new AlertDialog.Builder(getContext())
				.setMessage("您确定删除该条信息吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 确定按钮的处理事件
						((HelpTopicsAct) getContext()).deleteHelp(m);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}

	@Click(R.id.tvHelpComment)
	void onReply() {
		((HelpTopicsAct) getContext()).showInput(m, (ListView) getParent(),
				replyedIndex);
		// Reset after each use so a later tap on the counter replies to the topic rather than to
		// the last tapped reply.
		replyedIndex = -1;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only logs, in debug builds, presses outside the reply area; every event still goes to
		// the normal dispatch.
		if (MotionEvent.ACTION_DOWN == ev.getAction()) {
			Rect rect = new Rect();
			llReply.getGlobalVisibleRect(rect);
			if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				if (Env.isDebug())
					Log.i(TAG, "topicItemView dispatchTouchEvent");
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Click(R.id.bHelpReplyMore)
	void onHelpReplyMore() {
		// isfromnew set to false here makes HelpReplysAct push each successful reply back to
		// HelpTopicsAct.MainAct. The current topic and its list are recorded first for that
		// purpose.
		Config.isfromnew = false;
		HelpTopicsAct.MainAct.setcurtopic(m, (ListView) getParent());
		HelpReplysAct_.intent(getContext()).helpTopicItem(m).start();
	}

	@Override
	public void bind(Result m) {
		this.m = m;
		ImageLoader.getInstance().displayImage(m.getIcon(), imageView1);
		// The delete button shows only when the poster's name equals the current user's. A null
		// name leaves the visibility from the previous binding.
		if (m.getUsername() != null) {
			if (m.getUsername()
					.equals(Config.getUserInfo().getUsername())) {
				textView_delete.setVisibility(View.VISIBLE);
				textView_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteHelp();
					}
				});
			} else
				textView_delete.setVisibility(View.INVISIBLE);
		}
		textView1.setText(m.getUsername());
		textView2.setText(DateUtil.formatDateStr(m.getTime(),
				DateUtil.localPattern, "MM-dd HH:mm"));
		textView3.setText(ChatMsgViewAdapter.convertNormalStringToSpannableString(
				m.getText(), getContext(), textView3.getTextSize()));
		// The pressed/normal comment icon is built only once per view, since a reused view already
		// has it as its background.
		if (tvHelpComment.getBackground() == null) {
			StateListDrawable stateListDrawable = new StateListDrawable();
			Drawable pressDrawable = new IconDrawable(getContext(),
					Iconify.IconValue.fa_comment).colorRes(R.color.gray).sizeDp(20);
			Drawable normalDrawable = new IconDrawable(getContext(),
					Iconify.IconValue.fa_comment).colorRes(R.color.darkgray1)
					.sizeDp(20);
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
					pressDrawable);
			stateListDrawable.addState(new int[] { -android.R.attr.state_pressed },
					normalDrawable);
			tvHelpComment.setBackgroundDrawable(stateListDrawable);
		}
		tvHelpComment.setText(String.valueOf(m.getReplyNum()));

		if (m.getIsCheck() == 0) {
			tvCheckState.setVisibility(View.GONE);
		} else if (m.getIsCheck() == 2) {
			tvCheckState.setVisibility(View.GONE);
		} else if (m.getIsCheck() == 1) {
			tvCheckState.setVisibility(View.GONE);
		}
		inflateImages();
		inflateReplys();
	}

	void inflateReplys() {
		llReply.removeAllViews();
		if (null == m.getReplys())
			return;
		// Visibility follows the reply count, not the size of the list; a null list returns before
		// this with the area emptied but its visibility unchanged.
		if (m.getReplyNum() > 0) {
			llReply.setVisibility(View.VISIBLE);
		} else {
			llReply.setVisibility(View.GONE);
		}
		for (int i = 0; i < m.getReplys().size(); i++) {
			final net.draneria.model.help.reply.Result item = m.getReplys()
					.get(i);
			SimpleReplyTextView tv = SimpleReplyTextView.build(getContext(), item, i);

			tv.setOnClickListener(new SimpleReplyTextView.ReplyTvClickListener() {

				@Override
				public void OnClick(SimpleReplyTextView tv) {
					// The tapped reply's position becomes the reply target for the following
					// onReply call.
					replyedIndex = tv.getPosition();
					onReply();
				}
			});
			// Only replies that are visible get the long-press menu.
			if (tv.getVisibility() == View.VISIBLE) {
				tv.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						// 如果是自己回复的 则可以删除
						if (item.getUsername() != null && item.getUsername()
								.equals(Config.getUserInfo().getUsername())) {
							String[] choices = { "删除", "取消" };
							AlertDialog dialog = new AlertDialog.Builder(
									getContext())
									.setItems(choices,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													switch (which) {
													case 0:
														((HelpTopicsAct) getContext()).deleteReply(item);
														break;
													default:
														break;
													}
												}
											}).create();
							dialog.show();
						}
						// Returns true for every long press, so it is consumed even when no menu
						// appears for someone else's reply.
						return true;
					}
				});
			}
			LinearLayout.LayoutParams lp;
			if (i == 0) {
				lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						// 高度根据文字字符个数来确定
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are raw pixels: the first reply is 14 below the topic, the rest 1 apart.
				lp.topMargin = 14;
				lp.leftMargin = 4;
			} else {

				lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						// 高度根据文字字符个数来确定
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = 1;
				lp.leftMargin = 4;
			}
			llReply.addView(tv, lp);
		}
	}

	void inflateImages() {
		int imageNum = m.getImageNum();
		flHelpImages.removeAllViews();
		if (imageNum > 0) {
			flHelpImages.setVisibility(VISIBLE);
			if (imageNum == 1) {
				// A reused view may still have the four-image width.
				android.widget.RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) flHelpImages
						.getLayoutParams();
				lp.width = android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;
				flHelpImages.setLayoutParams(lp);
				// The width is unknown before the first layout, so the image is added in a posted
				// runnable after the view is measured. Later single images use the stored width at
				// once.
				if (flwidth == 0) {
					final Result topic = m;
					flHelpImages.post(new Runnable() {

						@Override
						public void run() {
							flwidth = flHelpImages.getWidth();
							// Skipped when the view was bound to another topic meanwhile.
							if (topic == m && m.getImageUrls2() != null
									&& m.getImageUrls2().size() != 0) {
								ImageLoader.getInstance().displayImage(
										m.getImageUrls2().get(0),
										ImageViewPageAct.setIvOnClickListener(
												addIv1(), m.getImageUrls2(), 0));
							}
						}
					});
				} else {
					ImageLoader.getInstance().displayImage(
							m.getImageUrls2().get(0),
							ImageViewPageAct.setIvOnClickListener(addIv1(),
									m.getImageUrls2(), 0));
				}

			} else if (imageNum == 4) {
				android.widget.RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) flHelpImages
						.getLayoutParams();
				// 135dp fits two 65dp tiles per row (130) but not three (195), so four images form
				// a 2x2 grid.
				lp.width = DimenConvert.dip2px(getContext(), 135);
				flHelpImages.setLayoutParams(lp);
				for (int i = 0; i < m.getImageUrls2().size(); i++) {
					ImageLoader.getInstance().displayImage(
							m.getImageUrls2().get(i),
							ImageViewPageAct.setIvOnClickListener(addIv4(),
									m.getImageUrls2(), i));
				}
			} else {
				android.widget.RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) flHelpImages
						.getLayoutParams();
				lp.width = android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;
				flHelpImages.setLayoutParams(lp);
				// Loops over the URL list itself, not imageNum, so the number of tiles follows the
				// URLs actually present.
				for (int i = 0; i < m.getImageUrls2().size(); i++) {
					ImageLoader.getInstance().displayImage(
							m.getImageUrls2().get(i),
							ImageViewPageAct.setIvOnClickListener(addIv4(),
									m.getImageUrls2(), i));
				}
			}
		} else {
			flHelpImages.setVisibility(GONE);
		}
	}

	ImageView addIv1() {
		ImageView iv = new ImageView(getContext());
		FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
				FlowLayout.LayoutParams.WRAP_CONTENT,
				FlowLayout.LayoutParams.WRAP_CONTENT);
		iv.setAdjustViewBounds(true);
		// With adjustViewBounds, the image keeps its aspect ratio within 80% of the measured width
		// on both sides; for example, flwidth 600 caps it at 480 by 480 pixels.
		iv.setMaxHeight((int) (flwidth * 0.8));
		iv.setMaxWidth((int) (flwidth * 0.8));
		iv.setLayoutParams(lp);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		flHelpImages.addView(iv);
		Log.i(TAG, "lfwidth2:" + flHelpImages.getWidth());
		return iv;
	}

	/**
	 * Fixed 65dp square tile, center-cropped; each tile is added to the grid in call order and
	 * returned for the loader to fill.
	 */
	ImageView addIv4() {
		ImageView iv = new ImageView(getContext());
		FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
				DimenConvert.dip2px(getContext(), 65),
				DimenConvert.dip2px(getContext(), 65));
		iv.setLayoutParams(lp);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		flHelpImages.addView(iv);
		return iv;
	}
}
