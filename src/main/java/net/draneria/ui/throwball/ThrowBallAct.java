/*
 * Screen for throwing a ball to members: the user enters a score, picks random mode with gender,
 * age and constellation filters or specific mode with chosen members, and writes a short message.
 * initTbaViews runs once the views are bound; it sizes and starts the banner animation and labels
 * the constellation buttons. State is shared through choosedList, filled by onResult from the
 * member chooser, and through ageArgs, set by onCheckedChanged. throwBall checks the input and
 * builds a ThrowMatcher, doThrowBall sends it on a background thread, and clean resets fields on
 * the UI thread after a success.
 */
package net.draneria.ui.throwball;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.base.Msg;
import net.draneria.base.SystemInfo;
import net.draneria.model.SubmitResult;
import net.draneria.model.member.Result;
import net.draneria.model.throwball.ThrowMatcher;
import net.draneria.network.RestClientProxy;
import net.draneria.ui.member.chooser.MemberChooserAct_;
import net.draneria.util.DimenConvert;
import net.draneria.util.Validator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.throw_ball)
@OptionsMenu(R.menu.publish_edit)
public class ThrowBallAct extends BaseActionBarActivity implements RadioGroup.OnCheckedChangeListener {
	
	private final String TAG = ThrowBallAct.class.getSimpleName();
	
	@ViewById(R.id.llRandomCondition) LinearLayout llRandomCondition;
	@ViewById(R.id.llChoosedMembers) LinearLayout llChoosedMembers;
	@ViewById(R.id.segmented_type) SegmentedGroup typeGroup;
	@ViewById(R.id.segmented_gender) SegmentedGroup genderGroup;
	@ViewById(R.id.segmented_age) SegmentedGroup ageGroup;
	@ViewById(R.id.segmented_con) SegmentedGroup constellationGroup;
	@ViewById(R.id.etThrowScore) EditText etThrowScore;
	@ViewById(R.id.tvChooseMember) TextView tvChoosedMemmbers;
	@ViewById(R.id.ivBannerAnim) ImageView ivBannerAnim;
	@ViewById(R.id.etWord) EditText etWord;
	
	/**
	 * Constellation labels applied by position to constellationGroup's buttons, so the array needs
	 * at least as many entries as the group has children.
	 */
	@StringArrayRes(R.array.constellation) String[] cons;
	
	AnimationDrawable animationDrawable;
	
	/**
	 * Members returned by the chooser; null until the first result, and specific mode needs it to
	 * be non-empty.
	 */
	List<Result> choosedList;
	
	@AfterViews
	void initTbaViews() {
		setTitle("抛绣球");
		animationDrawable = (AnimationDrawable) getResources().getDrawable(R.anim.throw_ball_anim);
		// Keeps a 375:300 aspect ratio on the screen width minus 10dp; e.g. width 1080 and 10dp as
		// 30px gives 1050 × 300/375 = 840.
		ivBannerAnim.getLayoutParams().height =  (int) ((SystemInfo.getInstatnce().width - DimenConvert.dip2px(this, 10.0F)) * 300/ 375f);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ivBannerAnim.setBackground(animationDrawable);
			animationDrawable.start();
		} else {
			ivBannerAnim.setBackgroundDrawable(animationDrawable);
			// Below API 16 only the deprecated setter exists, and start() is posted so it runs on
			// a later pass of the UI message queue.
			ivBannerAnim.post(new Runnable() {
				
				@Override
				public void run() {
					animationDrawable.start();
				}
			});
		}
		
