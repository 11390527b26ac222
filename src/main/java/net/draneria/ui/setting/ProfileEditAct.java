/*
 * Lets the signed-in member edit their profile. After the views are built, initPeaViews fills
 * every control from the member stored in Config. The date dialog and two image pickers then
 * change the form, and the save menu item validates the fields, URL-encodes each value into the
 * shared mvMap and posts it from a background thread. Picked icons and pictures reach mvMap only
 * after they load into their ImageView, so they travel with the next save. A non-null server reply
 * replaces the stored member and navigates up on the UI thread.
 */
package net.draneria.ui.setting;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.base.Config;
import net.draneria.base.Msg;
import net.draneria.model.member.Member;
import net.draneria.model.member.MemberWrapper;
import net.draneria.network.RestClientProxy;
import net.draneria.util.PickImage;
import net.draneria.util.Validator;
import net.draneria.view.MultiSelectSpinner;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@EActivity(R.layout.setting_profile_edit)
@OptionsMenu(R.menu.main)
public class ProfileEditAct extends BaseActionBarActivity {
	private static final String TAG = ProfileEditAct.class.getSimpleName();
	public final static int REQUEST_LOAD_ICON = 1,REQUEST_LOAD_PICTURE = 2;
	
	@ViewById(R.id.ivIcon) ImageView ivIcon;
	@ViewById(R.id.ivPicture) ImageView ivPicture;
	@ViewById(R.id.tvBirthday) TextView tvBirthday;
	@ViewById(R.id.segmented_con) SegmentedGroup constellationGroup;
	@ViewById(R.id.segmented_issingle) SegmentedGroup isSingleGroup;
	@ViewById(R.id.segmented_gender) SegmentedGroup genderGroup;
	@ViewById(R.id.etPersonalNote) EditText etProfile;
	@ViewById(R.id.etHobby) EditText etHobby;
	@ViewById(R.id.etJob) EditText etJob;
	@ViewById(R.id.etAddress) EditText etAddress;
	@ViewById(R.id.msPaltrend) MultiSelectSpinner msPaltrend;
	@ViewById(R.id.tvPicturePlaceholder) TextView tvPicturePlaceholder;
	
	@StringArrayRes(R.array.paltrends)
	String[] paltrends;
	
	@StringArrayRes(R.array.constellation)
	String[] cons;
	
	/**
	 * Form payload shared by save and the image callbacks; set replaces any earlier value for a
	 * key, so repeated picks or saves keep one entry per field.
	 */
	MultiValueMap<String, Object> mvMap = new LinkedMultiValueMap<String,Object>();
	
