/*
 * Keeps a fixed, ordered table of face tokens to drawable ids and shows the drawables in a grid in
 * that order. A tap looks up the token at the same position and writes it into the host activity's
 * EditText with the id etMsgId, replacing any selected text. getFaceMap hands out the same
 * read-only table.
 */
package net.draneria.ui.member;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.draneria.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Grid of faces. A tap inserts the face's [name] token at the cursor of the host's EditText
 * etMsgId; the message views turn the tokens back into images through getFaceMap().
 */
@EFragment(R.layout.faces)
public class FacesFrag extends Fragment {

	/**
	 * Insertion order is kept by LinkedHashMap, so the keySet list built in initFacesViews and the
	 * grid cells share positions.
	 */
	private static final Map<String, Integer> FACE_MAP;

	static {
		// Tokens stay under 8 characters, brackets included, or the message views skip them.
		Map<String, Integer> faces = new LinkedHashMap<String, Integer>();
		faces.put("[微笑]", R.drawable.face_smile);
		faces.put("[大笑]", R.drawable.face_laugh);
		faces.put("[害羞]", R.drawable.face_shy);
		faces.put("[流泪]", R.drawable.face_cry);
		faces.put("[生气]", R.drawable.face_angry);
		faces.put("[惊讶]", R.drawable.face_surprise);
		faces.put("[再见]", R.drawable.face_bye);
		faces.put("[爱心]", R.drawable.face_heart);
		FACE_MAP = Collections.unmodifiableMap(faces);
	}

	public static Map<String, Integer> getFaceMap() {
		return FACE_MAP;
	}

	/**
	 * A view id searched in the host activity rather than in this fragment; if no such view
	 * exists, taps do nothing.
	 */
	@FragmentArg
	int etMsgId;

	@ViewById(R.id.gvFaces)
	GridView gvFaces;

	@AfterViews
	void initFacesViews() {
		final List<String> tokens = new ArrayList<String>(FACE_MAP.keySet());
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (String token : tokens) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("face", FACE_MAP.get(token));
			data.add(item);
		}
		gvFaces.setAdapter(new SimpleAdapter(getActivity(), data, R.layout.faces_item, new String[] { "face" },
				new int[] { R.id.ivFace }));
		gvFaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				insertFace(tokens.get(position));
			}
		});
	}

	void insertFace(String token) {
		EditText et = (EditText) getActivity().findViewById(etMsgId);
		if (et == null)
			return;
		// Selection ends are -1 when the field has no cursor, and clamping then inserts at the
		// start. The min and max order a backwards selection, so start 5 and end 2 replace
		// characters 2 to 5.
		int start = Math.max(et.getSelectionStart(), 0);
		int end = Math.max(et.getSelectionEnd(), 0);
		et.getText().replace(Math.min(start, end), Math.max(start, end), token);
	}
}