		int count = constellationGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			RadioButton rb = (RadioButton) constellationGroup.getChildAt(i);
			rb.setText(cons[i]);
		}
		
		// Only the age group reports changes; the other groups are read when the ball is thrown.
		ageGroup.setOnCheckedChangeListener(this);

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent");
		super.onNewIntent(intent);
	}
	
	/**
	 * Index of the checked age button, 0 until the first change, sent to the server as a string.
	 */
	int ageArgs;
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == ageGroup) {
			for (int i=0; i < group.getChildCount(); ++i) {
				// Matches the checked id against each child; e.g. the third button checked gives
				// 2. With nothing checked no child matches and the old value stays.
				if (group.getCheckedRadioButtonId() ==  group.getChildAt(i).getId()){
					ageArgs = i;
				}
			}
			
		}
	}
	
	/**
	 * 扔绣球
	 */
	@OptionsItem(2131362229)
	void throwBall() {
		// 验证輸入
		if (Validator.isEmpty(this, etThrowScore) || Double.valueOf(etThrowScore.getText().toString()) < 10) {
			// Reached for a blank field or a value below 10; exactly 10 passes.
			Msg.shortToast(this, "请输入大于10的骄莺币数");
			return ;
		}
		// 验证条件
		ThrowMatcher tm = new ThrowMatcher();
		// Parsed as a double and truncated, so "12.7" sends 12.
		tm.setScore(Double.valueOf(etThrowScore.getText().toString()).intValue());
		
		String type = ((RadioButton)typeGroup.findViewById(typeGroup.getCheckedRadioButtonId())).getText().toString();
		// The random label maps to "0" and any other label to "1"; this assumes a type button is
		// checked.
		type = type.equals("随机") ? "0" : "1";
		tm.setType(type);
		
		if (type.equals("0")) { //随机
			// 性别
			RadioButton genderRb = (RadioButton)genderGroup.findViewById(genderGroup.getCheckedRadioButtonId());
			String gender = genderRb.getText().toString();
			// The "all" label is sent as an empty string, meaning no filter.
			gender = gender.equals("全部") ? "" : gender;
			tm.setGender(gender);
			
			tm.setAge(String.valueOf(ageArgs));
			
			// 星座
			RadioButton conRb = (RadioButton)constellationGroup.findViewById(constellationGroup.getCheckedRadioButtonId());
			String con = conRb.getText().toString();
			con = con.equals("全部") ? "" : con;
			tm.setConstellation(con);
		} else {
			// Specific mode stops here before the message check, so this toast shows first.
			if (choosedList == null || choosedList.isEmpty()) {
				Msg.shortToast(this, "请选择会员！");
				return ;
			}
			
			// Uids keep the order of the chosen list.
			List<Long> uids = new ArrayList<Long>();
			for (Result member : choosedList) {
				uids.add(member.getUid());
			}
			
			tm.setUids(uids);
		}
		
		String word = etWord.getText().toString().trim();
		
		// The trimmed message must be 1 to 30 characters.
		if (word.length() == 0) {
			Msg.shortToast(this, "亲，说点什么吧！");
			return ;
		} else if (word.length() > 30) {
			Msg.shortToast(this, "留言不超过30个字符！");
			return ;
		}
		
		tm.setMsg(word);
		
		// 执行扔绣球操作
		doThrowBall(tm);
	}
	
	/**
	 * Runs off the UI thread; a null result shows nothing, and only a success clears the form.
	 */
	@Background
	void doThrowBall(ThrowMatcher tm) {
		
		SubmitResult sr = RestClientProxy.getRestClient(this).throwBall(tm);
		if (sr != null) {
			Msg.alert(this, sr.getResult());
			
			if (sr.getSuccess()) {
				clean();
			}
		}
	}
	
	/**
	 * Marked for the UI thread because doThrowBall calls it from the background; the message and
	 * filters are left as they were.
	 */
	@UiThread
	void clean() {
		if (choosedList != null) {
			choosedList.clear();
		}
		tvChoosedMemmbers.setText("");
		etThrowScore.setText("");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}
	
	@CheckedChange(R.id.raThrowType1)
	void changeThrowType(CompoundButton button,boolean isChecked) {
		if (isChecked) {
			// raThrowType1 checked shows the chosen-members panel and hides the random filters;
			// unchecked does the reverse.
			llRandomCondition.setVisibility(View.GONE);
			llChoosedMembers.setVisibility(View.VISIBLE);
		} else {
			llRandomCondition.setVisibility(View.VISIBLE);
			llChoosedMembers.setVisibility(View.GONE);
		}
	}
	
	private final int RC_CHOOSE_MEMBER = 0;
	
	@Click(R.id.llChooseMember)
	void chooseMember() {
		// Passes the current selection in and caps it at 10 members.
		MemberChooserAct_.intent(this)
			.choosedList(this.choosedList)
			.max(10)
			.startForResult(RC_CHOOSE_MEMBER);
	}
	
	@OnActivityResult(RC_CHOOSE_MEMBER)
	void onResult(Intent data) {
		// A null intent leaves the earlier selection unchanged.
		if (data != null) {
			choosedList = (List<Result>) data.getExtras().getSerializable("choosedList");
		
			if (choosedList != null) {
				// Switches to specific mode, which fires changeThrowType when the state changes.
				typeGroup.check(R.id.raThrowType1);
				// E.g. two members A and B give "选择2人：A B ".
				String choosedStr = "选择" + choosedList.size() +"人：";
				for (Result member : choosedList) {
					choosedStr += (member.getUsername() + " ");
				}
				
				tvChoosedMemmbers.setText(choosedStr);
				
			}
		}
	}

}
