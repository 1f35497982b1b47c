/*
 * Shows the question tag types from the cached start-up data as a list and returns the tapped one
 * to the calling screen. onCreate fills mList once from the cache. The inner adapter renders the
 * name and cached icon of each entry, and the item click builds the result intent from the same
 * entry and finishes. When the cache has no start-up data or no qa_type array, the list is simply
 * empty.
 */
package activity.ixrovio.com.ixrovio.map;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrovio.http.ApplicationController;
import com.ixrovio.util.ACache;
import com.ixrovio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题标签选择：列出启动数据 APP_START 中的 qa_type（name、pid、图标地址 value），
 * 选中后返回 RESULT_PID（pid）和 RESULT_KEY（图标的缓存键 "wtbq_" + 图标文件名）。
 */
public class SendProblemListSelActivity extends Activity {
	/**
	 * Used as the result code in setResult in place of RESULT_OK.
	 */
	public static int resultCode = 100;
	public static final String RESULT_PID = "RESULT_PID";
	public static final String RESULT_KEY = "RESULT_KEY";

	private List<JSONObject> mList = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_map_send_problem_list_sel);

		JSONObject start = ACache.get(this).getAsJSONObject("APP_START");
		if (start != null) {
			JSONArray types = start.optJSONArray("qa_type");
			for (int i = 0; types != null && i < types.length(); i++) {
				// optJSONObject yields null for entries that are not objects, and those are
				// skipped.
				JSONObject jo = types.optJSONObject(i);
				if (jo != null) {
					mList.add(jo);
				}
			}
		}

		findViewById(R.id.activity_map_send_problem_list_sel_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		ListView listView = (ListView) findViewById(R.id.activity_map_send_problem_list_sel_listview);
		listView.setAdapter(new TypeAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject jo = mList.get(position);
				try {
					Intent intent = new Intent();
					// getString throws when pid or value is missing; the exception is only logged,
					// so the screen stays open and no result is set.
					intent.putExtra(RESULT_PID, jo.getString("pid"));
					intent.putExtra(RESULT_KEY, iconKey(jo.getString("value")));
					setResult(resultCode, intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 启动页把图标缓存在 "wtbq_" + 文件名（不含扩展名）下 */
	private static String iconKey(String url) {
		// Takes the text between the last slash and the last dot; for example, "a/b/road.png"
		// gives "wtbq_road".
		return "wtbq_" + url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
	}

	private class TypeAdapter extends BaseAdapter {
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field is set again below even when the view is reused.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.activity_map_send_problem_list_sel_item, parent, false);
			}
			JSONObject jo = mList.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.activity_map_send_problem_list_sel_item_name);
			ImageView image = (ImageView) convertView.findViewById(R.id.activity_map_send_problem_list_sel_item_image);
			name.setText(jo.optString("name"));
			String value = jo.optString("value");
			// The key is built only when the last dot follows the last slash, which keeps the
			// substring range in iconKey valid; otherwise, as for a value with no extension, the
			// row shows no icon.
			image.setImageBitmap(value.lastIndexOf(".") > value.lastIndexOf("/")
					? ApplicationController.getACacheInstance.getAsBitmap(iconKey(value)) : null);
			return convertView;
		}
	}
}