	@AfterViews
	void initPeaViews() {
		Member mem = Config.getUserInfo();
		setTitle(mem.getUsername()+"·"+Config.getUserInfo().getLevel());
		
		// 星座
		int childCount = constellationGroup.getChildCount();
		// Button i shows cons[i+1], so entry 0 of the array is never displayed and the array needs
		// at least childCount+1 entries; the button matching the stored constellation starts
		// checked.
		for (int i = 0; i < childCount; i++) {
			RadioButton rb = (RadioButton)constellationGroup.getChildAt(i);
			rb.setText(cons[i+1]);
			if (mem.getConstellation().equals(cons[i+1]))
				rb.setChecked(true);
		}
		// 头像
		ImageLoader.getInstance().displayImage(mem.getIcon(), ivIcon);
		
		// 性别
		genderGroup.check(mem.getGender().equals("男") ? R.id.raGender1 : R.id.raGender2);
		// 生日
		tvBirthday.setText(mem.getBirthday());
		// 简介/性格
		etProfile.setText(mem.getProfile());
		// 工作
		etJob.setText(mem.getJob());
		// 爱好
		etHobby.setText(mem.getHobby());
		// 所在地
		etAddress.setText(mem.getAddress());
		// 图片
		if (mem.getPicFlag() == 1) {		// 已经上传图片
			ImageLoader.getInstance().displayImage(mem.getPicture(), ivPicture);
		} else {
			// Without an uploaded picture, the text from getPicture is shown in the placeholder
			// instead of being loaded as an image.
			ivPicture.setVisibility(View.GONE);
			tvPicturePlaceholder.setVisibility(View.VISIBLE);
			tvPicturePlaceholder.setText(mem.getPicture());
		}
		// 单身
		isSingleGroup.check(mem.getIsSingle() == 1 ? R.id.raIsSingle0 : R.id.raIsSingle1);
		msPaltrend.setItems(paltrends);
		// Stored paltrend ids are 1-based and joined by "‖"; "2‖5" gives indices {1, 4}. An empty
		// paltrend selects none; an empty piece inside one leaves that slot at 0.
		String[] paltrendIds = mem.getPaltrend().isEmpty() ? new String[0] : mem.getPaltrend().split("‖");
		int[] indecies = new int[paltrendIds.length];
		for (int i = 0; i < paltrendIds.length; i++)
			if (!paltrendIds[i].equals(""))
				indecies[i] = Integer.valueOf(paltrendIds[i])-1;
		msPaltrend.setSelection(indecies);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Swaps the settings item's icon for a floppy-disk glyph so that item acts as the save
		// button handled by save().
		menu.findItem(R.id.action_settings).setIcon(
                new IconDrawable(this, Iconify.IconValue.fa_floppy_o).color(0xFFEDEDED).actionBarSize()
            );
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Runs off the UI thread so the saveProfile network call does not block the screen; navigation
	 * is handed back to the UI thread through back().
	 */
	@Background
	@OptionsItem(R.id.action_settings)
	void save() {
		// names and notices are paired by index, so the notice at each position belongs to the
		// field at that position; if the batch check reports an empty field, the save stops before
		// anything is sent.
		EditText[] names = new EditText[] { etProfile, etHobby, etJob,
				etAddress };
		String[] notices = new String[] { "简介不能为空", "爱好不能为空", "工作不能为空", "地址不能为空" };
		if (Validator.isEmptyBatch(this, names, notices))
			return;
		if (TextUtils.isEmpty(tvBirthday.getText())) {
			Msg.alert(this, "生日不能为空");
			return;
		}
				
		// Each lookup reads the label of the checked button and relies on every group having one
		// checked; initPeaViews checks one button for gender and for single status.
		String gender = ((RadioButton) genderGroup.findViewById(
				genderGroup.getCheckedRadioButtonId())).getText().toString();
		String con = ((RadioButton) constellationGroup.findViewById(
				constellationGroup.getCheckedRadioButtonId())).getText().toString();
		String isSingle = ((RadioButton) isSingleGroup.findViewById(
				isSingleGroup.getCheckedRadioButtonId())).getText().toString();
		try {
			mvMap.set("gender", URLEncoder.encode(gender, "utf-8"));
			mvMap.set("birthday", URLEncoder.encode(tvBirthday.getText().toString(), "utf-8"));
			mvMap.set("constellation", URLEncoder.encode(con, "utf-8"));
			mvMap.set("profile", URLEncoder.encode(etProfile.getText().toString(), "utf-8"));
			mvMap.set("job", URLEncoder.encode(etJob.getText().toString(), "utf-8"));
			mvMap.set("hobby", URLEncoder.encode(etHobby.getText().toString(), "utf-8"));
			mvMap.set("address", URLEncoder.encode(etAddress.getText().toString(), "utf-8"));
			// Converts the visible label back to the stored code: 是 becomes "1", and any other
			// label becomes "2".
			mvMap.set("isSingle", URLEncoder.encode(isSingle.equals("是") ? "1":"2", "utf-8"));
			// Turns the spinner's selected indices back into the stored id string through Member.
			mvMap.set("paltrend", URLEncoder.encode(Member.fromMsspinnerIndecis(msPaltrend.getSelectedIndicies()), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		MemberWrapper mw = RestClientProxy.getRestClient(this).saveProfile(mvMap);
		// A null reply leaves the user on this screen with the stored member unchanged.
		if (mw != null) {
			Config.setUserInfo(mw.getResult());
			back();
		}
	}
	
	@UiThread
	void back() {
		NavUtils.navigateUpFromSameTask(this);
	}

	@Click(R.id.btnBirthday)
	void setTime() {
		// The dialog opens on today's date, not on the birthday already shown.
		final Calendar calendar = Calendar.getInstance();
		final DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// DatePicker months are 0-based, hence the +1; month index 2 and day 7 give year +
				// "-3-7", with no zero padding.
				String time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				tvBirthday.setText(time);
			}
		};
		DatePickerDialog dialog = new DatePickerDialog(this, callBack,
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	
	@Click(R.id.llUpdateIcon)
	void chooseIcon() {
		PickImage.startPickAct(this, REQUEST_LOAD_ICON);
	}
	
	@Click({R.id.btnShangChuanZhaoPian, R.id.ivPicture})
	void choosePicture() {
		// 只有等级 2 或 3 的用户可以上传照片
		if (Config.getUserInfo().getLevelId() != 2 && Config.getUserInfo().getLevelId() != 3) { 
			Msg.shortToast(this, "尚未参加活动，不能上传照片！");
			return;
		}
		// Level 3 costs 10 points per change: a score of "7" stops here, while "15" passes and
		// shows the cost notice; a score that does not parse as an integer skips the check and
		// still shows the notice.
		if (Config.getUserInfo().getLevelId() == 3) {
			try {
				Integer score = Integer.valueOf(Config.getUserInfo().getScore());
				if ( score < 10 ) {
					Msg.shortToast(this, "骄莺币不足10分不能修改照片");
					return;
				}
			} catch (NumberFormatException e) {}
			Msg.shortToast(this, "更换照片需要扣除10骄莺币");
		}
		PickImage.startPickAct(this, REQUEST_LOAD_PICTURE);
	}
	
	@OnActivityResult(REQUEST_LOAD_ICON)
	void onResultIcon(int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED || data == null)
			return;
		Uri selectedImage = data.getData();
		// Both the returned image and the compress callback lead to setImageIcon, so whichever one
		// supplies an image gets displayed.
		PickImage.ValidImage vi = PickImage.checkImage2(this, selectedImage, new PickImage.OnCompressListener() {
			@Override
			public void onCompressComplete(PickImage.ValidImage vi) {
				setImageIcon(vi);
			}
		});
		if (vi != null) {
			setImageIcon(vi);
		}
	}
	
	void setImageIcon(final PickImage.ValidImage vi) {
		ImageLoader.getInstance().displayImage("file://"+vi.getImagePath(),ivIcon, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				Msg.alert(ProfileEditAct.this, "图片读取失败！");
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				// Only an image that actually lands in the view is queued in mvMap, so a failed
				// load sends no icon with the next save.
				if (((ImageView)arg1).getDrawable() == null) {
					Log.i(TAG, "imageview drawable 加载为空");
					Msg.alert(ProfileEditAct.this, "图片读取失败！");
				}else {
					mvMap.set("icon", vi.getImageResource());
					mvMap.set("icon_type", vi.getType());
				}
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
	}
	
	@OnActivityResult(REQUEST_LOAD_PICTURE)
	void onResultPicture(int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED || data == null)
			return;
		Uri selectedImage = data.getData();
		// Same two delivery paths as the icon handler, both ending in setImagePicture.
		PickImage.ValidImage vi = PickImage.checkImage2(this, selectedImage, new PickImage.OnCompressListener() {
			@Override
			public void onCompressComplete(PickImage.ValidImage vi) {
				setImagePicture(vi);
			}
		});
		if (vi != null) {
			setImagePicture(vi);
		}
	}
	
	void setImagePicture(final PickImage.ValidImage vi) {
		ImageLoader.getInstance().displayImage("file://"+vi.getImagePath(),ivPicture, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				Msg.alert(ProfileEditAct.this, "图片读取失败！");
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				if (((ImageView)arg1).getDrawable() == null) {
					Log.i(TAG, "imageview drawable 加载为空");
					Msg.alert(ProfileEditAct.this, "图片读取失败！");
				} else {
					// On success the placeholder, shown for members without an uploaded picture,
					// gives way to the image view before the picture is queued for saving.
					tvPicturePlaceholder.setVisibility(View.GONE);
					ivPicture.setVisibility(View.VISIBLE);
					mvMap.set("picture", vi.getImageResource());
					mvMap.set("picture_type", vi.getType());
				}
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
	}
}
