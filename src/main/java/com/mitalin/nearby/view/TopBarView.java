/*
 * Custom title bar that inflates its layout into itself, reads XML attributes for the initial
 * title, texts and icon visibility, and routes clicks. Construction runs in a fixed order:
 * attributes are read, child views are found, listeners are attached, then the attribute values
 * are applied. changeTopbarUI later resets every text and icon at once. Text clicks and most icon
 * clicks go to a registered TopBarClickListener, while the back icon closes the newest activity
 * through StackManager.
 */
package com.mitalin.nearby.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitalin.nearby.R;
import com.mitalin.nearby.staticData.StackManager;

public class TopBarView extends LinearLayout implements View.OnClickListener {

	// 上下文
	private Context context;
	// 左侧是否为返回键
	private boolean leftImagebackVisible;
	/**
	 * Each flag and string here holds a value read from XML by initAttrs and applied once by
	 * updateView.
	 */
	private boolean leftImagemoreVisible;
	private boolean leftImagesetVisible;
	private String leftText;
	// 右侧是否为搜索
	private boolean rightImagesearchVisible;
	private boolean rightImageemailVisible;
	private String rightText;
	// 标题
	private String title;

	// 左侧布局
	public TextView txtLeft;
	private ImageView imgeLeftback;
	private ImageView imgeLeftmore;
	private ImageView imgeLeftset;

	public TextView txtTitle;

	// 右侧布局
	public TextView txtRight;
	private ImageView imgeRightsearch;
	private ImageView imgeRightemail;

	/**
	 * Not set by the constructor; clicks on the texts or the non-back icons call it directly, so
	 * it must be set before such a click or a NullPointerException follows.
	 */
	private TopBarClickListener topBarClickListener;

	public TopBarView(Context context) {
		// With null attributes every flag reads as false and every string as null.
		this(context, null);
	}

