/*
 * Shows the user's QR-code image together with profile details, and offers a popup to save the
 * image to the gallery. Profile fields come from the cached "LOGIN" JSON, and the NAME, CARCODE
 * and CAR intent extras replace the cached values when present. On every onStart, loadImage
 * downloads the image on a worker thread and stores it in ACache under key "erweima_" plus the
 * user id. It then messages mHandler, which reads the image back from the cache and shows it.
 * mBitmap is the image that the save option writes out.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.friends.PopupWindows;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovio.http.ApplicationController;
import com.ixrovio.util.ACache;
import com.ixrovio.util.SetACacheData;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的二维码
 */
public class MyErWeiMaActivity extends Activity {

    /**
     * Set lazily in onStart the first time it runs; later restarts reuse the same values.
     */
    private ACache aCache;
    private String key;
    private String userId;

    //保存图片
    private Bitmap mBitmap;
    //下拉菜单
    private ImageView mXLImageView;
    //返回
    private RelativeLayout mBackRela;
    //二维码显示
    private ImageView mImageView;


    private Context mContext;
    private Dialog mDialog;

    //我的信息
    private ImageView mHeadImage;
    private TextView mNameTv;
    private ImageView mSexImage;
    private TextView mCarNameTv;
    private TextView mXNCPTv;

    //我的信息
    private String mName;
    private String mCarCode;
    private String mCar;
    /**
     * Extra keys that callers use to override the cached name, plate and car model.
     */
    public static String NAME = "NAME";
    public static String CARCODE = "CARCODE";
    public static String CAR = "CAR";

    @SuppressWarnings("unchecked")
    private Map<String, String> mMyMap = new HashMap<String, String>();

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Reads the bitmap back from the cache instead of from the message, so it depends on
        // aCache.put having run before the message was sent.
        @Override
        public void handleMessage(Message msg) {
            mBitmap = aCache.getAsBitmap(key);
            mImageView.setImageBitmap(mBitmap);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTintColor(this);
        setContentView(R.layout.activity_my_erweima);
        mImageView = (ImageView) findViewById(R.id.activity_my_erweima_erweima_image);
        mContext = this;
        mDialog = ApplicationController.getDialog(mContext);

        Intent intent = getIntent();
        // Each of these is null when its extra is missing, and then the cached value is used.
        mName = intent.getStringExtra(NAME);
        mCarCode = intent.getStringExtra(CARCODE);
        mCar = intent.getStringExtra(CAR);

        // The cached login JSON is turned into a string map by SetACacheData.
        JSONObject jsonObject = ACache.get(mContext).getAsJSONObject("LOGIN");
        if (jsonObject != null) {
            mMyMap = SetACacheData.getJSONObjectMap(jsonObject);
        }
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // For example, user id "42" gives the cache key "erweima_42".
        if (userId == null) {
            userId = Utils.getUserId(this);
        }
        if (key == null) {
            key = "erweima_" + userId;
        }
        if (aCache == null) {
            aCache = ACache.get(getApplicationContext());
        }
        // Runs on every start, including a return to this screen from elsewhere.
        loadImage();
    }

