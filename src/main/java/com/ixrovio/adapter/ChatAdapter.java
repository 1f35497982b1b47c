/*
 * Binds a list of chat JSON objects to list rows, showing each sender's avatar, name, message text
 * and an hour:minute time. getView reuses recycled rows through a ViewHolder kept as the view tag,
 * then reads each field by key. Avatars come from the ApplicationController cache under avatar_
 * plus member_id, and a miss passes the URL and that key to getNetWorkBitmap.
 */
package com.ixrovio.adapter;

import activity.ixrovio.com.ixrovio.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovio.http.ApplicationController;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter {
	private Context mContext;
	private List<JSONObject> mList;

	public ChatAdapter() {

	}

	/**
	 * Keeps the caller's list object itself, so changes to it show once the adapter is told the
	 * data changed.
	 */
	public ChatAdapter(Context mContext, List<JSONObject> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		JSONObject item = mList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_chat_main_list_item, parent, false);
			holder = new ViewHolder();
			holder.headImage = (ImageView) convertView
					.findViewById(R.id.activity_char_main_list_item_image);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.activity_char_main_list_item_name);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.activity_char_main_list_item_time);
			holder.contentsTv = (TextView) convertView
					.findViewById(R.id.activity_char_main_list_item_contents);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// getString throws JSONException when a key is absent, which skips every field after
			// it for this row; the catch only prints it.
			String uidString = item.getString("member_id");
			String url = item.getString("member_avatar");
			// A JSON null reads back as the text "null", so that string counts as no avatar and
			// shows pc_1.
			if (url != null && url.length() > 0 && !url.equals("null")) {
				String imgName = "avatar_" + uidString;
				Bitmap bitmap = ApplicationController.getACacheInstance
						.getAsBitmap(imgName);
				// On a cache miss the URL and cache key go to getNetWorkBitmap, and this row shows
				// cyq_4.
				if (bitmap == null) {
					ApplicationController.getInstance().getNetWorkBitmap(url,
							imgName);
					if (bitmap != null) {
						holder.headImage.setImageBitmap(bitmap);
					} else {
						holder.headImage.setImageResource(R.mipmap.cyq_4);
					}
				} else {
					holder.headImage.setImageBitmap(bitmap);
				}
			} else {
				holder.headImage.setImageResource(R.mipmap.pc_1);
			}

			String content = item.getString("content");
			if (content != null && !content.equals("null")) {
				holder.contentsTv.setText(content);
			} else {
				holder.contentsTv.setText("");
			}

			String create_time = item.getString("create_time");
			if (create_time != null && !create_time.equals("null")) {
				// Characters 8-9 become the hours and 10-11 the minutes, so create_time needs at
				// least 12 characters; a shorter value throws StringIndexOutOfBoundsException,
				// which the JSONException catch does not take.
				String shi = create_time.substring(8, 10);
				String fen = create_time.substring(10, 12);
				holder.timeTv.setText(shi + ":" + fen);
			}

			String member_name = item.getString("member_name");
			if (member_name != null && !member_name.equals("null")) {
				holder.nameTv.setText(member_name);
			} else {
				holder.nameTv.setText("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds the row's four views so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		public ImageView headImage;
		public TextView contentsTv;
		public TextView timeTv;
		public TextView nameTv;

	}

}
