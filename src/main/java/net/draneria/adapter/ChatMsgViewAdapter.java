/*
 * Feeds a list of chat messages to a list view, one row per message. Each message's spec type
 * picks an item-view class from a map filled in the constructor. A new row is built by reflection
 * through that class's static build(Context, boolean, Class) and tagged with the avatar URL for
 * its direction. Every row, new or reused, is then tagged with the previous message's time and
 * bound to the message. A static helper turns bracketed face tokens in a string into inline,
 * scaled images.
 */
package net.draneria.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.draneria.R;
import net.draneria.base.BindableLayout;
import net.draneria.model.chat.ChatMsgEntity;
import net.draneria.ui.member.FacesFrag;

/**
 * MsgListAdapter
 * 
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * Keys come from ChatMsgEntity.makeSpecType(direction, kind): kinds 1, 2 and 3 map to text,
	 * image and activity rows in both directions, and kind 0 maps to system rows for the incoming
	 * direction only.
	 */
	private Map<Integer, Class<? extends BindableLayout<?>>> itemViewMap = new HashMap<Integer, Class<? extends BindableLayout<?>>>();
	/**
	 * A lazy match of a bracketed run with no whitespace, so "[a][b]" yields two tokens and "[a
	 * b]" yields none.
	 */
	public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
	private List<ChatMsgEntity> coll;

	private Context ctx;

	private LayoutInflater mInflater;

	private String myIconUri, yourIconUri;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll,
			String myIconUri, String yourIconUri) {
		ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		this.myIconUri = myIconUri;
		this.yourIconUri = yourIconUri;
		itemViewMap.put(
				ChatMsgEntity.makeSpecType(true, 1),
				ChatTextItemView_.class);
		itemViewMap.put(
				ChatMsgEntity.makeSpecType(false, 1),
				ChatTextItemView_.class);
		itemViewMap.put(
				ChatMsgEntity.makeSpecType(true, 2),
				ChatImageItemView_.class);
		itemViewMap.put(
				ChatMsgEntity.makeSpecType(false, 2),
				ChatImageItemView_.class);
		itemViewMap.put(
				ChatMsgEntity.makeSpecType(true, 0),
				ChatSysItemView_.class);
		itemViewMap.put(
				ChatMsgEntity.makeSpecType(true, 3),
				ChatActItemView_.class);
		itemViewMap.put(ChatMsgEntity.makeSpecType(false,
				3), ChatActItemView_.class);
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);
		return entity.getSpecType();
	}

	@Override
	public int getViewTypeCount() {
		return itemViewMap.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatMsgEntity m = (ChatMsgEntity) getItem(position);
		BindableLayout<ChatMsgEntity> viewGroup = (BindableLayout<ChatMsgEntity>) convertView;
		if (null == viewGroup) {
			try {
				Class<? extends BindableLayout<?>> viewClass = itemViewMap
						.get(getItemViewType(position));
				Log.i(TAG, getItemViewType(position) + "");
				// getMethod also finds public static methods declared in superclasses, so here it
				// resolves ChatBaseItemView.build, which inflates the layout for the direction.
				// The invoke target is null because the method is static.
				Method method = viewClass.getMethod("build", Context.class,
						boolean.class, Class.class);
				viewGroup = (BindableLayout<ChatMsgEntity>) method.invoke(null,
						ctx, m.isComMsg(), viewClass);
				// The base bind reads this tag as the avatar URL: the other party's icon for
				// incoming messages, the user's own otherwise. It is set only when the row is
				// created.
				viewGroup.setTag(R.id.tag_first,
						m.isComMsg() ? yourIconUri : myIconUri);
			} catch (Exception e) {
				// Any failure becomes an unchecked exception, including a spec type with no entry,
				// whose null class fails at getMethod.
				throw new RuntimeException(
						"Something went wrong creating the views", e);
			}
		}
		// The base bind compares the message time with this tag and shows the time separator only
		// if at least five minutes have passed. For example, messages 4 minutes apart hide it and
		// messages 5 minutes apart show it. Row 0 always shows it, so it needs no tag.
		if (position > 0) {
			viewGroup.setTag(R.id.tag_second, coll.get(position - 1).getDate()
					.getTime());
		}
		viewGroup.bind(m, position);
		return viewGroup;
	}

	static class ViewHolder {
		public ImageView ivIcon;
		public TextView tvSendTime;
		public TextView tvContent;
		public TextView tvSys;
		public ImageView ivContent;
	}

	public static CharSequence convertNormalStringToSpannableString(
			String message, Context ctx, float estimateHeight) {
		// A message that is wholly bracketed, such as "[smile]", gets a trailing space.
		if (message.startsWith("[") && message.endsWith("]")) {
			message += " ";
		}
		SpannableString value = SpannableString.valueOf(message);
		Matcher localMatcher = EMOTION_URL.matcher(value);
		while (localMatcher.find()) {
			String emotion = localMatcher.group(0);
			int start = localMatcher.start();
			int end = localMatcher.end();
			// Only tokens shorter than eight characters, brackets included, are looked up:
			// "[smile]" (7) is, "[smiley]" (8) is not. The face map is keyed by the bracketed
			// token and yields a drawable resource id.
			if ((end - start) < 8) {
				if (FacesFrag.getFaceMap().containsKey(emotion)) {
					int face = FacesFrag.getFaceMap().get(emotion);
					Bitmap bitmap = BitmapFactory.decodeResource(
							ctx.getResources(), face);
					int rawHeigh = bitmap.getHeight();
					int rawWidth = bitmap.getWidth();

					// Scales uniformly to 1.4 times the estimated height. For example, an estimate
					// of 20 over a 56-pixel face gives 28/56 = 0.5 and a 28-pixel image.
					float heightScale = estimateHeight * 1.4f / rawHeigh;
					float widthScale = heightScale;
					Matrix matrix = new Matrix();
					matrix.postScale(heightScale, widthScale);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth,
							rawHeigh, matrix, true);
					if (null != bitmap) {
						ImageSpan localImageSpan = new ImageSpan(ctx, bitmap,
								ImageSpan.ALIGN_BOTTOM) {
							@Override
							public void draw(Canvas canvas, CharSequence text,
									int start, int end, float x, int top, int y,
									int bottom, Paint paint) {
								Drawable b = getDrawable();
								canvas.save();
								// Puts the image bottom on the line bottom, raised by half the
								// font descent. For example, bottom 100, bounds ending at 28 and
								// descent 6 give 72 − 3 = 69.
								int transY = bottom - b.getBounds().bottom;
								transY = transY
										- paint.getFontMetricsInt().descent / 2;
								canvas.translate(x, transY);
								b.draw(canvas);
								canvas.restore();
							}
						};
						// The span covers the whole token, so the image is drawn in place of the
						// bracketed text.
						value.setSpan(localImageSpan, start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		return value;
	}
}
