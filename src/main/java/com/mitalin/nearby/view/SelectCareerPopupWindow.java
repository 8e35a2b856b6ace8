/*
 * Shows a popup with a wheel listing the industry names from StaticData.INDUSTRY_TYPE. The wheel's
 * change listener records the chosen name. Submit passes that name to the GetCareer callback and
 * dismisses, while Cancel only dismisses. The dictionary list must be filled before construction,
 * because the name array is sized and copied from it at that moment and the default choice is its
 * first entry.
 */
package com.mitalin.nearby.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.mitalin.nearby.R;
import com.mitalin.nearby.staticData.StaticData;
import com.mitalin.nearby.wheel.ArrayWheelAdapter;
import com.mitalin.nearby.wheel.OnWheelChangedListener;
import com.mitalin.nearby.wheel.WheelView;

public class SelectCareerPopupWindow extends PopupWindow implements
		View.OnClickListener {
	private Button popupwindow_selectcareer_cancel;
	private Button popupwindow_selectcareer_submit;
	private View mMenuView;
	private Activity mContext;
	private WheelView popupwindow_selectcareer;
	/**
	 * Field initializers run after super(context) but before the constructor body, so this is
	 * sized from the list at construction; an empty list gives a zero-length array and WORK[0]
	 * below throws.
	 */
	private String[] WORK=new String[StaticData.INDUSTRY_TYPE.size()];
	private ArrayWheelAdapter<String> careerAdapter;
	private ViewFlipper viewfipper;
	private String career;
	private GetCareer callback;

	public SelectCareerPopupWindow(Activity context,GetCareer callback) {
		super(context);
		for(int i=0;i<StaticData.INDUSTRY_TYPE.size();i++){
			WORK[i]=StaticData.INDUSTRY_TYPE.get(i).getText();
		}
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_selectcareer, null);

		popupwindow_selectcareer = (WheelView) mMenuView
				.findViewById(R.id.popupwindow_selectcareer);
		careerAdapter = new ArrayWheelAdapter<String>(mContext, WORK);
		careerAdapter.setTextSize(16);
		popupwindow_selectcareer.setViewAdapter(careerAdapter);

		popupwindow_selectcareer_submit = (Button) mMenuView
				.findViewById(R.id.popupwindow_selectcareer_submit);
		popupwindow_selectcareer_cancel = (Button) mMenuView
				.findViewById(R.id.popupwindow_selectcareer_cancel);
		popupwindow_selectcareer_submit.setOnClickListener(this);
		popupwindow_selectcareer_cancel.setOnClickListener(this);
		// Submit without turning the wheel returns this first name.
		career=WORK[0];
		
		// The menu view is the flipper's only child, so flipping keeps showing the same view.
		viewfipper=new ViewFlipper(context);		
		ViewGroup.LayoutParams LLparams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		viewfipper.setLayoutParams(LLparams);		
		OnWheelChangedListener wheelListener=new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The new index picks the name, e.g. moving to index 2 selects WORK[2].
				if(wheel==popupwindow_selectcareer){
					career=WORK[newValue];
				}
			}
		};
		popupwindow_selectcareer.addChangingListener(wheelListener);
				
		viewfipper.addView(mMenuView);
		viewfipper.setFlipInterval(6000000);
		setContentView(viewfipper);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		update();
		this.callback=callback;
	}
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Starts the flipper each time the popup is shown.
		viewfipper.startFlipping();
	 }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.popupwindow_selectcareer_cancel:
			dismiss();
			break;
		case R.id.popupwindow_selectcareer_submit:
			callback.getDatas(career);
			dismiss();
			break;

		default:
			break;
		}
	}
	public interface GetCareer{
		public void getDatas(String career);
	}
}
