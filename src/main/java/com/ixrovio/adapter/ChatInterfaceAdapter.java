/*
 * Binds chat message rows for a ListView, one message to one row. Each list item is a map whose
 * last value is the message JSON. getView inflates one layout that holds both a "me" bubble and an
 * "other" bubble, and shows the one that matches the sender. It then fills it as text ("0"), image
 * ("1") or voice ("2"). Instance fields carry state from one getView call to the next: the
 * previous row's time, the avatars fetched once, and the voice icon and animation that are
 * playing. For voice from others, the resolved paths are written back to the database through
 * dbhelper, and fetching is handed to ApplicationController.
 */
package com.ixrovio.adapter;

import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.chat.ChatInterfaceDialog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovio.bean.Image;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.util.ACacheManager;
import com.ixrovio.util.DatabaseHelper;
import com.ixrovio.util.DateUtil;
import com.ixrovio.util.ScreenTools;
import com.ixrovio.util.Utils;
import com.ixrovio.util.ViewHolders;
import com.ixrovio.widget.CustomImageView;
import com.yuyin.MediaManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatInterfaceAdapter extends BaseAdapter {
	/**
	 * Each element is a map whose values are message JSON objects; getView reads only the value
	 * visited last.
	 */
	private List<Map<String, JSONObject>> mList;
	private Context mContext;
	/**
	 * Bitmap cache taken from ApplicationController's static field when the adapter is created;
	 * keys are message ids.
	 */
	private ACacheManager mACache = ApplicationController.mACacheManager;

	private SQLiteDatabase db;

	String userId;
	private String contentText;
	private String copiedMessage = "已复制";
	private int i = 0;
	/**
	 * Static, so every adapter instance shares this field. It holds the voice icon that is
	 * animating now, so a new click can reset the previous icon to idle before starting its own.
	 */
	private static ImageView mAnimView;
	private AnimationDrawable anim;
	private DatabaseHelper dbhelper;
	/**
	 * userId is read once here and compared with each message's member_id to decide which side the
	 * message is drawn on.
	 */
	public ChatInterfaceAdapter(Context context, List<Map<String, JSONObject>> list,
			SQLiteDatabase db, DatabaseHelper dbhelper) {
		this.mContext = context;
		this.mList = list;
		this.db = db;
		this.dbhelper = dbhelper;
		userId = Utils.getUserId(mContext);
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
		// The id is the list position, so ids change when items are inserted or removed.
		return position;
	}


	/**
	 * Set to each rendered row's create_time, so the next getView call compares against whichever
	 * row was bound just before it, not necessarily position - 1.
	 */
	private String lastCreateTime;
	/**
	 * Avatars are looked up once. The first non-null result is reused for every later row of that
	 * side, whatever its member_id.
	 */
	private Bitmap meBitmap, otherBitmap;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// An empty map leaves json null below, and the method then returns null for this row.
		Map<String, JSONObject> map = mList.get(position);

		JSONObject json = null;
		for (Map.Entry<String, JSONObject> m : map.entrySet()) {
			json = m.getValue();
		}

		if (json == null)
			return null;

		// Any getString on a missing key throws JSONException. That skips the rest of the binding
		// and returns the view as it stands, including stale content in a recycled view.
		try {
			String id = json.getString("id");
			String memberId = json.getString("member_id");
			String content = json.getString("content");
			final String create_time = json.getString("create_time");
			final String type = json.getString("type");
			String isLoad = json.getString("is_load");
			if (json.has("threadName")) {
				json.getString("threadName");
			}
			
			// One layout holds both sides; recycled views keep their widgets, so each branch below
			// sets the visibility of every widget it depends on.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_chat_interface_me, parent, false);
			}

			RelativeLayout meContentRela = ViewHolders.get(convertView, R.id.activity_chat_interface_me_text_rela);
			RelativeLayout otherContentRela = ViewHolders.get(convertView, R.id.activity_chat_interface_other_text_rela);
			RelativeLayout mMeRela = ViewHolders.get(convertView, R.id.activity_chat_interface_me_rela);
			ImageView mHeadImage = ViewHolders.get(convertView, R.id.activity_chat_interface_me_head_image);
			TextView mtextTime = ViewHolders.get(convertView, R.id.activity_chat_interface_time);
			
			TextView mTextTv = ViewHolders.get(convertView, R.id.activity_chat_interface_me_text);
			ProgressBar mLoadPro = ViewHolders.get(convertView, R.id.activity_chat_interface_me_image_load);
			ImageView mLoseImage = ViewHolders.get(convertView, R.id.activity_chat_interface_me_image_lose);
			CustomImageView mContentImge = ViewHolders.get(convertView, R.id.activity_chat_interface_me_image);
			TextView mLYTimeTv = ViewHolders.get(convertView, R.id.activity_chat_interface_me_text_luyitime);
			ImageView mlyImage = ViewHolders.get(convertView, R.id.activity_chat_interface_me_image_ly);
			
			final ImageView mOtherlyImage = ViewHolders.get(convertView, R.id.activity_chat_interface_other_image_ly);
			
			
			RelativeLayout mOtherRela = ViewHolders.get(convertView,R.id.activity_chat_interface_other_rela);
			ImageView mOtherHeadImage = ViewHolders.get(convertView,R.id.activity_chat_interface_other_head_image);
			
			TextView mOtherTextTv = ViewHolders.get(convertView, R.id.activity_chat_interface_other_text);
			ProgressBar mOtherLoadPro = ViewHolders.get(convertView, R.id.activity_chat_interface_other_image_load);
			ImageView mOtherLoseImage = ViewHolders.get(convertView, R.id.activity_chat_interface_other_image_lose);
			CustomImageView mOtherContentImge = ViewHolders.get(convertView,R.id.activity_chat_interface_other_image);
			TextView mOtherLYTimeTv = ViewHolders.get(convertView, R.id.activity_chat_interface_other_text_luyitime);

			
			// The message type is kept on the "me" container so code holding the view can read it
			// back.
			mMeRela.setTag(type);
			Log.e("==========", "==create_time="+create_time+"==lastCreateTime="+lastCreateTime);
			// The time header appears only when both times are real numbers differing by more than
			// 500 in create_time's units. For example, 1000 after 1600 gives 600 and shows the
			// header, while 1000 after 1300 hides it. Long.parseLong throws NumberFormatException
			// on non-numeric text, which the JSONException catch does not handle.
			if(null != lastCreateTime && lastCreateTime.length() > 0 && !lastCreateTime.equals("null") && null != create_time && !create_time.equals("null")){
				
				long time1 = Long.parseLong(create_time);
				long time2 = Long.parseLong(lastCreateTime);
				if(Math.abs(time1 - time2) > 500){
					mtextTime.setVisibility(View.VISIBLE);
					String timeStr = DateUtil.getYRToTime(create_time);
					mtextTime.setText(timeStr);
				} else {
					mtextTime.setVisibility(View.GONE);
				}
			}
			// Stored even when it is "null", which makes the next row skip the comparison.
			lastCreateTime = create_time;
			
			// Own message: the "me" group is shown and the "other" group hidden, and the voice
			// icon starts hidden until type "2" shows it.
			if (userId.equals(memberId)) {
				mMeRela.setVisibility(View.VISIBLE);
				mOtherRela.setVisibility(View.GONE);
				mlyImage.setVisibility(View.GONE);
				
					// is_load "0" shows the sending spinner, "1" hides spinner and failure icon,
					// and "2" shows the failure icon tagged with the message id. Any other value
					// is treated like "1".
					if(isLoad != null && isLoad.equals("0")){
						mLoadPro.setVisibility(View.VISIBLE);
						mLYTimeTv.setVisibility(View.GONE);
						mLoseImage.setVisibility(View.GONE);
					} else if(isLoad != null && isLoad.equals("1")) {
						mLoadPro.setVisibility(View.GONE);
						mLoseImage.setVisibility(View.GONE);
					}  else if(isLoad != null && isLoad.equals("2")){
						mLoadPro.setVisibility(View.GONE);
						mLoseImage.setVisibility(View.VISIBLE);
						mLYTimeTv.setVisibility(View.GONE);
						mLoseImage.setTag(id);
					} else {
						mLoadPro.setVisibility(View.GONE);
						mLoseImage.setVisibility(View.GONE);
					}
					
					
					
				// Fetched from the application-wide cache under "avatar_" plus the sender id. A
				// null result is retried on the next own-message row.
				if(meBitmap == null){
					String key ="avatar_"+memberId;
					meBitmap = ApplicationController
							.getACacheInstance.getAsBitmap(key);
					
					mHeadImage.setImageBitmap(meBitmap);
					
				} else {
					mHeadImage.setImageBitmap(meBitmap);
				}

				// The content is kept as the tag so the click handler reads the text of the row
				// that was clicked.
				if (type.equals("0")) {
					mTextTv.setVisibility(View.VISIBLE);
					mContentImge.setVisibility(View.GONE);
					mLYTimeTv.setVisibility(View.GONE);
					
					if (null != content && !content.equals("null")) {
						mTextTv.setText(content);
					}
					
					mTextTv.setTag(content);
					mTextTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Kept in a field because the dialog callback runs later; confirming
							// with true copies it and shows copiedMessage.
							contentText = view.getTag().toString();
							ChatInterfaceDialog dialog = new ChatInterfaceDialog(
									mContext, new ChatInterfaceDialog.OnCustomDialogListener() {
										@Override
										public void back(boolean del) {
											if (del) {
												Utils.copy(contentText, mContext);

												Utils.DialogShow(mContext,copiedMessage);
											}
										}
									});
							dialog.show();
						}
					});
					
					// Measures the text with the view's text size times its horizontal scale. The
					// bubble is then widened to that width plus 80 px, so a 120 px line gives a
					// 200 px bubble.
					Paint paint = new Paint();  
					float size = mTextTv.getTextSize()*mTextTv.getScaleX(); 
					paint.setTextSize(size);
					float text_width = paint.measureText(content);
		            
		            ViewGroup.LayoutParams pp = meContentRela.getLayoutParams();
		            meContentRela.getLayoutParams(); 
		            pp.width = (int)text_width + 80; 
		            meContentRela.setLayoutParams(pp);
		            
				} else if (type.equals("1")) {
					mTextTv.setVisibility(View.GONE);
					mContentImge.setVisibility(View.VISIBLE);
					mLYTimeTv.setVisibility(View.GONE);
					mlyImage.setVisibility(View.GONE);
					
					mContentImge.setTag(type);
					
					Bitmap bitmap = null;
					// Own images use content starting with "$" followed by a local path. Other
					// content that is not empty leaves bitmap null and the view unchanged, and
					// empty or "null" content shows the placeholder.
					if(content != null && content.length() >0  && !content.equals("null")){
						if(content.indexOf("$") == 0){

							List<Image> itemList = new ArrayList<Image>();
							int oneWidth = 150;
							int oneHeight = 150;
							// The size is fixed at 150 by 150 dp. handlerOneImage converts it to
							// pixels, caps it to the screen, and passes the path and "chat_" plus
							// the id to setImageUrl.
							itemList.add(new Image(content.substring(1), oneWidth, oneHeight,"chat_"+id));
							
							handlerOneImage(mContentImge ,itemList.get(0));
							
							// Uses the bitmap cached under the message id if there is one.
							// Otherwise it builds one with Utils.getimage160 from the local path
							// and caches it under the same id.
							if(id != null && id.length() > 0){
								bitmap = mACache.getAsBitmap(id);
							}
							if(bitmap == null){
								bitmap = Utils.getimage160(content.substring(1));
								mACache.putAsBitmap(id,bitmap);
							}
						}
						if(null != bitmap){
							mContentImge.setImageBitmap(bitmap);
						}
					} else {
						mContentImge.setImageResource(R.mipmap.cyq_56);
					}
					
					// Image bubbles get a fixed 500 px width, whatever the picture size.
					ViewGroup.LayoutParams pp = meContentRela.getLayoutParams();
		            meContentRela.getLayoutParams(); 
		            pp.width = 500; 
		            meContentRela.setLayoutParams(pp);
				} else if(type.equals("2")){
					mTextTv.setVisibility(View.GONE);
					mContentImge.setVisibility(View.GONE);
					mlyImage.setVisibility(View.VISIBLE);
					mlyImage.setImageResource(R.mipmap.v_anim3);
					mLYTimeTv.setVisibility(View.VISIBLE);
					
					// Voice rows need record_time; without it getString throws and the row is left
					// partly bound. Integer.parseInt below throws on non-numeric text.
					String record_time = json.getString("record_time");
					if(null != record_time && record_time.length() > 0  && !record_time.equals("null")){
						mLYTimeTv.setText(record_time);
						mLYTimeTv.setVisibility(View.VISIBLE);
						
						int reTime = Integer.parseInt(record_time);
						ViewGroup.LayoutParams pp = meContentRela.getLayoutParams();
			            meContentRela.getLayoutParams(); 
			            // Bubble width grows in 100 px steps per 10 units of record_time. For
			            // example, 15 gives 300 and 60 gives 700, and anything up to 10, negatives
			            // included, gives 200. Above 60 no branch matches, and the width from the
			            // layout or a recycled view stays.
			            if(reTime <= 10){
			            	pp.width = 200;
			            } else if(reTime > 10 && reTime <= 20){
			            	pp.width = 300; 
			            } else if(reTime > 20 && reTime <= 30){
			            	pp.width = 400; 
			            } else if(reTime > 30 && reTime <= 40){
			            	pp.width = 500; 
			            } else if(reTime > 40 && reTime <= 50){
			            	pp.width = 600; 
			            } else if(reTime > 50 && reTime <= 60){
			            	pp.width = 700; 
			            }
			            meContentRela.setLayoutParams(pp);
					} else {
						mLYTimeTv.setText("");
						mLYTimeTv.setVisibility(View.GONE);
					}
					// Own voice content is "$" plus a local path. Any other form leaves path
					// empty, and the click handler then does nothing.
					String path ="";
					if(content != null && content.length() >0  && !content.equals("null") && content.indexOf("$") == 0 ){
						path = content.substring(1);
					}
					
					// The click handler reads the path from these keyed tags, not from captured
					// locals, so a recycled view plays what it was last bound with.
					meContentRela.setTag(R.id.chat_content_type,memberId);
					meContentRela.setTag(R.id.chat_content_path,path);
					meContentRela.setTag(R.id.chat_content_id,id);
					meContentRela.setTag(R.id.chat_content_time,record_time);
					meContentRela.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Object pathTag = v.getTag(R.id.chat_content_path);
							if(pathTag == null || pathTag.toString().length() ==0){
								return;
							}
							String path = pathTag.toString();
							Log.e("=====44444=====", "path==="+path);
							// Resets the icon of any voice playing in any adapter instance and
							// stops the previous animation, so only one icon animates at a time.
							if(mAnimView != null) {
								mAnimView.setImageResource(R.mipmap.v_anim3);
								mAnimView = null;
							}
							
							if(anim != null){
								anim.stop();
							}
							// The icon is found inside the clicked bubble; its drawable must be an
							// AnimationDrawable for the cast that follows to work.
							mAnimView =  (ImageView) v.findViewById(R.id.activity_chat_interface_me_image_ly);
							mAnimView.setImageResource(R.drawable.play_anim);
							anim = (AnimationDrawable) mAnimView.getDrawable();
							anim.start();
							
							
							try {
								// The icon returns to idle when playback completes or when
								// playSound throws, so the animation never keeps running after a
								// failure.
								MediaManager.playSound(path,new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										Log.e("==!!!===", "==2222222222==");
										mAnimView.setImageResource(R.mipmap.v_anim3);
										if(anim != null){
											anim.stop();
										}
									}
								});
							} catch (Exception e3) {
								mAnimView.setImageResource(R.mipmap.v_anim3);
								if(anim != null){
									anim.stop();
								}
							}
						}
					});
				}
			} else {
				// Another member's message: only the "other" group is shown, and its avatar comes
				// from the same cache key form as own messages.
				mMeRela.setVisibility(View.GONE);
				mOtherRela.setVisibility(View.VISIBLE);
				
				String key ="avatar_"+memberId;
				if(otherBitmap == null){
					otherBitmap = ApplicationController.getACacheInstance.getAsBitmap(key);
				}
				if(otherBitmap == null){
					otherBitmap = ApplicationController.getACacheInstance.getAsBitmap(key);
				}
				mOtherHeadImage.setImageBitmap(otherBitmap);
				
				// The sender id is the tag so a tap opens that member through
				// MainActivity.headImageIntent.
				mOtherHeadImage.setTag(memberId);
				mOtherHeadImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Object tag = v.getTag();
						if(tag != null){
							String memberid = tag.toString();
							MainActivity.headImageIntent(mContext, memberid);
						}
						
					}
				});

				if (type.equals("0")) {
					mOtherTextTv.setVisibility(View.VISIBLE);
					mOtherContentImge.setVisibility(View.GONE);
					mOtherLYTimeTv.setVisibility(View.GONE);
					mOtherlyImage.setVisibility(View.GONE);
					
					if (null != content && !content.equals("null")) {
						mOtherTextTv.setText(content);
					}
					
					mOtherTextTv.setTag(content);
					mOtherTextTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							contentText = view.getTag().toString();
							ChatInterfaceDialog dialog = new ChatInterfaceDialog(
									mContext, new ChatInterfaceDialog.OnCustomDialogListener() {
										@Override
										public void back(boolean del) {
											if (del) {
												Utils.copy(contentText, mContext);
												Utils.DialogShow(mContext,copiedMessage);
											}
										}
									});
							dialog.show();
						}
					});
					
					
					// Same measuring as own text, but the padding is 50 px, so 120 px of text
					// gives a 170 px bubble.
					Paint paint = new Paint();  
					float size = mOtherTextTv.getTextSize()*mOtherTextTv.getScaleX(); 
					paint.setTextSize(size);
					float text_width = paint.measureText(content);
		            
		            ViewGroup.LayoutParams pp = otherContentRela.getLayoutParams();
		            otherContentRela.getLayoutParams(); 
		            pp.width = (int)text_width + 50; 
		            otherContentRela.setLayoutParams(pp);
		            
				}else if (type.equals("1")){
					
					mOtherlyImage.setVisibility(View.GONE);
					mOtherTextTv.setVisibility(View.GONE);
					mOtherContentImge.setVisibility(View.VISIBLE);
					mOtherLYTimeTv.setVisibility(View.GONE);
					
					// With a non-empty id, the image URL is taken from the content. Otherwise
					// nothing is loaded, and the view keeps whatever a recycled row showed.
					if(null != content && content.length() > 0 && !content.equals("null") ){
						mOtherContentImge.setVisibility(View.VISIBLE);
						if(id != null && id.length() > 0){
							mACache.getAsBitmap(id);
								// Cut the URL out of "...]url[..." and switch to the small image variant
								if(content.indexOf("]") > -1 && content.lastIndexOf("[") > -1){
									content = content.substring(content.indexOf("]") + 1 , content.lastIndexOf("["));
									String smallName = content.substring(content.lastIndexOf("/")).replace("w.","s.");
									content = content.substring(0, content.lastIndexOf("/")) + smallName;
								}
								// For example, "a]img/d/1w.jpg[b" becomes "img/d/1w.jpg"; the last
								// segment "/1w.jpg" turns into "/1s.jpg", giving "img/d/1s.jpg".
								// Content without both brackets is used unchanged.
								mOtherContentImge.setTag(content);
								
								
								List<Image> itemList = new ArrayList<Image>();
								int oneWidth = 150;
								int oneHeight = 150;
								itemList.add(new Image(content, oneWidth, oneHeight,"chat_"+id));
								handlerOneImage(mOtherContentImge ,itemList.get(0));
						}
					} else {
						mOtherContentImge.setImageResource(R.mipmap.cyq_56);
					}
					
					// As on the own side, image bubbles use a fixed 500 px width.
					ViewGroup.LayoutParams pp = otherContentRela.getLayoutParams();
		            otherContentRela.getLayoutParams(); 
		            pp.width = 500; 
		            otherContentRela.setLayoutParams(pp);
		            
				} else if(type.equals("2")){
					mOtherTextTv.setVisibility(View.GONE);
					mOtherContentImge.setVisibility(View.GONE);
					mOtherlyImage.setImageResource(R.mipmap.adj_3);
					mOtherLYTimeTv.setVisibility(View.VISIBLE);
					mOtherlyImage.setVisibility(View.VISIBLE);
					
					// Same width steps as own voice messages: 10 units per 100 px, from 200 to
					// 700.
					String record_time = json.getString("record_time");
					if(null != record_time && record_time.length() > 0  && !record_time.equals("null")){
						mOtherLYTimeTv.setText(record_time);
						mOtherLYTimeTv.setVisibility(View.VISIBLE);
						
						int reTime = Integer.parseInt(record_time);
						ViewGroup.LayoutParams pp = otherContentRela.getLayoutParams();
			            otherContentRela.getLayoutParams(); 
			            if(reTime <= 10){
			            	pp.width = 200;
			            } else if(reTime > 10 && reTime <= 20){
			            	pp.width = 300; 
			            } else if(reTime > 20 && reTime <= 30){
			            	pp.width = 400; 
			            } else if(reTime > 30 && reTime <= 40){
			            	pp.width = 500; 
			            } else if(reTime > 40 && reTime <= 50){
			            	pp.width = 600; 
			            } else if(reTime > 50 && reTime <= 60){
			            	pp.width = 700; 
			            }
			            otherContentRela.setLayoutParams(pp);
					} else {
						mOtherLYTimeTv.setText("");
						mOtherLYTimeTv.setVisibility(View.GONE);
					}
					// Voice content from others comes in two forms: a remote path between "]" and
					// the last "[", or the stored "##local$$remote" form. Any other form leaves
					// path empty.
					String path ="";
					if(null != content && content.length() > 0 && !content.equals("null") ){
						if(content.indexOf("]") > -1 && content.lastIndexOf("[") > -1){
							path = content.substring(content.indexOf("]") + 1 , content.lastIndexOf("["));
							
							// getSdFile gives the local file path for the remote path; the exact
							// mapping is inside ACacheManager.
							String sdpath = mACache.getSdFile(path,false);
							
							// Stored as "##<local path>$$<remote path>"
							String dbpath ="##"+sdpath+"$$"+path;
							Log.e("==!!!===", "==path=="+path+"==sdpath==="+sdpath);
							// Rows live in a table per member, "CHAT_" plus member_id. The update
							// rewrites row id with the "##" form, which is the form the next
							// branch parses.
							String tableName = "CHAT_"+memberId;
							dbhelper.update(db,tableName,id,dbpath);
							
			    			// The remote path, the local target path and the message id are passed
			    			// on. The path tagged for playback is still the remote one.
			    			ApplicationController.getInstance().getNetWorkBitmap(path,sdpath,id);
							
						}else if(content.indexOf("##") == 0){
							// Expects "##<local>$$<remote>". If the local file exists it is cached
							// under the message id and played from there; otherwise the download and
							// the table rewrite happen again and the remote path is played.
							String localPath = content.substring(content.indexOf("##")+2 , content.indexOf("$$"));
							// For example, "##/sd/a.amr$$rec/a.amr" gives "/sd/a.amr" as localPath
							// and "rec/a.amr" as remotePath. Content without "$$" makes indexOf
							// return -1 and substring throw.
							File file = new File(localPath);
							if(file.exists()){
					    		mACache.putAsFile(id, file);	
								path = localPath;
							} else {
								String remotePath = content.substring(content.indexOf("$$") + 2 );
								path = remotePath;
								String sdpath = mACache.getSdFile(remotePath,false);
								Log.e("==!!!===", "==remotePath=="+remotePath+"==sdpath==="+sdpath);
		    					
								String dbpath ="##"+sdpath+"$$"+remotePath;
								
								String tableName = "CHAT_"+memberId;
								dbhelper.update(db,tableName,id,dbpath);
								
				    			ApplicationController.getInstance().getNetWorkBitmap(remotePath,sdpath,id);
							}
				    		
						}
					}

					
					
					// Unlike the own side, no record_time tag is set here; the handler needs only
					// the path.
					otherContentRela.setTag(R.id.chat_content_type,memberId);
					otherContentRela.setTag(R.id.chat_content_path,path);
					otherContentRela.setTag(R.id.chat_content_id,id);
					otherContentRela.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Object pathTag = v.getTag(R.id.chat_content_path);
							if(pathTag == null || pathTag.toString().length() ==0){
								return;
							}
							String path = pathTag.toString();
							
							// Same sequence as own voice clicks, but the idle icon is adj_3 and
							// the animation is play_anim_other. mAnimView is static and shared, so
							// an icon from the other side is reset to adj_3 even if it belongs to
							// an own message.
							if(mAnimView != null) {
								mAnimView.setImageResource(R.mipmap.adj_3);
								mAnimView = null;
							}
							
							if(anim != null){
								anim.stop();
							}
							mAnimView =  (ImageView) v.findViewById(R.id.activity_chat_interface_other_image_ly);
							mAnimView.setImageResource(R.drawable.play_anim_other);
							anim = (AnimationDrawable) mAnimView.getDrawable();
							anim.start();
							
							try {
								MediaManager.playSound(path,new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										mAnimView.setImageResource(R.mipmap.adj_3);
										if(anim != null){
											anim.stop();
										}
									}
								});
							} catch (Exception e2) {
								mAnimView.setImageResource(R.mipmap.adj_3);
								if(anim != null){
									anim.stop();
								}
							}
						}
					});
				}
			}
			
		} catch (JSONException e) {
			// Only JSON errors are caught; runtime errors from parsing or substring go up to the
			// caller.
			e.printStackTrace();
		}

		// With the catch above, this can be a recycled view only partly updated for this row.
		return convertView;
	}

	/**
	 * Sizes the image view from the Image's dp size, caps it to the screen width minus 80 dp, sets
	 * FIT_XY, and starts loading by URL and id.
	 */
	private void handlerOneImage(CustomImageView ivOne , Image image) {
		ScreenTools screentools = ScreenTools.instance(mContext);
		
		// The same cap applies to whichever side is larger: height for portrait or square images,
		// width for landscape ones.
		int totalWidth = screentools.getScreenWidth() - screentools.dip2px(80);
		
		int imageWidth = screentools.dip2px(image.getWidth());
		int imageHeight =  screentools.dip2px(image.getHeight());

		// Portrait or square: limit by height; landscape: limit by width
		if (image.getWidth() <= image.getHeight()) {
			if (imageHeight > totalWidth) {
				imageHeight = totalWidth;
				// The other side is scaled from the dp ratio. For example, 150 by 300 dp at
				// density 3 is 450 by 900 px; with a 1080 px screen the cap is 840. Height becomes
				// 840 and width 150 * 840 / 300 = 420.
				imageWidth = image.getWidth() * imageHeight / image.getHeight();
			}
		} else {
			if (imageWidth > totalWidth) {
				imageWidth = totalWidth;
				imageHeight = image.getHeight() * imageWidth / image.getWidth();
			}
		}

		// Assumes the view already has layout params, since its fields are set directly.
		ViewGroup.LayoutParams layoutparams = ivOne.getLayoutParams();

		layoutparams.height = imageHeight;
		layoutparams.width = imageWidth;

		ivOne.setLayoutParams(layoutparams);
		ivOne.setClickable(true);
		ivOne.setScaleType(ImageView.ScaleType.FIT_XY);
		// Called before the caller sets any cached bitmap, so for own images the cached bitmap is
		// applied after this URL load starts.
		ivOne.setImageUrl(image.getUrl(),image.getQuanId());
	}

}