	public TopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// initAttrs must run before updateView, and init before initListener and updateView, since
		// both use the child views it finds.
		initAttrs(attrs);
		init();
		initListener();
		updateView();
	}

	public interface TopBarClickListener {
		void leftClick();

		void rightClick();
	}

	public void setTopBarClickListener(TopBarClickListener topBarClickListener) {
		this.topBarClickListener = topBarClickListener;
	}

	/**
	 * 初始化布局
	 */
	private void init() {
		// Attaching to this bar makes the layout's views its children, so findViewById on this
		// finds them.
		LayoutInflater.from(context).inflate(R.layout.view_topbar, this, true);
		// 左侧布局
		txtLeft = (TextView) this.findViewById(R.id.view_topbar_tv_left);
		imgeLeftback = (ImageView) this
				.findViewById(R.id.view_topbar_imgvi_left1);
		imgeLeftmore = (ImageView) this
				.findViewById(R.id.view_topbar_imgvi_left2);
		imgeLeftset = (ImageView) this
				.findViewById(R.id.view_topbar_imgvi_left3);
		// 中间标题布局
		txtTitle = (TextView) this.findViewById(R.id.view_topbar_txt_title);
		// 右侧布局
		txtRight = (TextView) this.findViewById(R.id.view_topbar_txt_right);
		imgeRightsearch = (ImageView) this
				.findViewById(R.id.view_topbar_imgvi_search);
		imgeRightemail = (ImageView) this
				.findViewById(R.id.view_topbar_imgvi_email);
	}

	/**
	 * 根据调用改变左侧返回键、请选择，右侧搜索，编辑模式
	 * 
	 * @param leftStr
	 *            :左侧无图显示的文字
	 * @param titleStr
	 *            ：中间标题显示的文字
	 * @param rightStr
	 *            ：右侧无图显示的文字
	 * @param leftI
	 *            ：0不显示左侧图片，1左侧显示返回图片，2左侧显示更多图标，3左侧图片为设置图标
	 * @param rightI
	 *            :0不显示右侧图片，1右侧显示搜索图标，2右侧显示邮件图片
	 */

	public void changeTopbarUI(String leftStr, String titleStr,
			String rightStr, int leftI, int rightI) {
		// Each text is shown with its string when non-null and set GONE when null; each icon is
		// shown only when its code matches, e.g. leftI=2 with rightI=0 shows the more icon and
		// hides back, settings, search and email. Any other code hides every icon on that side.
		if (leftStr != null) {
			txtLeft.setVisibility(View.VISIBLE);
			txtLeft.setText(leftStr);
		} else {
			txtLeft.setVisibility(View.GONE);
		}
		if (titleStr != null) {
			txtTitle.setVisibility(View.VISIBLE);
			txtTitle.setText(titleStr);
		} else {
			txtTitle.setVisibility(View.GONE);
		}
		if (rightStr != null) {
			txtRight.setVisibility(View.VISIBLE);
			txtRight.setText(rightStr);
		} else {
			txtRight.setVisibility(View.GONE);
		}
		if (leftI == 1) {
			imgeLeftback.setVisibility(View.VISIBLE);
		} else {
			imgeLeftback.setVisibility(View.GONE);
		}
		if (leftI == 2) {
			imgeLeftmore.setVisibility(View.VISIBLE);
		} else {
			imgeLeftmore.setVisibility(View.GONE);
		}
		if (leftI == 3) {
			imgeLeftset.setVisibility(View.VISIBLE);
		} else {
			imgeLeftset.setVisibility(View.GONE);
		}
		if (rightI == 1) {
			imgeRightsearch.setVisibility(View.VISIBLE);
		} else {
			imgeRightsearch.setVisibility(View.GONE);
		}
		if (rightI == 2) {
			imgeRightemail.setVisibility(View.VISIBLE);
		} else {
			imgeRightemail.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		txtLeft.setOnClickListener(this);
		imgeLeftback.setOnClickListener(this);
		imgeLeftmore.setOnClickListener(this);
		imgeLeftset.setOnClickListener(this);

		txtRight.setOnClickListener(this);
		imgeRightsearch.setOnClickListener(this);
		imgeRightemail.setOnClickListener(this);
	}

	/**
	 * 初始化属性
	 * 
	 * @param attrs
	 */
	private void initAttrs(AttributeSet attrs) {
		@SuppressLint("Recycle")
		TypedArray attrArray = context.obtainStyledAttributes(attrs,
				R.styleable.TopBarView);
		// Absent boolean attributes default to false, and absent strings come back null.
		leftImagebackVisible = attrArray.getBoolean(
				R.styleable.TopBarView_leftImagebackVisible, false);
		leftImagemoreVisible = attrArray.getBoolean(
				R.styleable.TopBarView_leftImagemoreVisible, false);
		leftImagesetVisible = attrArray.getBoolean(
				R.styleable.TopBarView_leftImagesetVisible, false);
		leftText = attrArray
				.getString(R.styleable.TopBarView_leftText);
		rightImagesearchVisible = attrArray.getBoolean(
				R.styleable.TopBarView_rightImagesearchVisible, false);
		rightImageemailVisible = attrArray.getBoolean(
				R.styleable.TopBarView_rightImageemailVisible, false);
		rightText = attrArray
				.getString(R.styleable.TopBarView_rightText);
		title = attrArray.getString(R.styleable.TopBarView_title);
	}

	/**
	 * 根据属性更新布局
	 */
	private void updateView() {
		// 中间标题：
		if (null != title) {
			// Only shows views or sets text and hides nothing, so a part whose attribute is absent
			// keeps the visibility the layout gives it.
			txtTitle.setText(title);
		}
		// 左侧区域
		if (leftImagebackVisible) {
			imgeLeftback.setVisibility(View.VISIBLE);
		}
		if (leftImagemoreVisible) {
			imgeLeftmore.setVisibility(View.VISIBLE);
		}
		if (leftImagesetVisible) {
			imgeLeftset.setVisibility(View.VISIBLE);
		}
		if (null != leftText) {
			txtLeft.setVisibility(View.VISIBLE);
			txtLeft.setText(leftText);
		}
		// 右侧区域
		if (null != rightText) {
			txtRight.setVisibility(View.VISIBLE);
			txtRight.setText(rightText);
		}
		if (rightImagesearchVisible) {
			imgeRightsearch.setVisibility(View.VISIBLE);
		}
		if (rightImageemailVisible) {
			imgeRightemail.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == txtLeft) {
			topBarClickListener.leftClick();
		} else if (v == txtRight) {
			topBarClickListener.rightClick();
		} else if (v == imgeLeftback) {
			// Back needs no listener: it closes the newest activity tracked by StackManager, and
			// on an empty list the exception is caught there.
			StackManager.removeActivity(1);
		} else if (v == imgeLeftmore) {
			topBarClickListener.leftClick();
		} else if (v == imgeLeftset) {
			topBarClickListener.leftClick();
		} else if (v == imgeRightemail) {
			topBarClickListener.rightClick();
		} else if (v == imgeRightsearch) {
			topBarClickListener.rightClick();
		}
	}

}
