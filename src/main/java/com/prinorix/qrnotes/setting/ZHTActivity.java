/*
 * Screen with two grids of toggleable cells built from fixed key and label tables: a primary grid
 * of 35 cells and a secondary grid of 12, laid out four per row. Each cell is a ZHTCellButton
 * stored in a map by its key, and the popup's listeners walk those maps to set, clear or flip
 * every cell. The popup appears when the menu is opened, and its trigger item calls showPopup,
 * which reads the cell states back in table order into a dialog. onTouch moves a cell's bounds
 * along with the finger.
 */
package com.prinorix.qrnotes.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prinorix.common.base.AppLog;
import com.prinorix.common.base.BaseActivity;
import com.prinorix.common.base.DismissClickListener;
import com.prinorix.common.views.DialogBuilder;
import com.prinorix.qrnotes.R;

import java.util.HashMap;

public class ZHTActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private Context context;

	private Button closeButton;
	private Button confirmButton;
	private LinearLayout primaryContainer;
	private LinearLayout secondaryContainer;

	/**
	 * Package-private so the ZHT listeners can dismiss it. It is created once in onCreate from the
	 * zht_menu layout.
	 */
	PopupWindow popupWindow;
	/**
	 * Drag state for onTouch. lastRawX and lastRawY hold the previous screen position, so each
	 * move applies only the change since the last event.
	 */
	private boolean dragging;
	private int lastRawX;
	private int lastRawY;

	/**
	 * Each entry is {key, label}. The key is also the map key and the text an off cell shows, and
	 * the label is what an on cell shows.
	 */
	private String[][] secondaryEntries = new String[][] { { "01", "零" }, { "02", "劫财" }, { "03", "官禄" },
			{ "04", "劫财" }, { "05", "官星、暗禄\n福星" }, { "06", "官禄" }, { "07", "官禄" }, { "08", "官禄\n天官" },
			{ "09", "富翁\n官禄" }, { "10", "散财\n官禄" }, { "11", "财星\n暗禄" }, { "12", "劫财、时禄\n凶星" } };

	private String[][] primaryEntries = new String[][] { { "01", "零" }, { "02", "劫财" }, { "03", "官禄" },
			{ "04", "劫财" }, { "05", "官星、暗禄\n福星" }, { "06", "官禄" }, { "07", "官禄" }, { "08", "官禄\n天官" },
			{ "09", "富翁\n官禄" }, { "10", "散财\n官禄" }, { "11", "财星\n暗禄" }, { "12", "劫财、时禄\n凶星" },
			{ "13", "财库\n天官" }, { "14", "劫财\n暗禄" }, { "15", "福星、官禄\n天官" }, { "16", "天官" },
			{ "17", "天官" }, { "18", "零" }, { "19", "破财\n官禄" }, { "20", "官星" }, { "21", "富翁、财库\n天官、福禄" },
			{ "22", "破财" }, { "23", "财库\n暗禄" }, { "24", "财库、富贵\n福星、天官" }, { "25", "财库、福星\n时禄" },
			{ "26", "财库\n官禄" }, { "27", "破财\n天官" }, { "28", "官星\n天官" }, { "29", "富翁、天官\n天厨" },
			{ "30", "官星" }, { "31", "平" }, { "32", "平" }, { "33", "富翁\n天官" }, { "34", "破财" }, { "35", "财库" } };

	/**
	 * Key-to-cell maps, one per grid. Keys are unique within each table, so every entry has
	 * exactly one button. The two grids can share keys such as "01" because they use separate
	 * maps.
	 */
	HashMap primaryButtons = new HashMap();
	HashMap secondaryButtons = new HashMap();

	@Override
	public void onClick(View v) {
		// Only the close and reset buttons register this listener, and any other id does nothing.
		switch (v.getId()) {
		case R.id.zhtClose:
			finish();
			break;
		case R.id.zhtReset:
			showPopupMenu(confirmButton);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zht);

		context = this;
		closeButton = (Button) findViewById(R.id.zhtClose);
		confirmButton = (Button) findViewById(R.id.zhtReset);
		((TextView) findViewById(R.id.zhtTitle)).setText(R.string.zhtTitle);
		primaryContainer = (LinearLayout) findViewById(R.id.zhtPrimary);
		secondaryContainer = (LinearLayout) findViewById(R.id.zhtSecondary);

		confirmButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.zht_menu, null);
		popupWindow = createPopup(view);

		// Lets the popup content take focus in touch mode, so its key listener can receive the
		// MENU key.
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new ZHTMenuKeyListener(this));
		view.setOnTouchListener(new ZHTTouchDismissListener(this));
		((LinearLayout) view.findViewById(R.id.zhtReverseOthers)).setOnClickListener(new ZHTSelectNoneListener(this));
		((LinearLayout) view.findViewById(R.id.zhtSelectAll)).setOnClickListener(new ZHTSelectAllListener(this));
		((LinearLayout) view.findViewById(R.id.zhtReverse)).setOnClickListener(new ZHTToggleAllListener(this));
		((LinearLayout) view.findViewById(R.id.zhtTrigger)).setOnClickListener(new ZHTShowPopupListener(this));

		// A row holds up to four cells and is added to the container once it is full. The clear
		// and removeAllViews calls start the map and the container empty.
		LinearLayout row = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.zht_row, null);
		row.setWeightSum(1f);
		primaryButtons.clear();
		primaryContainer.removeAllViews();
		for (int i = 0; i < primaryEntries.length; i++) {
			ZHTCellButton button = new ZHTCellButton(this, this, primaryEntries[i], true);
			button.setPadding(10, 0, 10, 0);
			// This runs after the constructor, so it overrides the text color that
			// refreshAppearance set for the starting state.
			button.setTextColor(getResources().getColor(R.color.white));
			row.addView(button);
			primaryButtons.put(button.getKey(), button);

			// i % 4 == 3 closes a row after every fourth cell, and the else branch adds a final
			// partial row. With 35 entries this gives eight full rows plus a last row of three (i
			// = 32, 33, 34), added at i = 34 because 34 + 1 >= 35.
			if (i % 4 == 3) {
				primaryContainer.addView(row);
				row = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.zht_row, null);
				row.setWeightSum(1f);
			} else if (i + 1 >= primaryEntries.length) {
				primaryContainer.addView(row);
			}
		}

		// The secondary grid uses the same layout. With 12 entries, i = 11 closes the third full
		// row, so the fresh row made at that point is never added and no empty row appears.
		row = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.zht_row, null);
		row.setWeightSum(1f);
		secondaryButtons.clear();
		secondaryContainer.removeAllViews();
		for (int i = 0; i < secondaryEntries.length; i++) {
			// No text color is set here, so secondary cells keep the colors from
			// refreshAppearance.
			ZHTCellButton button = new ZHTCellButton(this, this, secondaryEntries[i], false);
			button.setPadding(10, 0, 10, 0);
			row.addView(button);
			secondaryButtons.put(button.getKey(), button);

			if (i % 4 == 3) {
				secondaryContainer.addView(row);
				row = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.zht_row, null);
				row.setWeightSum(1f);
			} else if (i + 1 >= secondaryEntries.length) {
				secondaryContainer.addView(row);
			}
		}
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Shows the popup at the bottom of the root view with the zht_popup animation, but only if
		// it exists and is not already showing. Returning false keeps the framework's own menu
		// panel from opening. Errors are logged rather than rethrown.
		try {
			if (popupWindow != null && !popupWindow.isShowing()) {
				Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.zht_popup);
				popupWindow.getContentView().startAnimation(animation);
				popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
			}
		} catch (Exception e) {
			AppLog.log(1, "onMenuOpened error: " + e.toString());
		}
		return false;
	}

	/**
	 * The popup's trigger item: closes the popup and lists, in table order, the key and label of
	 * every cell that is on.
	 */
	void showPopup() {
		popupWindow.dismiss();
		StringBuilder text = new StringBuilder();
		// Walks the arrays rather than the maps, so the text keeps table order, which a HashMap
		// does not. Each key must be present in its map, as onCreate puts every entry there.
		for (String[] entry : primaryEntries) {
			if (((ZHTCellButton) primaryButtons.get(entry[0])).state == 1) {
				// Each on cell adds one line: the key, a space, then the label with its line
				// breaks turned into spaces. For example, a two-line "05" label becomes "05 "
				// followed by both parts on one line.
				text.append(entry[0]).append(' ').append(entry[1].replace('\n', ' ')).append('\n');
			}
		}
		for (String[] entry : secondaryEntries) {
			if (((ZHTCellButton) secondaryButtons.get(entry[0])).state == 1) {
				text.append(entry[0]).append(' ').append(entry[1].replace('\n', ' ')).append('\n');
			}
		}
		// When no cell is on, nothing is appended and the dialog shows an empty message.
		DialogBuilder dialogBuilder = new DialogBuilder(context);
		dialogBuilder.setTitle(R.string.grid_menu_interpret);
		dialogBuilder.setMessage(text.toString());
		dialogBuilder.setPositiveButton(R.string.common_button_ok, new DismissClickListener(this));
		dialogBuilder.create().show();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// ACTION_DOWN records the start point, and each ACTION_MOVE shifts the view by the
		// finger's change since the previous event.
		if (view != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				dragging = true;
				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (dragging) {
					// Example: a last point of (100, 200) and a current point of (110, 195) give
					// dx 10 and dy -5. Every edge of the view then moves right 10 and up 5 within
					// its parent.
					int dx = (int) event.getRawX() - lastRawX;
					int dy = (int) event.getRawY() - lastRawY;

					int left = view.getLeft() + dx;
					int top = view.getTop() + dy;
					int right = view.getRight() + dx;
					int bottom = view.getBottom() + dy;

					((ZHTCellButton) view).placeAt(left, top, right, bottom);
					// postInvalidate asks for a redraw at the new bounds.
					view.postInvalidate();
				}
				// This is updated even when no drag is active, so the next delta starts from the
				// latest point.
				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();
				break;
			}
			case MotionEvent.ACTION_UP: {
				dragging = true;
				break;
			}
			}
		}

		// Returning false leaves the event unconsumed, so the view can still handle it as a click.
		return false;
	}
}
