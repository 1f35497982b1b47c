/*
 * Builds a full-width popup anchored to the bottom of parent and shows it as soon as it is
 * constructed, so creating one is enough to display it. Each of the three buttons records its
 * condition value in the shared static MapFragment.mCarCondition, sends that value as the message
 * code to the caller's handler, then closes the popup. The popup is focusable, so it takes key
 * events while open.
 */
package activity.ixrovio.com.ixrovio.map;

import activity.ixrovio.com.ixrovio.R;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixrovio.fragment.MapFragment;

/**
 * 附近车友的条件选择（女 0 / 男 1 / 全部 -1，与 member_sex 取值相同），从底部弹出。
 * 选中后记入 MapFragment.mCarCondition，并给 handler 发 what=条件值 的消息。
 */
public class MapPopupWindows extends PopupWindow {

	public MapPopupWindows(Context context, View parent, final Handler handler) {
		super(context);
		final View view = LayoutInflater.from(context).inflate(R.layout.map_buttom_popupwindow, null);
		setCondition(view.findViewById(R.id.map_pop_btn_nv_problem), 0, handler);
		setCondition(view.findViewById(R.id.map_pop_btn_nan_problem), 1, handler);
		setCondition(view.findViewById(R.id.map_pop_btn_all_problem), -1, handler);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.popupAnimation);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 点到选择框上方的半透明区域时关闭
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_layout is read on every touch and marks the boundary: for
				// example, a release at y 300 with that top at 420 dismisses. The listener returns
				// true, so every touch on the root view is consumed.
				int height = view.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < height) {
					dismiss();
				}
				return true;
			}
		});
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private void setCondition(View button, final int condition, final Handler handler) {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stored as text, so -1 becomes "-1"; the handler receives the raw int, including
				// -1, as msg.what.
				MapFragment.mCarCondition = String.valueOf(condition);
				handler.sendEmptyMessage(condition);
				dismiss();
			}
		});
	}
}