    private void init() {
        mBackRela = (RelativeLayout) findViewById(R.id.activity_my_erweima_back);
        mBackRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mXLImageView = (ImageView) findViewById(R.id.activity_my_erweima_xiala);
        mXLImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PopupWindowsEWM(mContext, v);
            }
        });

        mHeadImage = (ImageView) findViewById(R.id.activity_my_erweima_head_image);
        mNameTv = (TextView) findViewById(R.id.activity_my_erweima_head_name);
        mSexImage = (ImageView) findViewById(R.id.activity_my_erweima_sex);
        mCarNameTv = (TextView) findViewById(R.id.activity_my_erweima_head_sjcx);
        mXNCPTv = (TextView) findViewById(R.id.activity_my_erweima_head_xncp);
        String name = Utils.null2value(mMyMap.get("member_name"), false);
        // An extra from the intent, when present, replaces the cached name; the car model and
        // plate below follow the same rule.
        if (mName != null) {
            name = mName;
        }
        mNameTv.setText(name);
        String member_cars = Utils.null2value(mMyMap.get("member_cars"), false);
        if (mCar != null) {
            member_cars = mCar;
        }
        mCarNameTv.setText("车型:" + member_cars);
        String member_code = Utils.null2value(mMyMap.get("member_code"), false);
        if (mCarCode != null) {
            member_code = mCarCode;
        }
        String memberId = mMyMap.get("member_id");
        mXNCPTv.setText("车牌:" + member_code);
        // The avatar is loaded only when the cached profile map has entries.
        if (mMyMap != null && mMyMap.size() > 0) {
            String url = mMyMap.get("member_avatar");
            Utils.setAvatar(url, mHeadImage, memberId, mContext);
        }
        String sex = mMyMap.get("member_sex");
        // "1" shows the male icon and "0" the female icon; any other value leaves the layout's
        // default.
        if (sex != null && sex.equals("1")) {
            mSexImage.setImageResource(R.mipmap.sex_man);
        } else if (sex != null && sex.equals("0")) {
            mSexImage.setImageResource(R.mipmap.sex_woman);
        }
    }

    private void loadImage() {
        // The image address ends in "/qrcode/" followed by the user id.
        String imageUrl = "http://app.server.example/json" + "/qrcode/" + userId;
        aCache.remove(key);
        mBitmap = aCache.getAsBitmap(key);
        if (mBitmap == null) {
            // The download code dismisses this dialog after a successful download or an
            // IOException.
            mDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The download runs inside this thread's run method.
                    new downloadImageTask().doInBackground(imageUrl);
                }
            }).start();
        } else {
            mImageView.setImageBitmap(mBitmap);
        }
    }

    //保存
    private void save() {
        // Saves whatever bitmap mBitmap currently holds.
        Utils.saveImageToGallery(mContext, mBitmap);
    }

    /**
     * 获取图像
     */
    class downloadImageTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // params[0] is the image URL that loadImage built.
            String imageUrl = params[0];
            try {
                URL imgUrl = new URL(imageUrl);
                HttpURLConnection urlConn = (HttpURLConnection) imgUrl
                        .openConnection();
                urlConn.setDoInput(true);
                urlConn.connect();
                InputStream is = urlConn.getInputStream();
                // The bitmap is put into both the field and the cache before the handler is
                // messaged, because the handler reads it from the cache.
                mBitmap = BitmapFactory.decodeStream(is);
                aCache.put(key, mBitmap);

                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
                // The dialog closes only after the message has been queued.
                mDialog.dismiss();

                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // On an IOException the dialog is dismissed and a connection failure is shown; a
                // MalformedURLException is only printed.
                e.printStackTrace();
                mDialog.dismiss();
                Utils.DialogShow(mContext, "连接失败");
            }
            // When the download fails, mBitmap keeps its previous value.
            return mBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
        }
    }

    /**
     * 弹出框
     */
    public class PopupWindowsEWM extends PopupWindow {
        /**
         * The constructor itself builds, animates and shows the popup, full screen and anchored to
         * the bottom of parent, so creating one displays it at once.
         */
        public PopupWindowsEWM(Context context, View parent) {
            View view = View.inflate(mContext, R.layout.activity_erweima_popuwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));
            Button cancelBt = (Button) view.findViewById(R.id.activi_erwenma_popuwindow_cancel);
            cancelBt.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            // Sets a background and allows outside touches so that a tap outside the popup closes
            // it.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button saveYesBt = (Button) view.findViewById(R.id.activi_erwenma_popuwindow_save);
            saveYesBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the image, shows a confirmation popup, and then closes this menu.
                    save();
                    PopupWindows.showPopupwindows(R.mipmap.pc_13, mContext);
                    dismiss();
                }
            });

            cancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

}
