/*
 * Screen for composing and posting an entry with text, a category, a visibility scope, an optional
 * link and up to six pictures. Category and scope come back from two picker activities through
 * onActivityResult, and pictures through the image-pick result and setImage. All of them end up in
 * the shared multi-value map mvMap under keys such as type, permission, forbid, url, text,
 * imageNum and imageN/imageN_type. publish checks the text and category, refreshes the scalar keys
 * and hands the map to postPublish, which sends it on a background thread. The remaining code
 * switches between the emoji panel and the soft keyboard according to focus and touches.
 */
package net.draneria.ui.help;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.IconButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.base.Msg;
import net.draneria.model.SubmitResult;
import net.draneria.model.member.Result;
import net.draneria.network.RestClientProxy;
import net.draneria.ui.activity.ActivityDraneRiaQuanFW;
import net.draneria.ui.activity.ActivityDraneRiaQuanLB;
import net.draneria.ui.member.FacesFrag_;
import net.draneria.util.DimenConvert;
import net.draneria.util.PickImage;
import net.draneria.util.Validator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.apmem.tools.layouts.FlowLayout;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@EActivity(R.layout.help_publish_edit)
@OptionsMenu(R.menu.publish_edit)
public class PublishEditAct extends BaseActionBarActivity {

	@ViewById(R.id.text_leibie)
	TextView text_leibie;
	/**
	 * "0" marks that no category has been picked yet, and publish refuses to send while it stays
	 * "0"; the scope default "1" is sent as the permission unless the scope picker returns another
	 * value.
	 */
	private String leibie_type = "0";
	private String fanwei_type = "1";
 
	@ViewById(R.id.text_fanwei)
	TextView text_fanwei;
	
	@ViewById(R.id.lianjie_text)
	TextView text_lianjie;
	
	@ViewById(R.id.lianjie_edt)
	EditText edit_lianjie;

	@ViewById(R.id.etPublishContent)
	EditText etPublishContent;

	@Extra
	List<Result> choosedList;

	@ViewById(R.id.leibie_lay)
	RelativeLayout leibieLay;
	
	@ViewById(R.id.fanwei_lay)
	RelativeLayout fanweiLay;
	
	@ViewById(R.id.zhaopian_lay)
	RelativeLayout zhaopianLay;
 
	
	@ViewById(R.id.lianjie_lay)
	RelativeLayout mlianjielay;
	
	@ViewById(R.id.rl_bottom)
	RelativeLayout rlBottom;
	
	@ViewById(R.id.llHelpImages)
	FlowLayout llHelpImages;

	@ViewById(R.id.btnHelpAddPic)
	Button btnHelpAddImage;

	@ViewById(R.id.btnHelpEndTime)
	IconButton btnHelpEndTime;
	
	private static final String TAG = PublishEditAct.class.getSimpleName();

	private final int RC_CHOOSE_MEMBER = 0;

	/**
	 * Position in the content text that the mention string replaces.
	 */
	int curIndex;
	
	 
	@TextChange(R.id.etReplyText)
	void onEtReplyTextChange(CharSequence s, TextView tv, int start,
			int before, int count) {

		 
	}

	@OnActivityResult(RC_CHOOSE_MEMBER)
	void onResult(Intent data) {
		if (data != null) {
			choosedList = (List<Result>) data.getExtras().getSerializable(
					"choosedList");
			if (choosedList == null)
				return;

			StringBuilder content = new StringBuilder(etPublishContent
					.getText().toString());
			String tempStr = "";
			for (Result m : choosedList) {
				tempStr += "@" + m.getUsername() + " ";
			}

			content.replace(curIndex, curIndex + 1, tempStr);
			etPublishContent.setText(content);
			etPublishContent.setSelection(content.length());
		}
	}

