/*
 * Shows two pull-to-refresh lists around a location: problems posted nearby, and nearby car
 * owners. Two header tabs switch between them. The intent picks the starting tab and may carry
 * coordinates and a first page of JSON rows. Later pages come from load and loadCars, which run on
 * background threads, build a query URL for HttpPost.post and hand their results to mHandler on
 * the main thread. Each adapter records the ids of the rows it binds in mProIdMap or mCarIdMap,
 * and the next request sends those ids in its id field. The filter popup reports a condition
 * through mPopupHandler, which restarts the car list from an empty id set.
 */
package activity.ixrovio.com.ixrovio.map;

import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.fragment.MapFragment;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题列表
 */
public class ProblemListActivity extends Activity{
	private TextView mTitleTv;//标题
	private ImageView mCarImage,mMapImage,mMessageImage,mTJImage;
	private Context mContext;//上下文
	private TextView mCarHeadTv,mProblemHeadTv,mMessageNumTv;//车友，问题切换
	private Gson mGson;//gson数据解析
	private TextView mMsgText;//没有附近问题
	private RelativeLayout mMsgRela;
	
	private PullToRefreshListView mPullRefreshListView;//问题
	private CommonAdapter<JSONObject> mProAdapter;
	private List<JSONObject> mProList;
	private int mProSize;
	private JSONArray mProblemJsonArray;
	
