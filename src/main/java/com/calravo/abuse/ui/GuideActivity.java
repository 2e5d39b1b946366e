/*
 * Full-screen four-page introduction. onCreate collects the four indicator images and the pager,
 * then process inflates the four pages, hands them to the pager and wires the start button from
 * the last page. Each page change redraws the indicator. Reaching the end of the pager or tapping
 * the start button opens HomeActivity and closes this screen.
 */
package com.calravo.abuse.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calravo.abuse.R;
import com.calravo.abuse.util.ActivityUtil;
import com.calravo.abuse.util.LogUtil;
import com.calravo.abuse.view.ReViewPager;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

	private List<View> pageViews;
	/**
	 * One image per page, indexed by page position 0 to 3.
	 */
	private ImageView[] ivIndex;
	private ReViewPager viewPager;
	private Button btnStart;
	private LinearLayout llFrame;

	private ReViewPager.ViewListener mListener=new ReViewPager.ViewListener() {

        @Override
        public void onPageSelected(int position) {
            resetIndex(position);
            LogUtil.i("position",position + "");
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onEndPageSelected() {
           goHome();

        }
	};

    private void goHome() {
        // Clears the static flag on ReViewPager, which all its instances share, before leaving.
        ReViewPager.isCenter=false;
        Intent intent=new Intent(GuideActivity.this,HomeActivity.class);
        startActivity(intent);
        ActivityUtil.runActivityAnim(GuideActivity.this, false);
        // Finishing keeps the back key on the home screen from returning here.
        finish();
    }

    /**
     * Marks every indicator unselected, then highlights the one for the page. The position must be
     * 0 to 3 or the array index fails.
     */
    private void resetIndex(int position){
		for(ImageView iv:ivIndex){
			iv.setImageResource(R.drawable.tech_flag);
		}
        ivIndex[position].setImageResource(R.drawable.tech_flag_sel);

		// 最后一页隐藏页码指示
		if (position == 3) {
			llFrame.setVisibility(View.GONE);
		} else {
			llFrame.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setFullScreen(this);
		setContentView(R.layout.activity_guide);
		llFrame=(LinearLayout) findViewById(R.id.ll_index);

		// The size 4 must match the four pages that process adds.
		ivIndex = new ImageView[4];
		ivIndex[0] = (ImageView) findViewById(R.id.iv_index1);
        ivIndex[1] = (ImageView) findViewById(R.id.iv_index2);
        ivIndex[2] = (ImageView) findViewById(R.id.iv_index3);
        ivIndex[3] = (ImageView) findViewById(R.id.iv_index4);
        viewPager=(ReViewPager) findViewById(R.id.awesomepager);
        // Called after viewPager is found, because process sets its adapter and listener.
        process();
	}

	@Override
	public void onClick(View v) {
		if (v == btnStart) {
            goHome();
        }
	}

	protected void process() {
		LayoutInflater lInflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		pageViews.add(lInflater.inflate(R.layout.item_logo1, null));
		pageViews.add(lInflater.inflate(R.layout.item_logo2, null));
		pageViews.add(lInflater.inflate(R.layout.item_logo3, null));
		View view = lInflater.inflate(R.layout.item_logo4, null);
		// The start button lives in the fourth page's layout, so it is looked up there and not in
		// the activity.
		btnStart = (Button) view.findViewById(R.id.btn_start);
		pageViews.add(view);
		viewPager.setAdapter(pageViews);
        viewPager.setOnChangeListener(mListener, true);
		btnStart.setOnClickListener(this);
	}
}