	/**
	 * Runs once the views are injected; queryMyself is only started here, and its result is not
	 * read by this class.
	 */
	@AfterViews
	void afterViews() {

		setTitle("发布");
		queryMyself();

		rlBottom.setVisibility(View.VISIBLE);

		 
		etPublishContent
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						 
					}
				});

	}

	@Background
	void queryMyself() {
		RestClientProxy.getRestClient().queryMyself();
	}

	/******************************* Action Bar ***********************************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@OptionsItem(R.id.action_send)
	void publish() {
		// Checks run in order, so an empty text is reported before a missing category.
		if (Validator.isEmpty(this, etPublishContent)) {
			Msg.shortToast(this, "发布内容不能为空!");
			
		} else if (leibie_type.equals("0")) {
			Msg.shortToast(this, "请选择骄莺圈类别");
		
		} else {
			// A send again after one that got no result replaces these fields.
			for (String key : new String[] { "type", "permission", "forbid", "url", "text", "imageNum" }) {
				mvMap.remove(key);
			}
			mvMap.add("type", ""+leibie_type);

			// For "jj" the request carries permission "1" plus forbid, the comma-joined uids
			// collected in onActivityResult.
			if (fanwei_type .equals("jj")) {
				mvMap.add("permission", "1");
				mvMap.add("forbid", forbid);
			} else {
				mvMap.add("permission", "" + fanwei_type);
			}

			mvMap.add("url", edit_lianjie.getText().toString());

			// If encoding throws, a toast is shown but the request still goes out without a text
			// key.
			try {
				mvMap.add("text",
						URLEncoder.encode(etPublishContent.getText().toString(),"utf-8"));
			} catch (UnsupportedEncodingException e) {
				Msg.shortToast(this,"发布内容编码错误！");
				e.printStackTrace();
			}
			// imageNum equals the number of imageN entries already in mvMap, so the server can
			// read image1 to imageN.
			mvMap.add("imageNum", String.valueOf(imageNum));
			Log.e("log", "mvMap" + mvMap.toString());

			// The same mvMap instance keeps the picture entries added by setImage, which is why
			// only the scalar keys are refreshed above.
			postPublish(mvMap);
		}
	}

	String time;

	@Click(R.id.btnHelpEndTime)
	void setTime() {
		// The dialog opens on today's date.
		final Calendar c = Calendar.getInstance();
		DatePickerDialog dateTimePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, so day 9 of the fourth month arrives as 3 and
						// is shown as year-4-9.
						time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						btnHelpEndTime.setText("{fa-clock-o}   " + time,
								TextView.BufferType.NORMAL);

					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dateTimePickerDialog.show();
	}

	@Click(2131362035)
	void openZhaopian() {
		PickImage.startPickAct(this, RESULT_LOAD_IMAGE);
 
	}

	@Click(R.id.lianjie_lay)
	void openww() {
		// The static label gives way to the editable link field.
		text_lianjie.setVisibility(View.GONE);
		edit_lianjie.setVisibility(View.VISIBLE);
		
	}
	
	@Click(R.id.leibie_lay)
	void openLeibie() {
		Intent intent = new Intent();
		intent.setClass(this, ActivityDraneRiaQuanLB.class);
		 startActivityForResult(intent,RESULT_LEIBIE);
	}
	
	@Click(R.id.fanwei_lay)
	void openFanwei() {
		Intent intent = new Intent();
		intent.setClass(this, ActivityDraneRiaQuanFW.class);
		 startActivityForResult(intent,RESULT_FANWEI);
		
	}
	
	private static final int RESULT_LOAD_IMAGE = 1;
	private static final int RESULT_LEIBIE = 10;
	private static final int RESULT_FANWEI = 11;
	@Click(R.id.btnHelpAddPic)
	void choosePic(){
		
		// imageNum counts only pictures that finished loading, so a picture still loading does not
		// count against the limit of six.
		if(imageNum<6){
			PickImage.startPickAct(this, RESULT_LOAD_IMAGE);
		}else{
			Msg.alert(this, "最多发布6张图片！");
		}
	
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("", "uuuuuuuu1");
		
		// Scope result: "jj" means the picker also returned a member list whose entries are hidden
		// from the post.
		if (requestCode == RESULT_FANWEI && resultCode == RESULT_OK) {

			Bundle bundle = data.getExtras();
			// 获取intent里面的bundle对象
			 fanwei_type = bundle.getString("fanweivalue");
			
			if(fanwei_type.equals("jj")){
				// 获取bundle里面的字符串
				List<Result> lists = (List<net.draneria.model.member.Result>) bundle
						.get("choosedList");
				String str = "";
				
				// Names and uids are joined in one pass; e.g. members u1 (uid 5) and u2 (uid 7)
				// give the label "u1,u2 不可见" and forbid "5,7".
				for (int i = 0; i < lists.size(); i++) {
					if(str.equals("")){
					str = lists.get(i).getUsername();
						forbid=""+lists.get(i).getUid();
					}else{
					str = str + "," + lists.get(i).getUsername();
						forbid=forbid+","+lists.get(i).getUid();
					}
				}
				text_fanwei.setTextColor(Color.RED);
				text_fanwei.setText(str +" 不可见");
				
		
			}else{
				 
				// 获取bundle里面的字符串
				 String  str = bundle.getString("fanwei");
				text_fanwei.setText(str);
				
			}

			
		}else if(requestCode == RESULT_LEIBIE && resultCode == RESULT_OK){
			
			// Category result: the label is shown and the value replaces leibie_type, which lets
			// publish pass its check.
			Bundle bundle = data.getExtras();
			// 获取bundle里面的字符串
			 String str = bundle.getString("leibie");
			 leibie_type = bundle.getString("leibievalue");
			text_leibie.setText(str);
			
		}
		
		
		
	}
	
	private String forbid;
	/**
	 * The image can arrive either as the return value or later through the
	 * compress callback, and both paths add and display it.
	 */
	@OnActivityResult(RESULT_LOAD_IMAGE)
	void onResult(int resultCode, Intent data) {
		// A cancelled pick or missing data leaves the picture list unchanged.
		if (resultCode == RESULT_CANCELED || data == null)
			return;
		
		// The placeholder row is swapped for the picture strip at the first picked picture.
		llHelpImages.setVisibility(View.VISIBLE);
		zhaopianLay.setVisibility(View.GONE);
		
		Uri selectedImage = data.getData();
		// checkImage2 returns the image right away when it can, or null and later calls
		// onCompressComplete; each branch adds to mlistImage and displays the image.
		PickImage.ValidImage validImage = PickImage.checkImage2(this,
				selectedImage, new PickImage.OnCompressListener() {

					@Override
					public void onCompressComplete(PickImage.ValidImage image) {
						mlistImage.add(image);
						setImage(image);
					}

				});

		if (validImage != null) {
			mlistImage.add(validImage);
			setImage(validImage);
		}
	}

	void setImage(final PickImage.ValidImage validImage) {
		  
		
		// Builds a 40dp square thumbnail and registers the picture in mvMap only after the file
		// has loaded into it.
		final ImageView iv = new ImageView(this);
		FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(DimenConvert.dip2px(this, 40), DimenConvert.dip2px(this, 40));
		iv.setLayoutParams(lp);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

		ImageLoader.getInstance().displayImage("file://" + validImage.getImagePath(), iv, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {
				Log.i(TAG, "imageview onLoadingStarted");
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				Log.i(TAG, "imageview onLoadingFailed");
				Msg.alert(PublishEditAct.this, "图片读取失败！");
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				Log.i(TAG, "imageview onLoadingComplete");
				Log.i(TAG,  "imageview onLoadingComplete:" + s);
				Log.i(TAG, "imageview onLoadingComplete:" + ((ImageView) view == iv));

				if (iv.getDrawable() == null) {
					Log.i(TAG, "imageview drawable 加载为空");
					Msg.alert(PublishEditAct.this, "图片读取失败！");
				} else {
					// The key number comes from the incremented count, so the third loaded picture
					// becomes image3 and image3_type.
					imageNum++;
					mvMap.add("image"+imageNum, validImage.getImageResource());
		 mvMap.add("image"+imageNum+"_type", validImage.getType());
					// Inserting just before the add button keeps the button last and the
					// thumbnails in key order.
					int index = llHelpImages.indexOfChild(btnHelpAddImage);
					llHelpImages.addView(iv, index);
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The key number comes from the view's current position: index 0 maps
							// to image1. The later keys move down by one.
							int index = llHelpImages.indexOfChild(v);
							llHelpImages.removeViewAt(index);
							mvMap.remove("image"+(index+1));
							mvMap.remove("image"+(index+1)+"_type");
							// Example with three pictures where the second is tapped: image2 is
							// removed, image3 moves to image2, and imageNum drops to 2.
							for (int k = index + 2; k <= imageNum; k++) {
								mvMap.put("image"+(k-1), mvMap.remove("image"+k));
								mvMap.put("image"+(k-1)+"_type", mvMap.remove("image"+k+"_type"));
							}
							imageNum--;
						}
					});
				}
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
				Log.i(TAG, "imageview onLoadingCancelled");
			}
		});
		
	}

	List<PickImage.ValidImage> mlistImage = new ArrayList<PickImage.ValidImage>();

	int imageNum = 0;
	MultiValueMap<String, Object> mvMap = new LinkedMultiValueMap<String, Object>();

	/**
	 * Runs off the UI thread; only a non-null result shows the success toast and leaves the
	 * screen, otherwise the form and mvMap stay as they are.
	 */
	@Background
	void postPublish(MultiValueMap<String, Object> mvMap) {

		Log.e("log", "帅哥：" + mvMap.toString());
		SubmitResult submitResult = RestClientProxy.getRestClient(this)
				.publishDraneRiaTopic(mvMap);

		if (submitResult != null) {

			Msg.longToast(this, "您的骄莺圈已经发布成功!");
			NavUtils.navigateUpFromSameTask(PublishEditAct.this);
		}
	}

	/***************************
	 * 发表情
	 ******************************/

	@Click(R.id.ibFaces)
	void popFaces() {
		// Three states: no panel yet, so it is created and added; panel visible, so it is hidden
		// and the keyboard comes back; panel hidden, so a new panel is built and added again.
		if (facesFrag == null) {
			facesFrag = FacesFrag_.builder().etMsgId(etPublishContent.getId())
					.build();
			etPublishContent.requestFocus();
			hideInput();
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.help_topic_layout, facesFrag, "faces")
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();

		} else if (facesFrag.isVisible()) {
			hideFaces();
			etPublishContent.requestFocus();
			imm.showSoftInput(etPublishContent, 0);
		} else {
			facesFrag = FacesFrag_.builder().etMsgId(etPublishContent.getId())
					.build();
			etPublishContent.requestFocus();
			hideInput();
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.help_topic_layout, facesFrag, "faces")
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
		}
	}

	/**
	 * Does nothing when the panel was never created or is already hidden.
	 */
	void hideFaces() {
		if (facesFrag != null && facesFrag.isVisible()) {
			getSupportFragmentManager()
					.beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.hide(facesFrag).commit();
		}
	}

	void hideInput() {
		imm.hideSoftInputFromWindow(etPublishContent.getWindowToken(), 0);
	}

	@SystemService
	InputMethodManager imm;
	Fragment facesFrag;

	/**
	 * 点击空白隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only touch-downs are examined, and the event is always passed on to super so normal
		// dispatch still happens.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();

			// A touch outside the focused text field closes the keyboard; any other touch closes
			// the emoji panel instead.
			if (isShouldHideInput(v, event)) {
				hideInput();
			} else {
				hideFaces();
			}
			// While the content field has focus, a touch outside the bottom bar's visible area
			// clears the focus and closes the keyboard.
			if (etPublishContent.isFocused()) {// 当前焦点是回复文字输入框
				Rect outRect = new Rect();
				rlBottom.getGlobalVisibleRect(outRect);// 获得底部评论框区域
				if (!outRect.contains((int) event.getRawX(),
						(int) event.getRawY())) {
					etPublishContent.clearFocus();
					imm.hideSoftInputFromWindow(
							etPublishContent.getWindowToken(), 0);
					hideInput();
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘 because 当用户点击EditText时则不能隐藏
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused EditText can ask for the keyboard to close; a null or other view returns
		// false.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();

			// Bounds are strict, so a touch exactly on the field's edge counts as outside; e.g. a
			// field at left 0 and width 100 touched at x 50 (y inside) returns false.
			return !((event.getX() > left && event.getX() < right)
					&& (event.getY() > top && event.getY() < bottom));
		}

		return false;
	}

	public static void hideSoftInput(IBinder token, InputMethodManager manager) {
		// A null token is ignored, and nothing is hidden.
		if (token != null) {
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