	private PullToRefreshListView mPullRefreshListViewCar;//车
	private CommonAdapter<JSONObject> mCarAdapter;
	private List<JSONObject> mCarList;
	private JSONArray mCarJsonArray;
	private int mCarSize;
	private String mError;
	/**
	 * Intent value deciding the starting tab: "0" opens problems, any other value or none opens
	 * cars.
	 */
	private String isPorOrCar;//切问题界面，车友界面
	private int mProClickCount=0,mCarClickCount=0;
	/**
	 * Static, so these are shared by every instance of the screen. getData fills them from the
	 * intent each time a tab is opened, and the request builders and distance labels read them.
	 */
	public static String mProLat,mProLng,mProResult,mCarLat,mCarLng,mCarResult;
	private static String mCarCondition;
	public static String PROLAT="PROLAT";//跳转的值
	public static String PROLNG="PROLNG";
	public static String PRORESULT="PRORESULT";
	public static String CARRESULT="CARRESULT";
	public static String PROORCARRESULT="PROORCARRESULT";
	public static String CARCONDITION="CARCONDITION";
	/**
	 * Set by the tab listeners just before getData: "0" for the problem tab, "1" for the car tab.
	 */
	private String isPorOrCarClick;//记录是问题数据还是车的数据
	/**
	 * True until a list's first adapter is built. On the problem side it also decides whether
	 * mHandler builds the adapter or only notifies it.
	 */
	private boolean isCarOnce=true,isProOnce=true;//判断是否是第一次加载数据
	/**
	 * List size captured when a pull-up starts, used as the row to scroll to when an adapter is
	 * set again.
	 */
	private int mProIndex=0,mCarIndex=0;
	/**
	 * Used as id sets (key equals value). Every bound row adds its id, and duplicates collapse.
	 */
	private Map<String,String> mCarIdMap;
	private Map<String,String> mProIdMap;
	private RelativeLayout mMessageOneRela;
	/**
	 * True only between a filter choice and the next pull-up. While set, loadCars replaces the car
	 * list instead of appending to it.
	 */
	private boolean iscondition=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_map_list);		
		mContext=this;
		mGson=new Gson();
		mCarList=new ArrayList<JSONObject>();
		mProList=new ArrayList<JSONObject>();	
		mCarIdMap=new HashMap<String, String>();
		mProIdMap=new HashMap<String, String>();
		
		
		// Read before the tab setup below, which uses it to choose the title and tab.
		isPorOrCar=getIntent().getStringExtra(PROORCARRESULT);

		mTitleTv=(TextView)findViewById(R.id.activity_map_list_head_title);

		//点开消息
		mMessageOneRela=(RelativeLayout)findViewById(R.id.activity_map_list_head_message_one);
		mMessageOneRela.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//清除新消息标示
				mMessageNumTv.setText("");
				mMessageNumTv.setVisibility(View.INVISIBLE);
				Intent intent=new Intent(mContext, ProblemMessageActivity.class);
				startActivity(intent);
			}
		});
		//条件选择	
		mTJImage=(ImageView)findViewById(R.id.activity_map_list_head_condition_one);
		mTJImage.setOnClickListener(new View.OnClickListener() {

			@Override
			//弹出条件选择
			public void onClick(View v) {
				new MapPopupWindows(mContext, v,mPopupHandler);
			}
		});
		mMessageNumTv=(TextView)findViewById(R.id.activity_map_list_head_message_number);
		// The unread count cached for the map screen. The badge is hidden when it is null or "0".
		String mMapMessageNum=Utils.null2value(ApplicationController.getACacheInstance.getAsString("MAIN_MAP_MESSAGE_NUM"), true);
		if(mMapMessageNum!=null&&!mMapMessageNum.equals("0")){
			mMessageNumTv.setText(mMapMessageNum);
			mMessageNumTv.setVisibility(View.VISIBLE);
		}else{
			mMessageNumTv.setText("");
			mMessageNumTv.setVisibility(View.INVISIBLE);
		}
		// init must run before the performClick calls below, because it looks up both tab views
		// and installs the listeners that those clicks fire.
		init();//控件初始化
		setPullRefresh();//刷新
		if(isPorOrCar!=null&&isPorOrCar.equals("0")){
			mTitleTv.setText("问题图钉");
			mTJImage.setVisibility(View.GONE);
			mMessageOneRela.setVisibility(View.VISIBLE);
			mMsgText.setText("(⊙o⊙)您的附近还没有车友发布问题哦！");
			// Fires the tab listener, which sets isPorOrCarClick and calls getData, so the first
			// fill takes the same path as a user tap.
			mProblemHeadTv.performClick();
		}else{
			mTitleTv.setText("附近的车");
			mTJImage.setVisibility(View.VISIBLE);
			mMessageOneRela.setVisibility(View.GONE);
			mMsgText.setText("(⊙o⊙)您的附近没有车友哦！");
			mCarHeadTv.performClick();
		}
	}
	//条件选择点击事件
	public Handler mPopupHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//记录筛选条件
			mCarCondition=String.valueOf(msg.what);
			iscondition=true;
			// A fresh id map makes loadCars send id "0", so the filtered list starts from scratch
			// instead of excluding rows already shown.
			mCarIdMap=new HashMap<String, String>();
			//请求车的数据
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					loadCars();
				}
			}).start();
			super.handleMessage(msg);
		}
	};
	//接受获取的数据
	private void getData(){
		Intent intent=getIntent();
		Log.e("====getData====", "==isPorOrCarClick="+isPorOrCarClick);
		if(isPorOrCarClick!=null&&isPorOrCarClick.equals("0")){
			// Both tabs read the same PROLAT and PROLNG extras, so mProLat/mProLng and
			// mCarLat/mCarLng hold the same coordinates when they come from one intent.
			mProLat=intent.getStringExtra(PROLAT);
			mProLng=intent.getStringExtra(PROLNG);
			mProResult=intent.getStringExtra(PRORESULT);
			Log.e("====pro====", "==mProResult="+mProResult);
			// A result passed in the intent is parsed directly on the first fill. An empty or
			// missing one, or a later tap on the tab, triggers a network request.
			if(isProOnce&&mProResult!=null&&mProResult.length()>0){				
				mProblemJsonArray=Utils.getJSONArray(mProResult);
				mProSize=mProblemJsonArray.length();
				for (int i = 0; i < mProSize; i++) {
					JSONObject jsonObject=(JSONObject)mProblemJsonArray.opt(i);
					mProList.add(jsonObject);
				}
				proRefresh();			
				isProOnce=false;
			}else{
				new Thread(new Runnable() {

					@Override
					public void run() {
						load();		
							
					}
				}).start();
			}
		}else{			
			mCarLat=intent.getStringExtra(PROLAT);
			mCarLng=intent.getStringExtra(PROLNG);
			mCarResult=intent.getStringExtra(CARRESULT);
			// Overwrites any condition chosen in the popup whenever the car tab is opened.
			mCarCondition=intent.getStringExtra(CARCONDITION);
			Log.e("====car====", "==mCarResult="+mCarResult);
			// Like the problem tab: the intent's rows only on the first fill.
			if(isCarOnce&&mCarResult!=null&&mCarResult.length()>0){
				mCarJsonArray=Utils.getJSONArray(mCarResult);
				mCarSize=mCarJsonArray.length();
				for (int i = 0; i < mCarSize; i++) {
					JSONObject jsonObject=(JSONObject)mCarJsonArray.opt(i);
					mCarList.add(jsonObject);
				}
				carRefresh();			
				isCarOnce=false;
			}else{
				new Thread(new Runnable() {

					@Override
					public void run() {
						loadCars();
					}
				}).start();
			}
		}
	}
	//初始化控件
	private void init(){
		mCarHeadTv=(TextView)findViewById(R.id.activity_map_list_head_car);
		mProblemHeadTv=(TextView)findViewById(R.id.activity_map_list_head_problem);
		
		mMsgText=(TextView)findViewById(R.id.activity_map_list_head_message_msg_text);
		
		mCarImage=(ImageView)findViewById(R.id.activity_map_list_head_condition);
		
		mMessageImage=(ImageView)findViewById(R.id.activity_map_list_head_message);
		
		mPullRefreshListView=(PullToRefreshListView)findViewById(R.id.activity_map_list_head_listview);
		mPullRefreshListViewCar=(PullToRefreshListView)findViewById(R.id.activity_map_list_head_listview_car);
		
		//点开车友数据
		mCarHeadTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two tab listeners swap text colours, backgrounds and list visibility, so
				// only one list shows at a time.
				mCarHeadTv.setTextColor(Color.parseColor("#0092e9"));
				mProblemHeadTv.setTextColor(Color.parseColor("#FFFFFF"));
				mCarHeadTv.setBackgroundResource(R.mipmap.fx_44);
				mProblemHeadTv.setBackgroundResource(R.mipmap.fx_45);
				mPullRefreshListView.setVisibility(View.GONE);
				mPullRefreshListViewCar.setVisibility(View.VISIBLE);
				isPorOrCarClick="1";
				getData();
			}
		});
		//点开问题数据
		mProblemHeadTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCarHeadTv.setBackgroundResource(R.mipmap.fx_46);
				mProblemHeadTv.setBackgroundResource(R.mipmap.fx_47);				
				mProblemHeadTv.setTextColor(Color.parseColor("#0092e9"));
				mCarHeadTv.setTextColor(Color.parseColor("#FFFFFF"));
				mPullRefreshListView.setVisibility(View.VISIBLE);
				mPullRefreshListViewCar.setVisibility(View.GONE);
				isPorOrCarClick="0";
				getData();
			}
		});		
		//地图
		mMapImage=(ImageView)findViewById(R.id.activity_map_list_buttom_map);
		mMapImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProblemListActivity.this.finish();
			}
		});
		mMsgRela=(RelativeLayout)findViewById(R.id.activity_map_list_head_message_msg);		
	}
	//下拉刷新
	private void setPullRefresh() {
		ILoadingLayout startLabels = mPullRefreshListViewCar.getLoadingLayoutProxy();
		startLabels.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("加载中...");
		startLabels.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_white));
		startLabels.setReleaseLabel("释放刷新");

		ILoadingLayout endLabels = mPullRefreshListViewCar.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新");
		endLabels.setRefreshingLabel("加载中...");
		endLabels.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_white));
		endLabels.setReleaseLabel("释放刷新");
		
		ILoadingLayout startLabelsCar = mPullRefreshListView.getLoadingLayoutProxy();
		startLabelsCar.setPullLabel("下拉刷新");
		startLabelsCar.setRefreshingLabel("加载中...");
		startLabelsCar.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_white));
		startLabelsCar.setReleaseLabel("释放刷新");

		ILoadingLayout endLabelsCar = mPullRefreshListView.getLoadingLayoutProxy(false, true);
		endLabelsCar.setPullLabel("上拉刷新");
		endLabelsCar.setRefreshingLabel("加载中...");
		endLabelsCar.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_white));
		endLabelsCar.setReleaseLabel("释放刷新");
	}	
	//问题刷新
	private void proRefresh(){			
		if(mProList!=null&&mProList.size()!=0){	
			mMsgRela.setVisibility(View.GONE);
			mProAdapter=new CommonAdapter<JSONObject>(mContext, mProList, R.layout.activity_map_problem_list_item) {
				
				@SuppressWarnings("null")
				@Override
				public void convert(ViewHolder helper, JSONObject item) {
					ImageView headImage=(ImageView)helper.getView(R.id.activity_map_problem_list_item_head_image);				
					try {
						String memberId=item.getString("member_id");
						String questionId=item.getString("question_id");
						// The question id is kept on the avatar view so the item click handler can
						// read it back from the row.
						headImage.setTag(R.id.map_problem_list_question_id, questionId);
						headImage.setTag(R.id.map_problem_list_member_id, memberId);
						// Ids are collected as rows are bound, so rows never drawn on screen are
						// not included in the next request's id list.
						mProIdMap.put(questionId, questionId);
						String url = item.getString("member_avatar");
						Utils.setAvatar(url, headImage,memberId, mContext);
						headImage.setOnClickListener(new android.view.View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Object o=v.getTag(R.id.map_problem_list_member_id);
								if (o!=null) {
									String tag=o.toString();
									MainActivity.headImageIntent(mContext,tag);
								}
							}
						});
						LinearLayout headNameLinear=(LinearLayout)helper.getView(R.id.activity_map_problem_list_item_carname_linear);
						headNameLinear.setTag(memberId);
						headNameLinear.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Object o=v.getTag();
								if(o!=null){
									String tag=o.toString();
									MainActivity.headImageIntent(mContext, tag);
								}
							}
							
						});
						helper.setText(R.id.activity_map_problem_list_item_carname,Utils.null2value(item.getString("member_name"), false));
						helper.setText(R.id.activity_map_problem_list_item_chexing,Utils.null2value(item.getString("member_cars"), false));
						ImageView sexImage=(ImageView)helper.getView(R.id.activity_map_problem_list_item_sex);
						String sex=item.getString("member_sex");
						// "0" shows the female icon, "1" the male icon, and any other value hides
						// the icon.
						if(sex.equals("0")){
							sexImage.setImageResource(R.mipmap.sex_woman);
						}else if(sex.equals("1")){
							sexImage.setImageResource(R.mipmap.sex_man);
						}else{
							sexImage.setVisibility(View.GONE);
						}
						String lat=item.getString("lat");//提问人经纬度
						String lng=item.getString("lng");//提问人经纬度
						// The distance label is set only when both the row's and the user's
						// coordinates are present.
						if(lat!=null&&lng!=null&&mProLat!=null&&mProLng!=null){
							LatLng startLatLng=new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
							LatLng endLatLng=new LatLng(Double.parseDouble(mProLat), Double.parseDouble(mProLng));
							int dis= (int) MapFragment.getDistance(startLatLng, endLatLng);
							String gl = null;
							// Above 1000 m the value is shown in km with one decimal, e.g. 2500
							// becomes 2.5 → "2.5km". Exactly 1000 stays "1000m".
							if (dis > 1000) {
								DecimalFormat decimalFormat=new DecimalFormat(".0");//构造方法的字符格式这里如果小数不足1位,会以0补足 			
								String str = decimalFormat.format(dis/1000f);//format	返回的是字符串 	
								gl = str+"km";
							} else {
								gl = String.valueOf(dis) + "m";
							}//将距离设置到TextView上
							helper.setText(R.id.activity_map_problem_list_item_juli,gl);
						}				
						
						// Question text after null2value, passed through Utils.getGLStr before
						// display.
						String context=Utils.getGLStr(Utils.null2value(item.getString("question_contents"), false));
						helper.setText(R.id.activity_map_problem_list_item_context,context);
						String stopTime=item.getString("stop_time");
						if(stopTime!=null&&stopTime.length()>0){
							 getMapListTime(stopTime);
						}
						TextView addressTv=(TextView)helper.getView(R.id.activity_map_problem_list_address);
						String address=Utils.null2value(item.getString("position"), false);
						addressTv.setText(address);
						helper.setText(R.id.activity_map_problem_list_item_number,item.getString("replay_count"));
						TextView bqTv=(TextView)helper.getView(R.id.activity_map_problem_list_item_biaoqian);
						String bq=item.getString("label_name");
						if(bq!=null){
							bqTv.setText("标签:\t"+bq);
						}
						TextView startTimeTv=(TextView)helper.getView(R.id.activity_map_problem_list_item_twtime);
						String startTime=item.getString("create_time");//开始时间
						if(startTime!=null&&startTime.length()>0){
							String time=getMapListTime(startTime);
							startTimeTv.setText("提问时间:\t"+time);
						}				
					} catch (JSONException e) {
					}
				}
			};
			mProAdapter.notifyDataSetChanged();
			if(isProOnce){
				// Later calls reach setSelection without re-attaching, so mProIndex scrolls only
				// the already attached list.
				mPullRefreshListView.setAdapter(mProAdapter);
			}
			mPullRefreshListView.getRefreshableView().setSelection(mProIndex);
			isProOnce=false;
			//刷新
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				}
				
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					if(mProList!=null){
						mProIndex=mProList.size();
					}
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mProClickCount++;
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									load();
								}
							}).start();
						}
					});
					
				}
			});
			//点开此条目跳转到详情页
			mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The question id comes from the tag set in convert. The name and distance are
					// copied from the row's visible text, so the detail screen gets the label
					// exactly as shown.
					String questionId=((ImageView)view.findViewById(R.id.activity_map_problem_list_item_head_image)).getTag(R.id.map_problem_list_question_id).toString();
					TextView nameTv=(TextView)view.findViewById(R.id.activity_map_problem_list_item_carname);
					String name=nameTv.getText().toString();
					TextView jlTv=(TextView)view.findViewById(R.id.activity_map_problem_list_item_juli);
					String gl=jlTv.getText().toString();
					Intent intent=new Intent(mContext, ProblemDetailsActivity.class);
					intent.putExtra(ProblemDetailsActivity.PROLAT, mProLat);
					intent.putExtra(ProblemDetailsActivity.PROLNG, mProLng);
					intent.putExtra(ProblemDetailsActivity.QUESTIONID, questionId);
					intent.putExtra(ProblemDetailsActivity.MEMBERNAME, name);
					intent.putExtra(ProblemDetailsActivity.JULI, gl);
					startActivity(intent);
				}
			});
		}else{
			mMsgRela.setVisibility(View.VISIBLE);
		}
	}
	//拼接地址，获取数据
	private void load(){
		StringBuilder sb = new StringBuilder();
		sb.append("http://api.example/json");
		sb.append("?mod=discovery&method=question_list&s={\"lat\":\"");
		
		// Falls back to the car coordinates if no problem coordinates are set. With neither, it
		// returns before any request and sends no message.
		if(mProLat!=null&&mProLng!=null){
			sb.append(mProLat);	
			sb.append("\",\"lng\":\"");
			sb.append(mProLng);	
		}else if(mCarLat!=null&&mCarLng!=null){
			sb.append(mCarLat);		
			sb.append("\",\"lng\":\"");
			sb.append(mCarLng);	
		}else{
			return;
		}	 
		sb.append("\",\"id\":\"");
		// "0" when no ids are known. Otherwise the ids are joined with commas in map iteration
		// order, e.g. ids 12 and 15 give "12,15" or "15,12".
		String proId="0";
		if(mProIdMap!=null&&mProIdMap.size()>0){
			proId="";
			for(Map.Entry<String, String> entry:mProIdMap.entrySet()){
				proId+=entry.getValue()+",";
			}
			if(proId.length()>1){
				proId=proId.substring(0, proId.length()-1);
			}
		}
		sb.append(proId);
		sb.append("\",\"provance\":\"");
		String province=Utils.null2value(Utils.getPreferencesString(mContext, "MAP_ADDRESS_PROVINCE"), false);
		if(province.length()>0){
			// Drops a final 省 or 市 only when its first occurrence is the last character, e.g.
			// "广东省" becomes "广东". The result is URL-encoded as UTF-8.
			if(province.indexOf("省")==province.length()-1||province.indexOf("市")==province.length()-1){
				province=province.substring(0, province.length()-1);
			}
		}
		try {
			province=URLEncoder.encode(province, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append(province);	    
		String city=Utils.null2value(Utils.getPreferencesString(mContext, "MAP_ADDRESS_CITY"),false);		
		// The same trimming for a final 市 or 区 in the city name.
		if(city.length()>0&&(city.indexOf("市")==city.length()-1||city.indexOf("区")==city.length()-1)){			
			city=city.substring(0, city.length()-1);
		}
		try {
			city=URLEncoder.encode(city, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    sb.append("\",\"city\":\"");
		sb.append(city);
		
		
		sb.append("\"}");
		String result = null;
		try {
			result = HttpPost.post(sb.toString(), null,null);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// A null reply or the literal "0" ends the call; message 0 still stops the pull-up spinner.
		if (result == null || result.equals("0")) {
			mHandler.sendEmptyMessage(0);
			return;
		}
		// Drops any text before the first '{' so that the JSON parsing below starts at the object.
		if(result.indexOf('{')>-1){
			result=result.substring(result.indexOf('{'));
		}
		Log.e("@@@question_list@@==", "@@@@@@@@@@==="+result);
		// A reply counts as success only when it contains "Data" and does not contain "Error".
		// Anything else is read for an Error field and shown in a dialog.
		if(result.indexOf("Error")<0&&result.indexOf("Data")>=0){
			mError=null;
			final JSONArray jsonArray = Utils.getJSONArray( result);
			// 列表只在主线程修改: 它是显示中的适配器的数据
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(jsonArray!=null&&jsonArray.length()>0){
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
							Log.e("====load==mProSize==", "json==="+jsonObject);
							if(mProList==null){
								mProList=new ArrayList<JSONObject>();
							}
							mProList.add(jsonObject);
						}
						mProSize=mProList.size();
					}	
				}
			});
			// Queued after the post above on the same handler, so the rows are already in mProList
			// when message 0 notifies the adapter.
			Message message=new Message();
			message.what=0;
			mHandler.sendMessage(message);
		}else{
			try {
				String error=new JSONObject(result).getString("Error");
				Utils.DialogShow(mContext, error);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(0);
		}
	}
	/**
	 * Unlike proRefresh, this builds and attaches a new adapter over the current mCarList on every
	 * call. That lets a list replaced by a filtered load be shown, and it scrolls to mCarIndex
	 * each time.
	 */
	private void carRefresh(){
		if(mCarList!=null&&mCarList.size()!=0){	
			mMsgRela.setVisibility(View.GONE);	
		}else{
			mMsgRela.setVisibility(View.VISIBLE);	
		}
		mCarAdapter=new CommonAdapter<JSONObject>(mContext, mCarList, R.layout.activity_map_car_list_item) {
			@SuppressWarnings("null")
			@Override
			public void convert(ViewHolder helper, JSONObject item) {
				ImageView headImage=(ImageView)helper.getView(R.id.activity_map_car_list_item_image);
				try {
					String memberId=item.getString("member_id");
					// Collects member ids for the id field of loadCars, in the same way as
					// mProIdMap for questions.
					mCarIdMap.put(memberId, memberId);
					headImage.setTag(memberId);
					String url = item.getString("member_avatar");
					Utils.setAvatar(url, headImage,memberId, mContext);
					headImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Object o=v.getTag();
							if(o!=null){
								String tag=o.toString();
								MainActivity.headImageIntent(mContext,tag);
							}
						}
					});
					helper.setText(R.id.activity_map_car_list_item_carname,Utils.null2value(item.getString("member_name"), false));
					helper.setText(R.id.activity_map_car_list_item_chexing,Utils.null2value(item.getString("car_style_name"), false));
					LinearLayout headNameLinear=(LinearLayout)helper.getView(R.id.activity_map_car_list_item_carname_linear);
					headNameLinear.setTag(memberId);
					headNameLinear.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Object o=v.getTag();
							if(o!=null){
								String tag=o.toString();
								MainActivity.headImageIntent(mContext, tag);
							}
						}
						
					});
					ImageView sexImage=(ImageView)helper.getView(R.id.activity_map_car_list_item_sex);
					String sex=item.getString("member_sex");
					if(sex.equals("0")){
						sexImage.setImageResource(R.mipmap.sex_woman);
					}else if(sex.equals("1")){
						sexImage.setImageResource(R.mipmap.sex_man);
					}else{
						sexImage.setVisibility(View.GONE);
					}
					String lat=item.getString("last_lat");
					String lng=item.getString("last_lng");
					String userId=Utils.getUserId(mContext);
					TextView glTv=(TextView)helper.getView(R.id.activity_map_car_list_item);
					if(lat!=null&&lng!=null){
						LatLng startLatLng=new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
						// The distance is measured from the car-side coordinates, e.g. 1500 →
						// "1.5km", 800 → "800m".
						LatLng endLatLng=new LatLng(Double.parseDouble(mCarLat), Double.parseDouble(mCarLng));
						int dis= (int) MapFragment.getDistance(startLatLng, endLatLng);
						String gl = null;
						if (dis > 1000) {
							DecimalFormat decimalFormat=new DecimalFormat(".0");//构造方法的字符格式这里如果小数不足1位,会以0补足 			
							String str = decimalFormat.format(dis/1000f);//format	返回的是字符串 	
							gl = str+"km";
						} else {
							gl = String.valueOf(dis) + "m";
						}//将距离设置到TextView上
						glTv.setText(gl);
					}
					// The user's own row always reads "0m", overriding any computed distance.
					if(userId.equals(memberId)){
						glTv.setText("0m");
					}
				} catch (JSONException e) {
				}
			}
		};
		mCarAdapter.notifyDataSetChanged();		
		mPullRefreshListViewCar.setAdapter(mCarAdapter);
		mPullRefreshListViewCar.getRefreshableView().setSelection(mCarIndex);
		isCarOnce=false;
		//刷新
		mPullRefreshListViewCar.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up ends filter mode so the next rows are appended. mCarIndex then makes
				// carRefresh scroll to the first new row, e.g. row 20 after 20 shown rows.
				iscondition=false;
				if(mCarList!=null){
					mCarIndex=mCarList.size();
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCarClickCount++;
						new Thread(new Runnable() {
							@Override
							public void run() {
								loadCars();
							}
						}).start();
					}
				});
			}
		});
		mPullRefreshListViewCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
	}
	/**
	 * Worker-thread counterpart of load for member_list. It adds the current filter condition and
	 * the seen member ids, and always sends message 1 once a request was attempted, even when the
	 * reply failed.
	 */
	private void loadCars(){
		StringBuilder sb = new StringBuilder();
		sb.append("http://api.example/json");
		sb.append("?mod=discovery&method=member_list&s={\"lat\":\"");
		if(mCarLat!=null&&mCarLng!=null){
			sb.append(mCarLat);	
			sb.append("\",\"lng\":\"");
			sb.append(mCarLng);	
		}else if(mProLat!=null&&mProLng!=null){
			sb.append(mProLat);		
			sb.append("\",\"lng\":\"");
			sb.append(mProLng);
		}else{
			return;
		}
		sb.append("\",\"condition\":\"");
		// When no filter was ever chosen and the intent had none, this appends the text "null".
		sb.append(mCarCondition);
		sb.append("\",\"id\":\"");
	    String carId="0";
		if(mCarIdMap!=null&&mCarIdMap.size()>0){
			carId="";
			for(Map.Entry<String, String> entry:mCarIdMap.entrySet()){
				carId+=entry.getValue()+",";
			}
			if(carId.length()>1){
				carId=carId.substring(0, carId.length()-1);
			}
		}	
		sb.append(carId);
		sb.append("\",\"provance\":\"");
		String province=Utils.null2value(Utils.getPreferencesString(mContext, "MAP_ADDRESS_PROVINCE"), false);
		if(province.length()>0){
			if(province.indexOf("省")==province.length()-1||province.indexOf("市")==province.length()-1){
				province=province.substring(0, province.length()-1);
			}
		}
		try {
			province=URLEncoder.encode(province, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append(province);	    
		String city=Utils.null2value(Utils.getPreferencesString(mContext, "MAP_ADDRESS_CITY"),false);		
		if(city.length()>0&&(city.indexOf("市")==city.length()-1||city.indexOf("区")==city.length()-1)){			
			city=city.substring(0, city.length()-1);
		}
	    sb.append("\",\"city\":\"");
	    try {
			city=URLEncoder.encode(city, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append(city);
		
		
		sb.append("\"}");
		String result = null;
		try {
			result = HttpPost.post(sb.toString(), null, null);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (result != null && !result.equals("0")) {
			if(result.indexOf('{')>-1){
				result=result.substring(result.indexOf('{'));
			}
			Log.e("@@@member_list@@==", "@@@@@@@@@@==="+result);
			if(result.indexOf("Error")<0&&result.indexOf("Data")>=0){
				mError=null;
				final JSONArray jsonArray = Utils.getJSONArray( result);
				// 列表只在主线程修改: 它是显示中的适配器的数据
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mCarList==null){
							mCarList=new ArrayList<JSONObject>();
						}
						// In filter mode the old rows are dropped. mCarList now points to a new
						// list, which carRefresh attaches when message 1 is handled after this
						// runnable.
						if(iscondition){
							mCarList=new ArrayList<JSONObject>();
						}
						if(jsonArray!=null&&jsonArray.length()>0){
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
								Log.e("=loadCars=mCarList=", "json="+jsonObject);
								mCarList.add(jsonObject);
							}
							mCarSize=mCarList.size();
						}
					}
				});
			}else{
				try {
					String error=new JSONObject(result).getString("Error");
					Utils.DialogShow(mContext, error);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		Message message=new Message();
		message.what=1;
		mHandler.sendMessage(message);
	}

	/**
	 * Main-thread end of both loaders. Message 0 refreshes the problem list and message 1 the car
	 * list, and each stops that list's pull spinner.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				// proRefresh runs here only when the first fill came from the network. Afterwards
				// the attached adapter already holds mProList, so notifying it is enough.
				if(isProOnce){
					proRefresh();
				}
				if(mProAdapter!=null){
					mProAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
			}else if(msg.what==1){
				carRefresh();
				if(mCarAdapter!=null&&mPullRefreshListViewCar!=null){
					mCarAdapter.notifyDataSetChanged();
					mPullRefreshListViewCar.onRefreshComplete();
				}
			}
		}
	};
	/**
	 * Expects at least 12 characters and takes four two-character fields from index 4, e.g.
	 * "AAAABBCCDDEE" → "BB-CC DD:EE". A null or shorter input gives "".
	 */
	public static String getMapListTime(String stopTime){
		String yue,ri,shi,fen,s="";
		if(stopTime!=null&&stopTime.length()>=12){
			yue=stopTime.substring(4, 6);
			ri=stopTime.substring(6, 8);
			shi=stopTime.substring(8, 10);
			fen=stopTime.substring(10, 12);
			s=yue+"-"+ri+" "+shi+":"+fen;
		}
		return s;
	}
}
