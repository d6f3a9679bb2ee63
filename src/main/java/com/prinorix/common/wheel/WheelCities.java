/*
 * Province, city and district picker built from the cities layout, with a CityWheelAdapter at
 * levels 0, 1 and 2. Province changes reload the city and district lists, and city changes reload
 * only districts, both through updateWheels. The scroll listeners set provinceScrolling and
 * cityScrolling, so change events during a drag are ignored and one refresh runs when the drag
 * ends. Confirm sends the three selected names to the confirm listener and cancel calls the cancel
 * listener, each only when one is set.
 */
package com.prinorix.common.wheel;

import com.prinorix.qrnotes.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prinorix.common.wheel.widget.WheelView;

/**
 * 省市区滚轮控件
 */
public class WheelCities extends LinearLayout implements
		android.view.View.OnClickListener {

	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView districtWheel;
	/**
	 * Set by the scroll state listeners while a wheel is dragged; while true, that wheel's change
	 * events skip updateWheels.
	 */
	boolean provinceScrolling = false;
	boolean cityScrolling = false;
	private Context context;
	private WheelConfirmListener confirmListener;// 确定按钮监听器
	private WheelCancelListener cancelListener;
	private CityWheelAdapter provinceAdapter, cityAdapter, districtAdapter;

	public WheelCities(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
				this.context).inflate(R.layout.cities, null);
		Button cancel = (Button) layout.findViewById(R.id.cancel);
		Button confirm = (Button) layout.findViewById(R.id.confirm);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		provinceWheel = ((WheelView) layout.findViewById(R.id.region_province));
		provinceWheel.setDefaults();
		provinceAdapter = new CityWheelAdapter(this.context, 0);
		provinceWheel.setAdapter(provinceAdapter);

		cityWheel = ((WheelView) layout.findViewById(R.id.region_city));
		cityWheel.setDefaults();
		cityAdapter = new CityWheelAdapter(this.context, 1);
		cityWheel.setAdapter(cityAdapter);

		districtWheel = ((WheelView) layout.findViewById(R.id.region_district));
		districtWheel.setDefaults();
		districtAdapter = new CityWheelAdapter(this.context, 2);
		districtWheel.setAdapter(districtAdapter);

		addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		provinceWheel.addChangeListener(new ProvinceScrollListener(this));
		provinceWheel.addScrollListener(new ProvinceScrollStateListener(this));
		cityWheel.addChangeListener(new CityScrollListener(this));
		cityWheel.addScrollListener(new CityScrollStateListener(this));

		// Loads provinces with an empty parent code, then loads cities and districts for the
		// initial selections.
		updateWheels(true, true);
	}

	/**
	 * Refreshes from the top down: it optionally requeries provinces, optionally rebuilds the city
	 * list for the selected province, then always rebuilds the district list.
	 */
	final void updateWheels(boolean updateProvinceAdapter,
			boolean updateCityAdapter) {
		if (updateProvinceAdapter) {
			provinceAdapter.queryCities("", false);
		}

		if (updateCityAdapter) {
			int provinceIndex = provinceWheel.getCurrentItem();
			String provinceCode = provinceAdapter.getCityCode(provinceIndex);

			cityWheel.setAdapter(null);
			cityAdapter = new CityWheelAdapter(this.context, 1);
			cityWheel.setAdapter(cityAdapter);
			cityAdapter.queryCities(provinceCode, false);
			int cityCount = cityAdapter.getItemsCount();
			// A selection past the end of the new list returns to the first item, e.g. index 5
			// with 3 cities.
			if (cityCount <= cityWheel.getCurrentItem()) {
				cityWheel.moveToFirst();
			}
		}

		// When the city list holds only the province's own row, districts are queried from the
		// province code with the wide pattern, e.g. 11____ for 110000.
		boolean isProvinceMatch = cityAdapter.isSingleMatch();

		String code = isProvinceMatch ? provinceAdapter
				.getCityCode(provinceWheel.getCurrentItem()) : cityAdapter
				.getCityCode(cityWheel.getCurrentItem());

		districtWheel.setAdapter(null);
		districtAdapter = new CityWheelAdapter(this.context, 2);
		districtWheel.setAdapter(districtAdapter);

		districtAdapter.queryCities(code, isProvinceMatch);
		int districtCount = districtAdapter.getItemsCount();
		if (districtCount <= districtWheel.getCurrentItem())
			districtWheel.moveToFirst();
	}

	public void setConfirmListener(WheelConfirmListener listener) {
		confirmListener = listener;
	}

	public void setCancelListener(WheelCancelListener listener) {
		cancelListener = listener;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.confirm:
			// getCityName yields empty text for an index outside its list, so an empty wheel
			// reports an empty name.
			int provinceIndex = provinceWheel.getCurrentItem();
			int cityIndex = cityWheel.getCurrentItem();
			int districtIndex = districtWheel.getCurrentItem();

			String province = provinceAdapter.getCityName(provinceIndex);
			String city = cityAdapter.getCityName(cityIndex);
			String district = districtAdapter.getCityName(districtIndex);

			if (confirmListener != null) {
				confirmListener.onConfirm(province, city, district);
			}
			break;
		case R.id.cancel:
			if (cancelListener != null) {
				cancelListener.onCancel();
			}
			break;
		default:
			break;
		}
	}

}
