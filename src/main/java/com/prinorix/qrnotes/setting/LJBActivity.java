/*
 * Lays out two grids of toggleable cells from fixed key/label tables, plus a bottom popup of bulk
 * actions and an interpret action. onCreate builds the popup, then fills each grid four cells per
 * row and records every cell in firstCells or secondCells under its key. showPopup later reads
 * those maps in table order and lists in a dialog the cells whose state is 1, while onMenuOpened
 * is what opens the popup. onTouch moves a cell by the finger's raw-coordinate delta, using the
 * lastX, lastY and dragging fields that persist between touch events.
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

public class LJBActivity extends BaseActivity implements
		View.OnClickListener,
		View.OnTouchListener {

	private Context context;
	private Button closeButton;
	private Button actionButton;
	PopupWindow popup;
	private LinearLayout firstGrid;
	private LinearLayout secondGrid;
	
	/**
	 * Raw screen coordinates of the last touch event, updated on every down and move, so each move
	 * shifts by the delta since the previous event rather than since the press.
	 */
	private int lastX;
	private int lastY;
	private boolean dragging;
	
	/**
	 * 33 key/label pairs for the first grid, keys "01" to "33"; showPopup replaces each '\n' in a
	 * label with a space.
	 */
	private String[][] starTableLarge = {                                           
			{"01", "零"},
			{"02", "劫财"},
			{"03", "官禄"},
			{"04", "劫财"},                                                     
			{"05", "官星、暗禄\n福星"},                                                  
			{"06", "官禄"},
			{"07", "官禄"},
			{"08", "官禄\n天官"},                                                
			{"09", "富翁\n官禄"},                                                     
			{"10", "散财\n官禄"},                                                          
			{"11", "财星\n暗禄"},                                                     
			{"12", "劫财、时禄\n凶星"},                                              
			{"13", "财库\n天官"},                                              
			{"14", "劫财\n暗禄"},                                                 
			{"15", "福星、官禄\n天官"},                                                    
			{"16", "天官"},                                                     
			{"17", "天官"},                                                    
			{"18", "零"},                                                    
			{"19", "破财\n官禄"},                                                     
			{"20", "官星"},                                                     
			{"21", "富翁、财库\n天官、福禄"},                                                 
			{"22", "破财"},                                                    
			{"23", "财库\n暗禄"},                                              
			{"24", "财库、富贵\n福星、天官"},                                                
			{"25", "财库、福星\n时禄"},                                              
			{"26", "财库\n官禄"},                                          
			{"27", "破财\n天官"},                                     
			{"28", "官星\n天官"},                                       
			{"29", "富翁、天官\n天厨"},                           
			{"30", "官星"},                          
			{"31", "平"},              
			{"32", "平"},    
			{"33", "富翁\n天官"},
	};
	
	/**
	 * The first 16 pairs of the large table, repeated for the second grid.
	 */
	private String[][] starTableSmall = {                                           
			{"01", "零"},
			{"02", "劫财"},
			{"03", "官禄"},
			{"04", "劫财"},                                                     
			{"05", "官星、暗禄\n福星"},                                                  
			{"06", "官禄"},
			{"07", "官禄"},
			{"08", "官禄\n天官"},                                                
			{"09", "富翁\n官禄"},                                                     
			{"10", "散财\n官禄"},                                                          
			{"11", "财星\n暗禄"},                                                     
			{"12", "劫财、时禄\n凶星"},                                              
			{"13", "财库\n天官"},                                              
			{"14", "劫财\n暗禄"},                                                 
			{"15", "福星、官禄\n天官"},                                                    
			{"16", "天官"},                                                            
	};
	
	/**
	 * Cells by key. showPopup fetches them with each table's first column, so a button's getKey
	 * must return that column or the lookup gives null and the field access fails.
	 */
	HashMap firstCells = new HashMap();
	HashMap secondCells = new HashMap();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ljb);
		context = this;
		closeButton = (Button)findViewById(R.id.btn_actionbar_close);
		actionButton = (Button)findViewById(R.id.btn_actionbar_action);
		((TextView)findViewById(R.id.tv_actionbar_title)).setText(R.string.settings_zht_title);
		firstGrid = (LinearLayout)findViewById(R.id.zht_table);
		secondGrid = (LinearLayout)findViewById(R.id.zht_table2);
		
		
		actionButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menu = li.inflate(R.layout.popup_ljb, null);
		popup = createPopup(menu);
		// Focusable in touch mode lets the popup content take focus, which its key listener needs
		// in order to receive key events.
		menu.setFocusableInTouchMode(true);
		menu.setOnKeyListener(new LJBMenuKeyListener(this));
		menu.setOnTouchListener(new LJBTouchDismissListener(this));
		
		LinearLayout cancelAll = (LinearLayout) menu.findViewById(R.id.ljb_menu_cancel_all);
		cancelAll.setOnClickListener(new LJBSelectNoneListener(this));
		
		LinearLayout selectAll = (LinearLayout) menu.findViewById(R.id.ljb_menu_select_all);
		selectAll.setOnClickListener(new LJBSelectAllListener(this));
		
		LinearLayout toggleSelect = (LinearLayout) menu.findViewById(R.id.ljb_menu_toggle_select);
		toggleSelect.setOnClickListener(new LJBToggleAllListener(this));
		
		LinearLayout showLjb = (LinearLayout) menu.findViewById(R.id.ljb_menu_interprete);
		showLjb.setOnClickListener(new LJBShowPopupListener(this));
		
		LayoutInflater rowInflater = LayoutInflater.from(this);
		LinearLayout firstRow = (LinearLayout)rowInflater.inflate(R.layout.layout_ljb_row, null);
		firstRow.setWeightSum(1);
		// Clearing the map and the grid first means a rebuild starts empty instead of appending to
		// old cells.
		firstCells.clear();
		firstGrid.removeAllViews();
		for (int i = 0; i < starTableLarge.length; i++) {
			LJBCellButton button = new LJBCellButton(this, this, starTableLarge[i], true);
			button.setPadding(10, 0, 10, 0);
			firstRow.addView(button);
			firstCells.put(button.getKey(), button);
			// A row is added once its fourth cell is in, and the else branch adds a last partial
			// row. Because it is an else, it never re-adds a row just added, which would throw
			// since that row already has a parent. With 33 entries, rows close at i = 3, 7, ...,
			// 31, and i = 32 adds a one-cell ninth row.
			if (i % 4 == 3) {
				firstGrid.addView(firstRow);
				firstRow =(LinearLayout)rowInflater.inflate(R.layout.layout_ljb_row, null);
				firstRow.setWeightSum(1);
			} else if (i+1 >= starTableLarge.length) {
				firstGrid.addView(firstRow);
			}
		}
		
		LinearLayout secondRow = (LinearLayout)rowInflater.inflate(R.layout.layout_ljb_row, null);
		secondRow.setWeightSum(1);
		secondCells.clear();
		secondGrid.removeAllViews();
		for (int i = 0; i < starTableSmall.length; i++) {
			LJBCellButton button = new LJBCellButton(this, this, starTableSmall[i], false);
			button.setPadding(10, 0, 10, 0);
			secondRow.addView(button);
			secondCells.put(button.getKey(), button);
			// With 16 entries the last row closes at i = 15 through the first branch, so the row
			// inflated afterwards is never added and the grid has exactly four rows.
			if (i % 4 == 3) {
				secondGrid.addView(secondRow);
				secondRow =(LinearLayout)rowInflater.inflate(R.layout.layout_ljb_row, null);
				secondRow.setWeightSum(1);
			} else if (i+1 >= starTableSmall.length) {
				secondGrid.addView(secondRow);
			}
		}
	}
	
	/**
	 * Shows the popup at the bottom of the base layout with the menu animation, unless it is
	 * already showing. Returning false keeps the system options menu from opening, and any
	 * exception is logged and swallowed.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) { 
		try {
			if(popup != null && !popup.isShowing()) {
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.actionbar_menu);
				popup.getContentView().startAnimation(animation);
				popup.showAtLocation((View) findViewById(R.id.ll_ljb_base_layout), Gravity.BOTTOM, 0, 0);
			}
		} catch (Exception e) {
			AppLog.log(1, "onMenuOpened error: " + e.toString());
		}
		return false;
	}
	
	/**
	 * The popup's interpret item: closes the popup and lists, in table order, the key and label of
	 * every cell that is on.
	 */
	void showPopup() {
		// Every table key is looked up in its map, so each must have been registered in onCreate.
		// For a selected cell "05" whose label holds one '\n', the line is "05", a space, then the
		// label with that newline turned into a space.
		popup.dismiss();
		StringBuilder text = new StringBuilder();
		for (String[] entry : starTableLarge) {
			if (((LJBCellButton) firstCells.get(entry[0])).state == 1) {
				text.append(entry[0]).append(' ').append(entry[1].replace('\n', ' ')).append('\n');
			}
		}
		for (String[] entry : starTableSmall) {
			if (((LJBCellButton) secondCells.get(entry[0])).state == 1) {
				text.append(entry[0]).append(' ').append(entry[1].replace('\n', ' ')).append('\n');
			}
		}
		// An empty selection still opens the dialog, with an empty message.
		DialogBuilder dialogBuilder = new DialogBuilder(context);
		dialogBuilder.setTitle(R.string.grid_menu_interpret);
		dialogBuilder.setMessage(text.toString());
		dialogBuilder.setPositiveButton(R.string.common_button_ok, new DismissClickListener(this));
		dialogBuilder.create().show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_actionbar_action:
			showPopupMenu(this.actionButton);
			break;
		case R.id.btn_actionbar_close:
			finish();
			break;
		}
	}
	
	/****************************************************
	 * 说明: 设置按键移动事件监听函数
	 * 逻辑: 通过 action 获取当前触点对应“触摸点”事件类别，raw为屏幕窗口的坐标位置。
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A null view leaves the drag state untouched. Every path returns false, so the event is
		// never consumed and other listeners on the view still see it.
		if(v != null)
		{
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				dragging = true;
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			// While dragging, all four edges shift by the raw delta: a press at x 100 and a move
			// to x 130 moves left and right by 30. The cast means this listener belongs only on
			// LJBCellButton views.
			case MotionEvent.ACTION_MOVE:
				if(dragging)
				{
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;            
					int left = v.getLeft() + dx;
					int bottom = v.getBottom() + dy;
					int right = v.getRight() + dx;
					int top = v.getTop() + dy;
					LJBCellButton cell = (LJBCellButton) v;
					cell.placeAt(left, top, right, bottom);
					v.postInvalidate();
				}
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				dragging = true;
				break;
			}
		}
		return false;
	} 
}
